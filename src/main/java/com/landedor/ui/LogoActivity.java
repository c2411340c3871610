/*
 * Runs the launch screen. onCreate fills static fields on MainService: screen metrics, build and
 * device details, the layout context used for skins, and the night-mode flag. It also restores the
 * saved cookie, starts the background service, and compares the stored version name and code with
 * the current ones to set the first-load and re-login flags. It then handles the nightly reminder
 * and the one-time home-screen shortcut, and leaves for the next screen after five seconds or on a
 * tap. The order of calls in onCreate matters because later steps read what earlier ones stored in
 * the "config" SharedPreferences.
 */
package com.landedor.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.landedor.config.Configs;
import com.landedor.logic.MainService;
import com.landedor.manager.CookieManager;
import com.landedor.model.Cookie;
import com.landedor.model.Task;
import com.landedor.receiver.NightModeReceiver;
import com.landedor.ui.base.BaseActivity;
import com.landedor.ui.single.UpdateTipsActivity;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;
import com.umeng.analytics.MobclickAgent;

import gexing.ui.framework.download.FDataDownload;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * app入口<br>
 * 显示Logo，检查应用版本，判断是否有新版本，是否第一次使用<br>
 * 创建桌面快捷方式，5秒后或点击后进入主界面
 */
public class LogoActivity extends BaseActivity {

	private Button enterBt;

	private static final String FIRST_INSTALL = "firstInstall";
	/**
	 * Keys in the "config" preferences: VERSION holds the last seen version name and VERSION_CODE
	 * the last seen version code.
	 */
	private static final String VERSION = "version";
	private static final String VERSION_CODE = "version_code";

	private Timer timer;// 5秒后进主界面计时器
	/**
	 * Set only by versionCodeCheck; when true, gotoMainAct drops the stored user and cookies
	 * before leaving.
	 */
	private boolean isNeedReLogin = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savePhoneArg();
		// setContext reads the skin package name before versionCheck below may clear it, so a skin
		// reset by an upgrade takes effect from the next launch.
		setContext();
		getCookie();
		startService();
		// 调运友盟online config
		MobclickAgent.updateOnlineConfig(this);
		setContentViewByID(R.layout.logo);
		initAlarmNightMode();

		LinearLayout tuiguang_ll = findLinearLayoutById(R.id.logo_tuiguang_ll);
		// The promotion strip is shown only when the online config parameter equals "true"; any
		// other value hides it.
		if (MobclickAgent.getConfigParams(this, "tuiguang_isvisible").equals(
				"true")) {
			tuiguang_ll.setVisibility(View.VISIBLE);
		} else {
			tuiguang_ll.setVisibility(View.GONE);
		}
		// versionCheck must run before versionCodeCheck because, on an upgrade from an old version
		// name, it writes that version's code through setVersionCode for versionCodeCheck to
		// judge. Example: a stored "2.1.1" becomes code 13, which is below 15, so isNeedReLogin is
		// set.
		versionCheck();
		versionCodeCheck();
		// 桌面快捷
		createShortcut();

		// 进入按钮
		enterBt = findButtonById(R.id.logo_bt_enter);
		enterBt.setClickable(true);
		enterBt.setOnClickListener(this);

