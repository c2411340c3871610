/*
 * Base for the app's portrait-only activities: each one registers with FragmentActivityManager
 * when created, and layouts, drawables and colors are loaded from MainService.layoutContext,
 * falling back to the application context. It builds a shared options menu whose entries lead
 * home, to login or the user's page, feedback, FAQ, sharing and a "more" page. Every navigation
 * helper starts or finishes an activity and then plays a slide transition, forward for new screens
 * and reverse for back and home. Concrete subclasses must supply onClick, because the class
 * declares View.OnClickListener without implementing it.
 */
package com.landedor.kj.ui.base;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.kj.ui.single.HomeActivity;
import com.landedor.logic.MainService;
import com.landedor.manager.FragmentActivityManager;
import com.landedor.model.Task;
import com.landedor.ui.base.StatisticsBaseActivity;
import com.landedor.ui.single.FAQActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.single.MainActivity;
import com.landedor.ui.single.NewVersionActivity;
import com.landedor.ui.single.UserInfoMoreActivity;
import com.landedor.utils.DebugUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;
import com.umeng.fb.UMFeedbackService;

import java.util.Date;

/**
 * Activity基类
 * 
 */
public abstract class KJBaseActivity extends StatisticsBaseActivity implements View.OnClickListener
{
	/**
	 * Distinct int codes 0 to 5 for subclasses to use; nothing in this class reads them.
	 */
	public static final int UPDATE_UI = 0;
	public static final int UPDATE_FAILE_UI = 1;
	public static final int TOAST_ERR = 2;
	public static final int TOAST_TIME_OUT = 3;
	public static final int TOAST_SUCCEED = 4;
	public static final int TOAST_SUCCEED_NULL = 5;

	/**
	 * Every instance, including one re-created from savedInstanceState, is handed to
	 * FragmentActivityManager and locked to portrait.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FragmentActivityManager.addActivity(this);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	public void onResume()
	{
		super.onResume();
	}

	public void onPause()
	{
		super.onPause();
	}

	/**
	 * 获取当前时间
	 */
	protected String getTime()
	{
		// The empty string forces string concatenation instead of int addition, so getYear() 124,
		// getMonth() 2 and getDate() 5 give "12425"; getYear counts from 1900 and getMonth from 0.
		Date dd = new Date(System.currentTimeMillis());
		return dd.getYear() + "" + dd.getMonth() + dd.getDate();
	}

	protected void setContentViewByID(int layoutResID)
	{
		super.setContentView(layoutResID);
	}

	/**
	 * Routing every layout id through inflate makes subclasses pick up the layoutContext
	 * resources; setContentViewByID skips this and uses the activity's own resources.
	 */
	public void setContentView(int layoutResID)
	{
		super.setContentView(inflate(layoutResID));
	}

	protected View inflate(int layoutResID)
	{
		View v = null;
		try
		{
			// If MainService.layoutContext cannot inflate the layout and throws, the error is
			// logged and the same layout id is inflated from the application context instead.
			v = LayoutInflater.from(MainService.layoutContext).inflate(layoutResID, null);
		}
		catch (Exception e)
		{
			this.exception(e);
			v = LayoutInflater.from(getApplicationContext()).inflate(layoutResID, null);
		}
		return v;
	}

	protected Drawable getThemeDrawable(int drawableID)
	{
		Drawable d = null;
		try
		{
			// Same two-step lookup as inflate; if the fallback also throws, the exception leaves
			// the method and d is never returned as null.
			d = MainService.layoutContext.getResources().getDrawable(drawableID);
		}
		catch (Exception e)
		{
			this.exception(e);
			d = getApplicationContext().getResources().getDrawable(drawableID);
		}
		return d;
	}

	protected int getThemeColor(int id)
	{
		int r = 0;
		try
		{
			// The 0 default is never returned: either one of the lookups sets r, or the fallback's
			// exception propagates to the caller.
			r = MainService.layoutContext.getResources().getColor(id);
		}
		catch (Exception e)
		{
			this.exception(e);
			r = getApplicationContext().getResources().getColor(id);
		}
		return r;
	}

	public void startActivityForNew(Intent intent)
	{
		// The transition has to be set right after startActivity to apply to this switch.
		this.startActivity(intent);
		animationForNew();
	}

	protected void onDestroy()
	{
		super.onDestroy();
	}

	protected void toast(String msg)
	{
		Toast.makeText(this, msg, 1000).show();
	}

