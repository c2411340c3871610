/*
 * Base screen for the sliding-menu home activities: it locks portrait orientation, reports
 * lifecycle events to two analytics agents, and inflates layouts and reads drawables and colors
 * from MainService.layoutContext, falling back to the application context when that fails. It
 * builds a six-item options menu whose item ids (2 to 7) must match the switch in
 * onOptionsItemSelected. The back key opens the sliding menu first and returns to MainActivity on
 * the next press. It also offers typed view lookups and startActivity helpers that play a slide-in
 * animation by default, and subclasses must implement refresh to receive Task results.
 */
package com.landedor.kj.ui.base;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

import com.baidu.mobstat.StatService;
import com.landedor.kj.ui.single.HomeActivity;
import com.landedor.kj.ui.view.slidingmenu.SlidingFragmentActivity;
import com.landedor.logic.MainService;
import com.landedor.model.Task;
import com.landedor.ui.single.FAQActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.single.MainActivity;
import com.landedor.ui.single.NewVersionActivity;
import com.landedor.ui.single.UserInfoMoreActivity;
import com.landedor.utils.DebugUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;

import java.util.Date;

public abstract class KJHomeBaseActivity extends SlidingFragmentActivity implements View.OnClickListener{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Registers the activity for error reporting once, at creation, before any subclass work.
		MobclickAgent.onError(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resume and pause calls are paired for both analytics agents, so subclasses that override
		// these methods must still call super.
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}
	
	protected String getTime(){
		Date date = new Date(System.currentTimeMillis());
		// The year offset, zero-based month and day are concatenated with no separator, so the
		// values 114, 2 and 7 give the string "11427".
		return ""+date.getYear()+date.getMonth()+date.getDate();
	}
	
	protected void setContentViewByID(int resId){
		// Calls the platform setContentView directly, skipping the overridden version below that
		// inflates through the theme context.
		super.setContentView(resId);
	}
	
	protected void changeFragment(Fragment fragment){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction t = fm.beginTransaction();
		// Replaces whatever fragment is in kj_home_container, then calls showAbove() after the
		// commit.
		t.replace(R.id.kj_home_container, fragment);
		t.commit();
		showAbove();
	}
	
	/**
	 * Unlike changeFragment, this takes any container id and does not call showAbove().
	 */
	public void changeBehindFragmentInView(Fragment fragment, int fhcId){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction t = fm.beginTransaction();
		t.replace(fhcId, fragment);
		t.commit();
	}
	
	@Override
	public void setContentView(int resId) {
		// Every setContentView(int) call from a subclass goes through inflate, so its layout comes
		// from the theme context when that is available.
		super.setContentView(inflate(resId));
	}
	
	protected View inflate(int resId){
		View view = null;
		try {
			// Inflating with layoutContext picks up that context's resources. Any exception, such
			// as an unset context, is logged, and the same id is then inflated from the
			// application context.
			view = LayoutInflater.from(MainService.layoutContext).inflate(resId, null);
		} catch (Exception e) {
			exception(e);
			view = LayoutInflater.from(getApplicationContext()).inflate(resId, null);
		}
		return view;
	}
	
	/**
	 * Subclasses receive the Task whose result should update their views.
	 */
	public abstract void refresh(Task infoList);
	
	protected Drawable getThemeDrawable(int drawableID) {
		Drawable drawable = null;
		try {
			// Uses the same fallback as inflate: on any exception the drawable is read from the
			// application's own resources.
			drawable = MainService.layoutContext.getResources().getDrawable(drawableID);
		} catch (Exception e) {
			exception(e);
			drawable = getApplicationContext().getResources().getDrawable(drawableID);
		}
		return drawable;
	}
	
	protected int getThemeColor(int id) {
		// Starts at 0, but a value is always assigned by one of the two branches. If both lookups
		// throw, the exception propagates.
		int color = 0;
		try {
			color = MainService.layoutContext.getResources().getColor(id);
		} catch (Exception e) {
			exception(e);
			color = getApplicationContext().getResources().getColor(id);
		}
		return color;
	}
	