		// 5秒后自动进主界面
		timer = new Timer();
		// The TimerTask runs once on the Timer's own thread, not the UI thread; cancel then ends
		// that thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				gotoMainAct();
			}
		}, (long) 5 * 1000);

		//直接跳过游客页
		RelativeLayout logoRl = findRelativeLayoutById(R.id.logo_iv_logo);
		logoRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every exit path cancels the timer before navigating, so the pending five-second
				// task cannot start a second navigation afterwards.
				timer.cancel();
				gotoMainAct();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash screen that is left (back) no longer opens the main screen.
		timer.cancel();
	}

	/**
	 * 根据保存的皮肤设置选择layoutContext。<br>
	 * 在动态加载皮肤时候使用v = ((LayoutInflater) MainService.layoutContext
	 * .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource,
	 * null);
	 * 
	 * 如果设置了皮肤包并且皮肤包版本匹配，就使用皮肤包的Context
	 * 
	 * 否则（或加载失败时）使用applicationContext
	 */
	private void setContext() {
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		String packageName = sp.getString("packagename", "");
		// A theme of -1 means nothing was saved. Both 0 and -1 select the built-in look, and any
		// other value selects the skin package named by packagename.
		int theme = sp.getInt("theme", -1);
		
		try {
			if(theme==0 || theme==-1){
				MobclickAgent.onEvent(getBaseContext(), "curtheme","default");
				MainService.layoutContext = getApplicationContext();
			}else{
				Context context = createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
				// A skin package is used only if its versionName is exactly "2.7". getVerName
				// returns an empty string for a package that is not installed, so that case also
				// falls back.
				if("2.7".equals(getVerName(packageName,context))){
					MobclickAgent.onEvent(getBaseContext(), "curtheme",packageName);
					MainService.layoutContext = context;
				}else{
					MobclickAgent.onEvent(getBaseContext(), "curtheme","default");
					MainService.layoutContext = getApplicationContext();
				}
			}
		} catch (Exception e) {
			// A failing createPackageContext, for example with an unknown or empty package name,
			// lands here. theme is reset to 0 so night mode is not switched on below.
			exception(e);
			MobclickAgent.onEvent(getBaseContext(), "curtheme","default");
			MainService.layoutContext = getApplicationContext();
			theme=0;
		}
		// theme 1 enables night mode even if the version check above fell back to the application
		// context; only the exception path clears it.
		if(theme==1)
		    MainService.isNightMode = true;
	}

	/**
	 * 读取已保存cookie，有则读之，无由创建
	 */
	private void getCookie() {

		Cookie cookie = (Cookie) MainService.restoreObj(Configs.COOKIE);
		// When restoreObj yields null, an empty Cookie is installed instead, so CookieManager
		// holds a cookie either way.
		if (cookie != null) {
			CookieManager.getInstance().setCookie(cookie);
		} else {
			CookieManager.getInstance().setCookie(new Cookie());
		}
	}

	/**
	 * 开启后台服务，如果没在运行
	 */
	private void startService() {
		if (!MainService.serviceState) {
			Intent intent = new Intent(this, MainService.class);
			startService(intent);
		}
	}

	/**
	 * 如果用户开启夜间提醒且今天还未提醒：20点以后直接提示，否则设置20点的闹钟
	 */
	private void initAlarmNightMode() {
		SharedPreferences sp = getSharedPreferences("config",Context.MODE_PRIVATE);
		// night_notice defaults to true, so the reminder stays on until the user turns it off. A
		// night_notice_date equal to today's getTime() value means the reminder already ran today.
		if (sp.getBoolean("night_notice", true)) {
			String nightNoticeDate = sp.getString("night_notice_date", "");
			if (!nightNoticeDate.equals(getTime())) {
				long time = System.currentTimeMillis();
				Date now = new Date(time);
				// From 20:00 on, the alert is shown at once unless night mode is already active;
				// earlier in the day an alarm is set instead.
				if (now.getHours() >= 20) {
					if (!MainService.isNightMode)
						alertNightMode();
				} else {
					AlarmManager alarmMgr = (AlarmManager) this
							.getSystemService(Context.ALARM_SERVICE);

					Intent intent = new Intent(getApplicationContext(),
							NightModeReceiver.class);
					// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on
					// every launch, so set replaces the earlier alarm rather than adding another.
					PendingIntent pendIntent = PendingIntent.getBroadcast(
							getApplicationContext(),
							0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					// Builds 20:00:00 today in local time. The deprecated getters give year minus
					// 1900 and a zero-based month, which the deprecated constructor expects, so
					// the values round-trip. Example: launched at 14:30, the trigger is 20:00 the
					// same day.
					long triggerTime = new Date(now.getYear(), now.getMonth(),
							now.getDate(), 20, 0, 0).getTime();

					// RTC does not wake the device; the broadcast is delivered once the device is
					// awake after 20:00.
					alarmMgr.set(AlarmManager.RTC, triggerTime, pendIntent);
				}
			}
		}
	}

	/**
	 * 获取应用版本号信息<br>
	 * 如果版本号与存储的版本号不一致，则说明是新版本<br>
	 * 更新版本号
	 */
	private void versionCheck() {
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		String version = sp.getString(VERSION, "");
		// A blank stored version name means a first install: Task 53 is created with the
		// first-install URL, and the skin and night-reminder settings are reset.
		if (!StringUtils.isNotBlank(version)) {
			MainService.firstLoad = true;
			new Task(actID, 53, UrlUtils.firstInstall());
			sp.edit().putString(VERSION, "2.7").commit();
			// 一些配置清空
			getSharedPreferences("config",Context.MODE_PRIVATE).edit()
					.putString("packagename", "").putBoolean("night_notice", true)
					.putInt("night_notice_times", 0).commit();
		} else {
			// A stored but different version name means an upgrade. firstLoad makes gotoMainAct
			// open UpdateTipsActivity instead of MainActivity.
			if (!version.equals("2.7")) {
				MainService.firstLoad = true;
				new Task(actID, 54, UrlUtils.updateVersion());
				sp.edit().putString(VERSION, "2.7").commit();
				// 一些配置清空
				getSharedPreferences("config",Context.MODE_PRIVATE).edit()
						.putString("packagename", "").putBoolean("night_notice", true)
						.putInt("night_notice_times", 0).commit();
			}
			// Runs on every launch that is not a first install, even when the name already equals
			// "2.7"; names not mapped in setVersionCode write nothing.
			setVersionCode(version);
		}
	}
	
	//更新用户信息
	private void versionCodeCheck(){
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		int version_code = sp.getInt(VERSION_CODE, -1);
		debug("preVersionCode:" + version_code);
		
		// A value of -1 means no code was ever stored. Codes 15 through 25 are upgraded silently,
		// while codes below 15 or above 26 force a re-login. Either way 26 is stored, so the check
		// passes next time. Example: 13 forces a re-login and 20 does not.
		if(version_code==-1){
			sp.edit().putInt(VERSION_CODE, 26).commit();
		}else if(version_code != 26){
			//如果User信息报错且不能兼容，才重新登录
			if(version_code<15 || version_code>26){
				isNeedReLogin=true;
			}
			sp.edit().putInt(VERSION_CODE, 26).commit();
		}
	}

	/**
	 * 保存当前手机屏幕大小，可用于判断机型类别，分辨率
	 */
	private void savePhoneArg() {
		// 获取当前手机屏幕相关参数
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission and can return null on devices without
		// telephony.
		MainService.deviceID = tm.getDeviceId();
		MainService.screenWidth = metric.widthPixels; // 屏幕宽度（像素）
		MainService.screenHight = metric.heightPixels; // 屏幕高度（像素）
		MainService.density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		MainService.cacheDir = getCacheDir().getAbsolutePath();
		MainService.fileDir = getFilesDir().getAbsolutePath();
		// 获取Android系统相关的参数
		MainService.manufacturer = Build.MANUFACTURER;
		MainService.model = Build.MODEL;
		MainService.release = Build.VERSION.RELEASE;
		MainService.sdk_version = Build.VERSION.SDK_INT;
		// 获取系统安装软件相关的参数
		List<PackageInfo> appPackage = getPackageManager()
				.getInstalledPackages(0);
		// Scans every installed package; this loop only sets hasFlash to true, never back to
		// false.
		for (int i = 0; i < appPackage.size(); i++) {
			PackageInfo packageInfo = appPackage.get(i);
			if (packageInfo.packageName.equals("com.adobe.flashplayer")) {
				MainService.hasFlash = true;
			}
		}

	}

	/**
	 * 如果是第一次安装并启动该应用，创建桌面快捷方式
	 */
	private void createShortcut() {
		// getPreferences uses a file private to this activity, separate from "config", so the
		// shortcutcreated flag is untouched by the resets in versionCheck.
		SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
		if (sp.getBoolean("shortcutcreated", false) == false) {
			// Adding shortcut for the launch activity on Home Screen
			Intent shortcutIntent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");

			Intent shortcut = getApplicationContext().getPackageManager()
					.getLaunchIntentForPackage(
							getApplicationContext().getPackageName());
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);

			// title stays null if the label lookup throws, and the broadcast is still sent with a
			// null name.
			String title = null;
			try {
				final PackageManager pm = getApplicationContext()
						.getPackageManager();
				title = pm.getApplicationLabel(
						pm.getApplicationInfo(getApplicationContext()
								.getPackageName(),
								PackageManager.GET_META_DATA)).toString();
			} catch (Exception e) {
			}

			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
			// The "duplicate" extra asks the launcher not to add a second shortcut with the same
			// name.
			shortcutIntent.putExtra("duplicate", false);

			Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
					getApplicationContext(), R.drawable.logo);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					iconResource);
			sendBroadcast(shortcutIntent);

			// The flag is set right after the broadcast, whether or not the launcher accepted it,
			// so the shortcut is requested once per install.
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("shortcutcreated", true);
			editor.commit();
		}
	}

	public void refresh(Task task) {

	}

	private void gotoMainAct() {
		// Clears the stored user and both cookie stores before leaving, so the next screen starts
		// logged out.
		if(isNeedReLogin){
			MainService.user=null;
			MainService.storeUser();
			CookieManager.getInstance().clear();
			FDataDownload.InitCookie();
		}
			
		Intent intent;
		// firstLoad is set by versionCheck on a first install or a version change.
		if (MainService.firstLoad) {
			intent = new Intent(this, UpdateTipsActivity.class);
		} else {
			intent = new Intent(this, com.landedor.ui.single.MainActivity.class);
		}
		startActivity(intent);
		animationForNew();
		// finish removes the splash from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}

	public void onClick(View v) {
		// Only the enter button is routed here; the logo area has its own listener in onCreate.
		switch (v.getId()) {
		case R.id.logo_bt_enter:
			timer.cancel();
			gotoMainAct();
			break;

		}
	}

	/**
	 * Returns the versionName of the given package as seen through the given context, or an empty
	 * string if the package is not installed.
	 */
	public String getVerName(String packagename,Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(packagename, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			exception(e);
		}
		return verName;
	}

	/**
	 * Maps an old version name to its version code. Unknown names write nothing. Values go to the
	 * "config" preferences, where versionCodeCheck reads them.
	 */
	private void setVersionCode(String version) {
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		if (version.equals("1.0.0")) {
			sp.edit().putInt(VERSION_CODE, 1).commit();
		}
		if (version.equals("1.1.0")) {
			sp.edit().putInt(VERSION_CODE, 1).commit();
		}
		if (version.equals("1.1.1")) {
			sp.edit().putInt(VERSION_CODE, 1).commit();
		}
		if (version.equals("1.1.2")) {
			sp.edit().putInt(VERSION_CODE, 1).commit();
		}
		if (version.equals("1.1.2.3")) {
			sp.edit().putInt(VERSION_CODE, 4).commit();
		}
		if (version.equals("1.1.3")) {
			sp.edit().putInt(VERSION_CODE, 5).commit();
		}
		if (version.equals("1.1.3.1")) {
			sp.edit().putInt(VERSION_CODE, 6).commit();
		}
		if (version.equals("1.1.4")) {
			sp.edit().putInt(VERSION_CODE, 7).commit();
		}
		if (version.equals("1.1.5")) {
			sp.edit().putInt(VERSION_CODE, 8).commit();
		}
		if (version.equals("1.1.5.1")) {
			sp.edit().putInt(VERSION_CODE, 9).commit();
		}
		if (version.equals("1.1.5.2")) {
			sp.edit().putInt(VERSION_CODE, 10).commit();
		}
		if (version.equals("2.0")) {
			sp.edit().putInt(VERSION_CODE, 11).commit();
		}
		if (version.equals("2.1")) {
			sp.edit().putInt(VERSION_CODE, 12).commit();
		}
		if (version.equals("2.1.1")) {
			sp.edit().putInt(VERSION_CODE, 13).commit();
		}
	}
}