	protected void debug(String msg)
	{
		DebugUtils.debug(msg);
	}

	protected void exception(Exception e)
	{
		DebugUtils.exception(e);
	}

	protected void isNull(String name, Object o)
	{
		DebugUtils.isNull(name, o);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Items are added with ids 2 to 7 and ordering 1 to 6; onOptionsItemSelected switches on
		// these same ids.
		menu.add(0, 2, 1, "回首页").setIcon(R.drawable.home);
		// A user counts as logged in only when MainService.user is non-null with a positive id;
		// otherwise item 3 becomes login/register.
		if (MainService.user == null || MainService.user.getId() <= 0)
		{
			menu.add(0, 3, 2, "登录/注册").setIcon(R.drawable.unlogin);
		}
		else
		{
			menu.add(0, 3, 2, "个人主页").setIcon(R.drawable.menu_gerenzhuye);
		}
		menu.add(0, 4, 3, "意见反馈").setIcon(R.drawable.advice);
		menu.add(0, 5, 4, "常见问题").setIcon(R.drawable.faq);
		menu.add(0, 6, 5, "分享应用").setIcon(R.drawable.meunshawing);
		menu.add(0, 7, 6, "更多").setIcon(R.drawable.more_operate);
		return true;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu)
	{

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Item 3 checks the login state again when clicked, so it opens HomeActivity with the
		// user's id as "uid" for a logged-in user and LoginActivity otherwise.
		switch (item.getItemId())
		{
		case 2:
			backToHome();
			break;
		case 3:
			Intent intentLoginOrUserInfo = null;
			if (MainService.user != null && MainService.user.getId() > 0)
			{
				intentLoginOrUserInfo = new Intent(this, HomeActivity.class);
				intentLoginOrUserInfo.putExtra("uid", MainService.user.getId());
			}
			else
				intentLoginOrUserInfo = new Intent(this, LoginActivity.class);
			this.startActivity(intentLoginOrUserInfo);
			break;
		case 4:
			startAdviceAct();
			break;
		case 5:
			startFAQAct();
			break;
		case 6:
			// The share text goes into a plain-text ACTION_SEND wrapped in a chooser, so the user
			// picks the target app each time.
			Intent actionsendIntent = new Intent(Intent.ACTION_SEND);
			actionsendIntent.setType("text/plain");
			actionsendIntent.putExtra(Intent.EXTRA_TEXT, "我安装了个性网安卓客户端挺不错的，他可以让你随身带着个性网，想看就看！邀请你一起来玩吧！"
					+ "http://download.example/android.php");
			Intent i = Intent.createChooser(actionsendIntent, "选择分享方式");
			this.startActivity(i);
			break;
		case 7:
			// This is the Class overload below, so the forward animation plays here but not for
			// item 3 or item 6.
			this.startActivity(UserInfoMoreActivity.class);
			break;
		default:
			return false;
		}
		return false;
	}

	private void startNewVersionAct()
	{
		Intent intent = new Intent(this, NewVersionActivity.class);
		this.startActivity(intent);
		this.animationForNew();
	}

	private void startFAQAct()
	{
		Intent intent = new Intent(this, FAQActivity.class);
		this.startActivity(intent);
		this.animationForNew();
	}

	private void startAdviceAct()
	{
		UMFeedbackService.openUmengFeedbackSDK(this);
		this.animationForNew();
	}

