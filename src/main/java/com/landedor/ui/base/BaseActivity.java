/*
 * Base screen for the app: each instance joins the shared ActivityManager registry on create and
 * leaves it on destroy, when its network requests are also cancelled. Layouts, drawables and
 * colours are read through MainService.layoutContext, the current theme package, and fall back to
 * the app's own resources on any exception. It also builds the shared options menu, shows the
 * night-mode prompt, and wraps navigation calls so that forward moves and the back key play
 * matching slide animations. Subclasses must implement refresh(Task).
 */
package com.landedor.ui.base;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.landedor.app.GexingClient;
import com.landedor.logic.MainService;
import com.landedor.manager.ActivityManager;
import com.landedor.model.Task;
import com.landedor.receiver.NightModeReceiver;
import com.landedor.ui.single.AppActivity;
import com.landedor.ui.single.FAQActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.single.NewVersionActivity;
import com.landedor.ui.single.ThemeActivity;
import com.landedor.ui.single.UserInfoActivity;
import com.landedor.ui.single.UserInfoMoreActivity;
import com.landedor.utils.DebugUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;
import com.umeng.fb.UMFeedbackService;

import java.util.Date;
import java.util.Set;

public abstract class BaseActivity extends StatisticsBaseActivity
		implements View.OnClickListener {

	/**
	 * Registry key of this screen: the registry size just before it is added. onStart, backToHome
	 * and new Task objects use it.
	 */
	protected int actID;
	protected ActivityManager activityManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every screen derived from this class is locked to portrait.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		activityManager = ActivityManager.getInstance();
		// Read before addActivity, so the ID is the registry size as it was before this screen
		// joined.
		actID = activityManager.getSize();
		activityManager.addActivity(this);
	}

	protected void onStart() {
		super.onStart();
		// Runs on every start, so the shared field names whichever screen came to the front last.
		MainService.currentAct = actID;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Does nothing while night mode is on. Cancel raises a dismissal counter and stores today's
	 * stamp. Accept switches the shared layout context to the night package and opens the theme
	 * screen.
	 */
	public void alertNightMode() {
		if (!MainService.isNightMode) {
			final SharedPreferences sp = getSharedPreferences("config",
					Context.MODE_PRIVATE);
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle("来个夜间模式吧，晚上阅读不伤眼！");
			ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// A missing counter reads as -1, so the first cancel stores 0 and the fourth
					// cancel reaches 3.
					int times = sp
							.getInt("night_notice_times", -1);
					times++;
					SharedPreferences.Editor edit = sp.edit();
					// From three on, the counter is capped at 3, the reminder flag is turned off
					// and the reminder alarm is cancelled.
					if (times >= 3) {
						edit.putInt("night_notice_times", 3)
								.putBoolean("night_notice",
										false);
						// 取消提醒
						AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
						Intent intent = new Intent(getApplicationContext(),
								NightModeReceiver.class);
						// Cancelling only works if this PendingIntent matches the one used to
						// schedule the alarm: same receiver component and request code 0.
						PendingIntent pendIntent = PendingIntent
								.getBroadcast(getApplicationContext(), 0,
										intent,
										PendingIntent.FLAG_UPDATE_CURRENT);
						alarmMgr.cancel(pendIntent);
					} else {
						edit.putInt("night_notice_times",
								times);
					}
					// Written on every cancel, whether or not the limit was reached.
					edit.putString("night_notice_date",
							getTime()).commit();
				}
			});
			ab.setPositiveButton("夜间模式",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Fails if the night package is not installed. The state and
								// preferences then stay unchanged, but the theme screen still
								// opens below.
								MainService.layoutContext = BaseActivity.this
										.createPackageContext(
												"com.landedor.night.ui",
												Context.CONTEXT_IGNORE_SECURITY);
								MainService.isNightMode = true;
								// Theme 1 and the package name are saved so the choice persists,
								// and the prompt is switched off.
								sp.edit()
										.putString(
												"packagename",
												"com.landedor.night.ui")
										.putInt("theme",
												1)
										.putBoolean(
												"night_notice",
												false).commit();
							} catch (Exception e) {
								BaseActivity.this.exception(e);
							}
							Intent intent = new Intent(BaseActivity.this,
									ThemeActivity.class);
							startActivityForNew(intent);
						}
					});
			ab.show();
		}
	}

	/**
	 * Year, month and day from java.util.Date, joined as plain numbers with no separators or zero
	 * padding. Used only as a stored stamp for the night prompt.
	 */
	protected String getTime() {
		Date date = new Date(System.currentTimeMillis());
		return date.getYear() + "" + date.getMonth() + date.getDate();
	}

	/**
	 * Skips the theme context and inflates from this activity's own resources.
	 */
	protected void setContentViewByID(int layoutResID) {
		super.setContentView(layoutResID);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(inflate(layoutResID));
	}

	/**
	 * Tries the theme context first. Any failure, for example a null context or a missing
	 * resource, is logged and the layout is inflated from the application's own package.
	 */
	protected View inflate(int layoutResID) {
		View view;
		try {
			view = LayoutInflater.from(MainService.layoutContext).inflate(
					layoutResID, null);
		} catch (Exception e) {
			exception(e);
			view = LayoutInflater.from(getApplicationContext()).inflate(
					layoutResID, null);
		}
		return view;
	}

	/**
	 * Same fallback as inflate: theme resources first, then the app's own drawable for the same
	 * ID.
	 */
	protected Drawable getThemeDrawable(int drawableID) {
		Drawable drawable;
		try {
			drawable = MainService.layoutContext.getResources().getDrawable(
					drawableID);
		} catch (Exception e) {
			exception(e);
			drawable = getApplicationContext().getResources().getDrawable(
					drawableID);
		}
		return drawable;
	}

	/**
	 * Same fallback for colours: theme resources first, then the app's own colour for the same ID.
	 */
	protected int getThemeColor(int id) {
		int color;
		try {
			color = MainService.layoutContext.getResources().getColor(id);
		} catch (Exception e) {
			exception(e);
			color = getApplicationContext().getResources().getColor(id);
		}
		return color;
	}

	public void startActivityForNew(Intent intent) {
		startActivity(intent);
		animationForNew();
	}

	public abstract void refresh(Task task);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending HTTP requests started with this activity as context, so their callbacks do
		// not reach a destroyed screen.
		GexingClient.getInstance().getClient()
				.cancelRequests(this, true); // 取消网络访问
		// Keeps the registry in step with live screens, which backToHome relies on.
		activityManager.removeActivity(this);
	}

	public int getActID() {
		return actID;
	}

	protected void toast(String msg) {
		Toast.makeText(this, msg, 1000).show();
	}

	protected void debug(String msg) {
		DebugUtils.debug(msg);
	}

	protected void exception(Exception e) {
		DebugUtils.exception(e);
	}

	protected void isNull(String name, Object obj) {
		DebugUtils.isNull(name, obj);
	}

	/**
	 * Item 3 is either the profile or login/register entry, depending on whether a user with a
	 * positive ID is stored.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 2, 1, "回首页")
				.setIcon(R.drawable.home);
		if (MainService.user != null && MainService.user.getId() > 0L) {
			menu.add(Menu.NONE, 3, 2, "个人主页").setIcon(R.drawable.menu_gerenzhuye);
		} else {
			menu.add(Menu.NONE, 3, 2, "登录/注册").setIcon(R.drawable.unlogin);
		}
		menu.add(Menu.NONE, 4, 3, "意见反馈").setIcon(R.drawable.advice);
		menu.add(Menu.NONE, 5, 4, "常见问题").setIcon(R.drawable.faq);
		menu.add(Menu.NONE, 6, 5, "应用推荐").setIcon(R.drawable.meunshawing);
		menu.add(Menu.NONE, 7, 6, "更多").setIcon(R.drawable.more_operate);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			backToHome();
			break;
		case 3:
			Intent intent;
			if (MainService.user != null && MainService.user.getId() > 0L) {
				intent = new Intent(BaseActivity.this,
						UserInfoActivity.class);
				// The profile screen receives the logged-in user's ID under the "uid" extra.
				intent.putExtra("uid", MainService.user.getId());
			} else {
				intent = new Intent(BaseActivity.this, LoginActivity.class);
			}
			startActivity(intent);
			break;
		case 5:
			startFAQAct();
			break;
		case 4:
			startAdviceAct();
			break;
		case 6:
			intent = new Intent(BaseActivity.this, AppActivity.class);
			startActivity(intent);
			break;
		case 7:
			startActivity(UserInfoMoreActivity.class);
			break;
		}
		return false;
	}
	
	private void startNewVersionAct() {
		Intent intent = new Intent(BaseActivity.this,
				NewVersionActivity.class);
		startActivity(intent);
		animationForNew();
	}

	private void startFAQAct() {
		Intent intent = new Intent(BaseActivity.this,
				FAQActivity.class);
		startActivity(intent);
		animationForNew();
	}

	private void startAdviceAct() {
		UMFeedbackService.openUmengFeedbackSDK(this);
		animationForNew();
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {

	}

	/**
	 * onCreateOptionsMenu runs only once, so item 3 is rebuilt before each display to follow login
	 * or logout since then.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.removeItem(3);
		if (MainService.user != null && MainService.user.getId() > 0L) {
			menu.add(Menu.NONE, 3, 2, "个人主页").setIcon(R.drawable.menu_gerenzhuye);
		} else {
			menu.add(Menu.NONE, 3, 2, "登录/注册").setIcon(R.drawable.unlogin);
		}
		return true;
	}

	/**
	 * Builds a task for request code 31 with the new-message-count URL. Its result is expected
	 * back through this screen's refresh, keyed by the given actID.
	 */
	protected void newMessage(int actID) {
		new Task(actID, 31,
				UrlUtils.getNewMessageCount());
	}

	public void animationForNew() {
		overridePendingTransition(R.anim.translatex100to0, R.anim.translatex0tof100);
	}
	
	public void animationForOld() {
		overridePendingTransition(R.anim.translatexf100to0, R.anim.translatex0to100);	
	}

	/**
	 * The dialog is shown before its window content is set, so the progress layout replaces what
	 * the dialog installs when shown. Callers must dismiss the returned dialog.
	 */
	protected AlertDialog getAlertDialog() {
		AlertDialog myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		myDialog.getWindow().setContentView(inflate(R.layout.progress), lp);
		return myDialog;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back always finishes this screen with the reverse slide and consumes the key. Other keys
		// go to the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			animationForOld();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	protected LinearLayout findLinearLayoutById(int id) {
		return (LinearLayout) findViewById(id);
	}
	
	protected LinearLayout findLinearLayoutById(int id, View view) {
		return (LinearLayout) view.findViewById(id);
	}

	protected Button findButtonById(int id) {
		return (Button) findViewById(id);
	}

	protected Button findButtonById(int id, View view) {
		return (Button) view.findViewById(id);
	}

	protected ImageView findImageViewById(int id) {
		return (ImageView) findViewById(id);
	}

	protected ImageView findImageViewById(int id, View view) {
		return (ImageView) view.findViewById(id);
	}
	
	protected RelativeLayout findRelativeLayoutById(int id) {
		return (RelativeLayout) findViewById(id);
	}
	
	protected RelativeLayout findRelativeLayoutById(int id, View view) {
		return (RelativeLayout) view.findViewById(id);
	}

	protected TextView findTextViewById(int id) {
		return (TextView) findViewById(id);
	}

	protected TextView findTextViewById(int id, View view) {
		return (TextView) view.findViewById(id);
	}

	protected CheckBox findCheckBoxById(int id) {
		return (CheckBox) findViewById(id);
	}

	protected CheckBox findCheckBoxById(int id, View view) {
		return (CheckBox) view.findViewById(id);
	}

	protected FrameLayout findFrameLayoutById(int id) {
		return (FrameLayout) findViewById(id);
	}

	protected FrameLayout findFrameLayoutById(int id, View view) {
		return (FrameLayout) view.findViewById(id);
	}

	protected ImageButton findImageButtonById(int id) {
		return (ImageButton) findViewById(id);
	}

	protected ImageButton findImageButtonById(int id, View view) {
		return (ImageButton) view.findViewById(id);
	}	
	
	protected EditText findEditTextById(int id) {
		return (EditText) findViewById(id);
	}	
	
	protected EditText findEditTextById(int id, View view) {
		return (EditText) view.findViewById(id);
	}	
	
	/**
	 * GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
	 */
	protected void setShow(View v, boolean show) {
		v.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * 返回到main页面
	 */
	protected void backToHome() {
		// Finishes every registered screen except the main one and this one. This one is then
		// finished too, unless it is itself the main screen.
		Set<Integer> keySet = activityManager.getActivityKeySet();
		for (Integer key : keySet) {
			if (MainService.mainActID != key && key != actID) {
				activityManager.getActivity(key).finish();
			}
		}
		if (MainService.mainActID != actID) {
			finish();
			animationForOld();
		}
	}

	/**
	 * The shorter overloads below all end here and in the startActivity(Class, Bundle, boolean)
	 * variant. forNew defaults to true, and null extras are skipped.
	 */
	protected void startActivityForResult(Class clazz, int requestCode,
			boolean forNew) {
		startActivityForResult(clazz, requestCode, null, forNew);
	}

	protected void startActivityForResult(Class clazz, int requestCode) {
		startActivityForResult(clazz, requestCode, true);
	}

	protected void startActivityForResult(Class clazz, int requestCode,
			Bundle extras) {
		startActivityForResult(clazz, requestCode, extras, true);
	}

	protected void startActivityForResult(Class clazz, int requestCode,
			Bundle extras, boolean forNew) {
		Intent intent = new Intent(BaseActivity.this, clazz);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivityForResult(intent, requestCode);
		if (forNew) {
			BaseActivity.this.animationForNew();
		}
	}

	protected void startActivity(Class clazz, boolean forNew) {
		startActivity(clazz, null, forNew);
	}

	protected void startActivity(Class clazz) {
		startActivity(clazz, true);
	}
	
	protected void startActivity(Class clazz, Bundle extras) {
		startActivity(clazz, extras, true);
	}

	protected void startActivity(Class clazz, Bundle extras, boolean forNew) {
		Intent intent = new Intent(BaseActivity.this, clazz);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
		if (forNew) {
			BaseActivity.this.animationForNew();
		}
	}
}
