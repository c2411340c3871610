/*
 * Shows the splash screen, keeps first-install and upgrade records in the "config" preferences,
 * and then opens ZipaiTagsActivity. onCreate runs versionCheck before versionCodeCheck.
 * versionCheck can turn an old stored version name into a VERSION_CODE through setVersionCode, and
 * versionCodeCheck then reads that code to decide whether the saved login must be dropped. The
 * move to the main screen happens after five seconds by a Timer, or sooner when the logo or the
 * enter button is tapped. Each of these paths cancels the timer and goes through gotoMainAct.
 * Other helpers put a theme context, cookies, device data and a night-mode alarm into static
 * MainService fields.
 */
package com.landedor.zipai.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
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
import com.landedor.ui.tags.ZipaiTagsActivity;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.umeng.analytics.MobclickAgent;

import gexing.ui.framework.download.FDataDownload;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LogoActivity extends BaseActivity {

	private static final String VERSION = "version";
	private static final String FIRST_INSTALL = "firstInstall";
	private static final String VERSION_CODE = "version_code";

	private Button enterBt;
	private Timer timer;

	/**
	 * Set only by versionCodeCheck and read by gotoMainAct, which then clears the stored user and
	 * cookies before leaving.
	 */
	private boolean isNeedReLogin = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.updateOnlineConfig(this);
		setContentViewByID(R.layout.logo);

		LinearLayout tuiguang_ll = findLinearLayoutById(R.id.logo_tuiguang_ll);
		// The promotion area is shown only when the online config value is exactly the text
		// "true"; any other value hides it.
		String flag = MobclickAgent.getConfigParams(this, "tuiguang_isvisible");
		if(flag.equals("true")){
			tuiguang_ll.setVisibility(View.VISIBLE);
		}
		else{
			tuiguang_ll.setVisibility(View.GONE);
		}
		// This order matters: versionCheck may write VERSION_CODE for an old install, and
		// versionCodeCheck reads that value right after.
		versionCheck();
		versionCodeCheck();
		createShortcut();
		enterBt = findButtonById(R.id.logo_bt_enter);
		enterBt.setClickable(true);
		enterBt.setOnClickListener(this);

		timer = new Timer();
		// 启动定时任务
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				gotoMainAct();
			}
		}, 5000);

		RelativeLayout logoRl = findRelativeLayoutById(R.id.logo_iv_logo);
		logoRl.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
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

	private void setContext() {
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		String packageName = sp.getString("packagename", "");
		int theme = sp.getInt("theme", -1);
		try {
			// A stored theme of 0, or no theme at all (-1), uses the app's own context. Any other
			// value loads the context of the theme package named in "packagename".
			if (theme == 0 || theme == -1) {
				MobclickAgent.onEvent(getBaseContext(), "curtheme", "default");
				MainService.layoutContext = getApplicationContext();
			} else {
				Context context = createPackageContext(packageName,
						Context.CONTEXT_IGNORE_SECURITY);
				// 主题包的版本判断
				if ("2.7".equals(getVerName(packageName, context)) == true) {
					MobclickAgent.onEvent(getBaseContext(), "curtheme",
							packageName);
					MainService.layoutContext = context;
				} else {
					MobclickAgent.onEvent(getBaseContext(), "curtheme",
							"default");
					MainService.layoutContext = getApplicationContext();
				}
			}
		} catch (Exception e) {
			exception(e);
			MobclickAgent.onEvent(getBaseContext(), "curtheme", "default");
			MainService.layoutContext = getApplicationContext();
			// Resetting theme here keeps a failed theme load from turning on night mode below. A
			// theme of 1 whose package merely has the wrong version still turns night mode on.
			theme = 0;
		}

		if (theme == 1)
			MainService.isNightMode = true;
	}

	private void getCookie() {
		// Falls back to a new empty Cookie, so CookieManager always ends up holding a cookie.
		Cookie cookie = (Cookie) MainService.restoreObj(Configs.COOKIE);
		if (null != cookie) {
			CookieManager.getInstance().setCookie(cookie);
		} else {
			CookieManager.getInstance().setCookie(new Cookie());
		}
	}

	private void startService() {
		if (!MainService.serviceState) {
			Intent intent = new Intent(LogoActivity.this, MainService.class);
			startService(intent);
		}
	}

	private void initAlarmNightMode() {
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		boolean isNoticed = sp.getBoolean("night_notice", true);
		String date = sp.getString("night_notice_date", "");
		// Does nothing when the notice is switched off or has already run on today's date, as
		// given by getTime.
		if (isNoticed && !date.equals(getTime())) {
			long time = System.currentTimeMillis();
			Date d = new Date(time);
			// At 20:00 or later the prompt is shown at once, unless night mode is already on.
			// Earlier in the day an alarm is set instead.
			if (d.getHours() >= 20) {
				if (!MainService.isNightMode) {
					alertNightMode();
				}
			} else {
				AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
				Intent intent = new Intent(getApplicationContext(),
						NightModeReceiver.class);
				int requestCode = 0;
				// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so a
				// later call replaces the pending alarm rather than adding a second one.
				PendingIntent pendIntent = PendingIntent.getBroadcast(
						getApplicationContext(), requestCode, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// Sets the alarm for 20:00:00 today in local time. For example, a call at 14:30
				// fires at 20:00 the same day.
				time = new Date(d.getYear(), d.getMonth(), d.getDate(), 20, 0,
						0).getTime();
				alarmMgr.set(AlarmManager.RTC, time, pendIntent);
			}
		}
	}

	private void versionCheck() {
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		String version = sp.getString(VERSION, "");

		// A blank stored version means a first install (Task 53). A version other than "2.7" means
		// an upgrade (Task 54). Both cases store "2.7" and reset the theme package name and the
		// night-notice settings.
		if (!StringUtils.isNotBlank(version)) {
			MainService.firstLoad = true;
			new Task(actID, 53, UrlUtils.firstInstall());
			sp.edit().putString(VERSION, "2.7").commit();
			getSharedPreferences("config", MODE_PRIVATE).edit().putString("packagename", "")
					.putBoolean("night_notice", true)
					.putInt("night_notice_times", 0).commit();
		} else {
			if (!version.equals("2.7")) {
				MainService.firstLoad = true;
				new Task(actID, 54, UrlUtils
						.updateVersion());
				sp.edit().putString(VERSION, "2.7").commit();
				getSharedPreferences("config", MODE_PRIVATE).edit().putString("packagename", "")
						.putBoolean("night_notice", true)
						.putInt("night_notice_times", 0).commit();
			}
			// Receives the version that was stored before any update above, so setVersionCode maps
			// the old install's name.
			setVersionCode(version);
		}

	}

	private void versionCodeCheck() {
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		int preVersionCode = sp.getInt(VERSION_CODE, -1);
		debug("preVersionCode:" + preVersionCode);
		// With no stored code, for example on a fresh install or on an old version that
		// setVersionCode does not list, 26 is stored without asking for a new login.
		if (preVersionCode == -1) {
			sp.edit().putInt(VERSION_CODE, 26).commit();
		} else if (preVersionCode != 26) {
			// Codes from 15 to 26 keep the login. Lower or higher codes force a new one. For
			// example, an old "2.1" becomes 12 in setVersionCode, which is below 15, so
			// isNeedReLogin is set. In both cases 26 is stored afterwards.
			if (preVersionCode >= 15 && preVersionCode <= 26) {

			} else {
				isNeedReLogin = true;
			}
			sp.edit().putInt(VERSION_CODE, 26).commit();
		}
	}

	private void savePhoneArg() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		MainService.deviceID = tm.getDeviceId();
		MainService.screenWidth = dm.widthPixels;
		MainService.screenHight = dm.heightPixels;
		MainService.density = dm.density;
		MainService.cacheDir = getCacheDir().getAbsolutePath();
		MainService.fileDir = getFilesDir().getAbsolutePath();
		MainService.manufacturer = android.os.Build.MANUFACTURER;
		MainService.model = android.os.Build.MODEL;
		MainService.release = android.os.Build.VERSION.RELEASE;
		MainService.sdk_version = android.os.Build.VERSION.SDK_INT;
		// hasFlash is only ever set to true here, when the Flash player package is installed, and
		// is never reset to false.
		List<PackageInfo> appPackage = (List<PackageInfo>) getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < appPackage.size(); i++) {
			PackageInfo packageInfo = appPackage.get(i);
			if (packageInfo.packageName.equals("com.adobe.flashplayer")) {
				MainService.hasFlash = true;
			}
		}
	}

	private void createShortcut() {
		// This flag lives in the activity's own preferences, not in "config", so the version
		// resets above do not clear it.
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		if (!sp.getBoolean("shortcutcreated", false)) {
			Intent shortcut = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");

			// 快捷方式的动作
			Intent shortcutIntent = getApplicationContext()
					.getPackageManager().getLaunchIntentForPackage(
							getApplicationContext().getPackageName());
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			
			PackageManager pm = getApplicationContext().getPackageManager();
			String name = null;
			try {
			    // If the label lookup throws, the shortcut is sent with a null name.
			    name = pm.getApplicationLabel(pm.getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA)).toString();
			} catch (Exception e) {
			}
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			shortcut.putExtra("duplicate", false); // 不允许重复创建
			
			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.logo);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
			
			sendBroadcast(shortcut);

			// The flag is written after the broadcast, so the shortcut request is sent once per
			// install of these preferences.
			sp.edit().putBoolean("shortcutcreated", true).commit();
		}
	}

	@Override
	public void refresh(Task task) {

	}

	private void gotoMainAct() {
		// Storing the null user and clearing both cookie stores makes the user log in again after
		// an upgrade from an incompatible version.
		if (isNeedReLogin) {
			MainService.user = null;
			MainService.storeUser();
			CookieManager.getInstance().clear();
			FDataDownload.InitCookie();
		}

		Intent intent = new Intent(this, ZipaiTagsActivity.class);
		intent.putExtra("type", "zipai");
		startActivity(intent);
		animationForNew();
		// Finishing the splash keeps the back button from returning to it.
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logo_bt_enter:
			timer.cancel();
			gotoMainAct();
			break;
		}
	}

	/**
	 * Returns the versionName of the package named packagename, or "" if that package is not
	 * installed.
	 */
	public String getVerName(String packagename, Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(packagename,
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			exception(e);
		}
		return verName;
	}

	/**
	 * Maps old version names to the codes that versionCodeCheck compares against. Names that are
	 * not listed, including "2.7", write nothing.
	 */
	private void setVersionCode(String ver) {
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		if (ver.equals("1.0.0"))
			sp.edit().putInt(VERSION_CODE, 1).commit();
		if (ver.equals("1.1.0"))
			sp.edit().putInt(VERSION_CODE, 1).commit();
		if (ver.equals("1.1.1"))
			sp.edit().putInt(VERSION_CODE, 1).commit();
		if (ver.equals("1.1.2"))
			sp.edit().putInt(VERSION_CODE, 1).commit();
		if (ver.equals("1.1.2.3"))
			sp.edit().putInt(VERSION_CODE, 4).commit();
		if (ver.equals("1.1.3"))
			sp.edit().putInt(VERSION_CODE, 5).commit();
		if (ver.equals("1.1.3.1"))
			sp.edit().putInt(VERSION_CODE, 6).commit();
		if (ver.equals("1.1.4"))
			sp.edit().putInt(VERSION_CODE, 7).commit();
		if (ver.equals("1.1.5"))
			sp.edit().putInt(VERSION_CODE, 8).commit();
		if (ver.equals("1.1.5.1"))
			sp.edit().putInt(VERSION_CODE, 9).commit();
		if (ver.equals("1.1.5.2"))
			sp.edit().putInt(VERSION_CODE, 10).commit();
		if (ver.equals("2.0"))
			sp.edit().putInt(VERSION_CODE, 11).commit();
		if (ver.equals("2.1"))
			sp.edit().putInt(VERSION_CODE, 12).commit();
		if (ver.equals("2.1.1"))
			sp.edit().putInt(VERSION_CODE, 13).commit();
	}
}