	/**
	 * Returning true keeps the menu showing; the menu is not rebuilt here, so item 3 keeps the
	 * label chosen when onCreateOptionsMenu ran.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return true;
	}

	protected void newMessage(int actID)
	{
		// The Task is built for actID and the new-message-count URL but not stored here.
		new Task(actID, 31, UrlUtils.getNewMessageCount());
	}

	public void animationForNew()
	{
		// overridePendingTransition only affects the transition just requested, so it must follow
		// startActivity or finish; the "Old" pair is the reverse slide.
		this.overridePendingTransition(R.anim.translatex100to0, R.anim.translatex0tof100);
	}

	public void animationForOld()
	{
		this.overridePendingTransition(R.anim.translatexf100to0, R.anim.translatex0to100);
	}

	protected AlertDialog getAlertDialog()
	{
		// The dialog is shown before its window content is replaced, so the progress layout takes
		// the place of the layout the AlertDialog installs when shown.
		AlertDialog myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		myDialog.getWindow().setContentView(inflate(R.layout.progress), lp);
		return myDialog;
	}

	/**
	 * Back finishes this activity with the reverse slide and returns true to consume the key;
	 * every other key goes to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// 处理返回按键事件
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			this.animationForOld();
			result = true;
		}
		else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	// *******findViewById********
	protected LinearLayout findLinearLayoutById(int id)
	{
		return (LinearLayout) findViewById(id);
	}

	protected LinearLayout findLinearLayoutById(int id, View v)
	{
		return (LinearLayout) v.findViewById(id);
	}

	protected Button findButtonById(int id)
	{
		return (Button) findViewById(id);
	}

	protected Button findButtonById(int id, View v)
	{
		return (Button) v.findViewById(id);
	}

	protected ImageView findImageViewById(int id)
	{
		return (ImageView) findViewById(id);
	}

	protected ImageView findImageViewById(int id, View v)
	{
		return (ImageView) v.findViewById(id);
	}

	protected RelativeLayout findRelativeLayoutById(int id)
	{
		return (RelativeLayout) findViewById(id);
	}

	protected RelativeLayout findRelativeLayoutById(int id, View v)
	{
		return (RelativeLayout) v.findViewById(id);
	}

	protected TextView findTextViewById(int id)
	{
		return (TextView) findViewById(id);
	}

	protected TextView findTextViewById(int id, View v)
	{
		return (TextView) v.findViewById(id);
	}

	protected CheckBox findCheckBoxById(int id)
	{
		return (CheckBox) findViewById(id);
	}

	protected CheckBox findCheckBoxById(int id, View v)
	{
		return (CheckBox) v.findViewById(id);
	}

	protected FrameLayout findFrameLayoutById(int id)
	{
		return (FrameLayout) findViewById(id);
	}

	protected FrameLayout findFrameLayoutById(int id, View v)
	{
		return (FrameLayout) v.findViewById(id);
	}

	protected ImageButton findImageButtonById(int id)
	{
		return (ImageButton) findViewById(id);
	}

	protected ImageButton findImageButtonById(int id, View v)
	{
		return (ImageButton) v.findViewById(id);
	}

	protected EditText findEditTextById(int id)
	{
		return (EditText) findViewById(id);
	}

	protected EditText findEditTextById(int id, View v)
	{
		return (EditText) v.findViewById(id);
	}

	protected void setShow(View v, boolean b)
	{
		// GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
		v.setVisibility(b ? View.VISIBLE : View.GONE);
	}

	// 返回首页
	protected void backToHome()
	{
		// With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is brought forward
		// and the activities above it are finished.
		Intent intent = new Intent(this, MainActivity.class);
		// 清空
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		animationForOld();
	}

	protected void startActivityForResult(Class clazz, int requestCode, boolean isAnima)
	{
		this.startActivityForResult(clazz, requestCode, null, isAnima);
	}

	protected void startActivityForResult(Class clazz, int requestCode)
	{
		this.startActivityForResult(clazz, requestCode, true);
	}

	protected void startActivityForResult(Class clazz, int requestCode, Bundle bundle)
	{
		this.startActivityForResult(clazz, requestCode, bundle, true);
	}

	/**
	 * All four startActivityForResult(Class...) overloads end here, with a null bundle and
	 * animation on by default.
	 */
	protected void startActivityForResult(Class clazz, int requestCode, Bundle bundle, boolean isAnima)
	{
		Intent intent = new Intent(this, clazz);
		if (bundle != null)
			intent.putExtras(bundle);
		this.startActivityForResult(intent, requestCode);
		if (isAnima)
			this.animationForNew();
	}

	protected void startActivity(Class clazz, boolean isAnima)
	{
		this.startActivity(clazz, null, isAnima);
	}

	protected void startActivity(Class clazz)
	{
		this.startActivity(clazz, true);
	}

	protected void startActivity(Class clazz, Bundle bundle)
	{
		this.startActivity(clazz, bundle, true);
	}

	/**
	 * All four startActivity(Class...) overloads end here; a null bundle adds no extras, and
	 * isAnima defaults to true.
	 */
	protected void startActivity(Class clazz, Bundle bundle, boolean isAnima)
	{
		Intent intent = new Intent(this, clazz);
		if (bundle != null)
			intent.putExtras(bundle);
		this.startActivity(intent);
		if (isAnima)
			this.animationForNew();
	}
}