	public void startActivityForNew(Intent intent){
		startActivity(intent);
		animationForNew();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected void toast(String toast){
		Toast.makeText(this, toast, 1000).show();
	}
	
	protected void debug(String msg){
		DebugUtils.debug(msg);
	}
	
	protected void exception(Exception e){
		DebugUtils.exception(e);
	}
	
	protected void isNull(String name, Object value){
		DebugUtils.isNull(name, value);
	}
	
	/**
	 * Item ids 2 to 7 are the keys used by onOptionsItemSelected. Item 3 changes its label and
	 * icon depending on whether a user with a positive id is logged in.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		menu.add(0, 2, 1, "回首页").setIcon(R.drawable.home);
		if(MainService.user != null && MainService.user.getId() > 0){
			menu.add(0, 3, 2, "个人主页").setIcon(R.drawable.menu_gerenzhuye);
		}else{
			menu.add(0, 3, 2, "登录/注册").setIcon(R.drawable.unlogin);
		}
		menu.add(0, 4, 3, "意见反馈").setIcon(R.drawable.advice);
		menu.add(0, 5, 4, "常见问题").setIcon(R.drawable.faq);
		menu.add(0, 6, 5, "分享应用").setIcon(R.drawable.meunshawing);
		menu.add(0, 7, 6, "更多").setIcon(R.drawable.more_operate);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
	
	
	@Override
	public void onOptionsMenuClosed(Menu menu) {
	}



	/**
	 * Dispatches on the ids set in onCreateOptionsMenu and always returns false. Item 3 repeats
	 * the login check, opening the user's home page with "uid" when logged in and the login screen
	 * otherwise.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			backToHome();
			break;
		case 3:
			Intent intent = null;
			if(MainService.user !=null && MainService.user.getId()>0){
				intent = new Intent(this, HomeActivity.class);
				intent.putExtra("uid", MainService.user.getId());
			}else
				intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			break;
		case 4:
			startAdviceAct();			
			break;
		case 5:
			startFAQAct();
			break;
		case 6:
			Intent actionsendIntent = new Intent(Intent.ACTION_SEND);  
			actionsendIntent.setType("text/plain");
			actionsendIntent.putExtra(Intent.EXTRA_TEXT, "我安装了个性网安卓客户端挺不错的，他可以让你随身带着个性网，想看就看！邀请你一起来玩吧！http://download.example/android.diannao.php");
			startActivity(Intent.createChooser(actionsendIntent, "选择分享方式"));
			break;
		case 7:
			startActivity(UserInfoMoreActivity.class);
		default:
			break;
		}
		return false;
	}
	
	private void startNewVersionAct(){
		Intent intent = new Intent(this, NewVersionActivity.class);
		startActivity(intent);
		animationForNew();
	}
	
	private void startFAQAct(){
		Intent intent = new Intent(this, FAQActivity.class);
		startActivity(intent);
		animationForNew();
	}
	
	private void startAdviceAct(){
		UMFeedbackService.openUmengFeedbackSDK(this);
		animationForNew();
	}
	
	protected void newMessage(int actID){
		// The new Task is not kept, so any effect comes from its constructor. The code 31 is
		// passed through unchanged.
		new Task(actID, 31, UrlUtils.getNewMessageCount());
	}
	
	/**
	 * overridePendingTransition only applies when it is called right after startActivity or
	 * finish, which is why every launch helper calls this immediately afterwards.
	 */
	public void animationForNew(){
		overridePendingTransition(R.anim.translatex100to0, R.anim.translatex0tof100);
	}
	public void animationForOld(){
		overridePendingTransition(R.anim.translatexf100to0, R.anim.translatex0to100);
	}
	
	protected AlertDialog getAlertDialog(){
		AlertDialog myDialog = new AlertDialog.Builder( this ).create();
		// show() runs before the content view is replaced because the dialog builds its own layout
		// when first shown. The caller gets a dialog that is already visible and must cancel it.
		myDialog.show();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		myDialog.getWindow().setContentView(inflate(R.layout.progress), lp);
		return myDialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//监控/拦截/屏蔽程序的退出
			if(isShowMenu()){
				backToHome();
			}else{
				toggle();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected LinearLayout findLinearLayoutById(int id){
		return (LinearLayout)findViewById(id);
	}
	protected LinearLayout findLinearLayoutById(int id, View v){
		return (LinearLayout)v.findViewById(id);
	}
	protected Button findButtonById(int id){
		return (Button)findViewById(id);
	}
	protected Button findButtonById(int id, View v){
		return (Button)v.findViewById(id);
	}
	protected ImageView findImageViewById(int id){
		return (ImageView)findViewById(id);
	}
	protected ImageView findImageViewById(int id, View v){
		return (ImageView)v.findViewById(id);
	}
	
	protected RelativeLayout findRelativeLayoutById(int id){
		return (RelativeLayout)findViewById(id);
	}
	protected RelativeLayout findRelativeLayoutById(int id, View v){
		return (RelativeLayout)v.findViewById(id);
	}
	protected TextView findTextViewById(int id){
		return (TextView)findViewById(id);
	}
	
	protected TextView findTextViewById(int id, View v){
		return (TextView)v.findViewById(id);
	}
	
	protected CheckBox findCheckBoxById(int id){
		return (CheckBox)findViewById(id);
	}
	
	protected CheckBox findCheckBoxById(int id, View v){
		return (CheckBox)v.findViewById(id);
	}
	protected FrameLayout findFrameLayoutById(int id){
		return (FrameLayout)findViewById(id);
	}
	protected FrameLayout findFrameLayoutById(int id, View v){
		return (FrameLayout)v.findViewById(id);
	}
	
	protected ImageButton findImageButtonById(int id){
		return (ImageButton)findViewById(id);
	}
	protected ImageButton findImageButtonById(int id, View v){
		return (ImageButton)v.findViewById(id);
	}
	protected EditText findEditTextById(int id){
		return (EditText)findViewById(id);
	}
	
	protected EditText findEditTextById(int id, View v){
		return (EditText)v.findViewById(id);
	}
	
	protected void setShow(View view, boolean show){
		// Uses GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
		view.setVisibility(show?View.VISIBLE:View.GONE);
	}
	
	protected void backToHome(){
		Intent intent = new Intent(this,MainActivity.class);
		// CLEAR_TOP finishes the activities above an existing MainActivity in the task, and the
		// reverse animation marks this as a backward move.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		animationForOld();
	}
	
	protected void startActivityForResult(Class<?> cls, int requestCode, boolean isNeedAni){
		startActivityForResult(cls, requestCode, null, isNeedAni);
	}
	
	protected void startActivityForResult(Class<?> cls, int requestCode){
		startActivityForResult(cls, requestCode, true);
	}
	
	protected void startActivityForResult(Class<?> cls, int requestCode, Bundle bundle){
		startActivityForResult(cls, requestCode, bundle, true);
	}
	
	/**
	 * All launch overloads end here. A null bundle adds no extras, and the animation is played
	 * unless isNeedAni is false.
	 */
	protected void startActivityForResult(Class<?> cls, int requestCode, Bundle bundle, boolean isNeedAni){
		Intent intent = new Intent(this,cls);
		if(bundle != null)
			intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
		if(isNeedAni)
		animationForNew();
	}
	
	protected void startActivity(Class<?> cls, boolean isNeedAni){
		startActivity(cls, null, isNeedAni);
	}
	
	protected void startActivity(Class<?> cls){
		startActivity(cls, true);
	}
	
	protected void startActivity(Class<?> cls, Bundle bundle){
		startActivity(cls, bundle, true);
	}
	
	/**
	 * Non-result counterpart of the method above, with the same handling of the bundle and the
	 * animation.
	 */
	protected void startActivity(Class<?> cls, Bundle bundle, boolean isNeedAni){
		Intent intent = new Intent(this,cls);
		if(bundle != null)
			intent.putExtras(bundle);
		startActivity(intent);
		if(isNeedAni)
		animationForNew();
	}

}
