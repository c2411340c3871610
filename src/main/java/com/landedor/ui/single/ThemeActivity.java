/*
 * Lets the user switch between the default look and three theme packages (night, Christmas, New
 * Year) that are installed as separate apps. init() compares each package's installed version name
 * with newVersion and shows either a download, use or upgrade button, or a label marking the
 * current theme. onClick applies an installed theme by storing its index under "theme" in the
 * "config" preferences and pointing MainService.layoutContext at that package's context; otherwise
 * it installs an already downloaded APK or starts a download. A background thread writes the
 * download percentage to MainService.themeDownloadResult, and a one-second Timer copies it onto
 * the matching button, resetting the state at 100.
 */
package com.landedor.ui.single;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.config.Urls;
import com.landedor.download.DownloadProgressListener;
import com.landedor.download.FileDownloader;
import com.landedor.download.OpenApk;
import com.landedor.logic.MainService;
import com.landedor.manager.ActivityManager;
import com.landedor.model.Task;
import com.landedor.ui.base.BaseActivity;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ThemeActivity extends BaseActivity{
	/**
	 * Index of the selected theme: 0 default, 1 night, 2 Christmas, 3 New Year. It indexes pack,
	 * newVersionStr, btname and bt, and is raised by init() when an installed theme matches the
	 * stored one.
	 */
	private int isDefault=0;
	/**
	 * Theme stored when the screen opened, or -1 if none was ever saved; onKeyDown compares it
	 * with the stored theme to decide whether a plain finish is enough.
	 */
	private int curTheme=0;
	private ImageView imageView;
	private ImageView titleShadow;
	private SharedPreferences sp;
	private SharedPreferences spn;
    private LinearLayout lltotal;
	private LinearLayout lldef,llnight,llchrist,llnewy;
	private Button bt2, bt3,bt4;
	private TextView tvdef,tvnight,tvchrist,tvnewy;
	private File apkfile;
	/**
	 * Set just before the installer is launched, so onResume knows to apply the theme when the
	 * user comes back.
	 */
	private boolean isInstall;
	private String apkpath;
	private DownloadTask task;

	/**
	 * Total length reported by the downloader; written on the download thread and used as the
	 * divisor for the percentage.
	 */
	private int fileSize;
	private Timer timer;
    
    /**
     * Download address for the theme in MainService.downThemeId; built by initUrl() just before
     * each download.
     */
    private String url;
    /**
     * Exact byte length a complete night APK must have before it is offered for install.
     */
    private int downloadFileSize;
	/**
	 * Indexed by theme id like the other arrays; slot 0 repeats bt2 so that ids 1 to 3 line up
	 * with their buttons.
	 */
	private Button [] bt;
	private String newVersion;
	private RelativeLayout rltitle;
	/**
	 * Package names per theme index; index 0 is empty because the default theme is this app
	 * itself.
	 */
	private String [] pack = new String [] {"","com.landedor.night.ui",
			"com.landedor.christmas.ui","com.landedor.newyear.ui"};

	private String [] apkName = new String [] {"","GexingSkinNight_v","GexingSkinChristmas_v",
			"GexingSkinNewYear_v"};
	/**
	 * Keys in "config" under which the installed version of each theme package is remembered after
	 * an install.
	 */
	private String [] newVersionStr = new String [] {"","nightNewversion","christmasNewversion",
			"newyearNewversion"};
	/**
	 * Labels a button gets back once its download has finished.
	 */
	private String [] btname = new String [] {"","使用夜间模式","使用圣诞模式","使用新年模式"};
	private ImageButton ibhome;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usertheme);
		ibhome=findImageButtonById(R.id.usertheme_back);
		lltotal=findLinearLayoutById(R.id.usertheme_total_ll_id);
		rltitle=findRelativeLayoutById(R.id.usertheme_rl_id);
		lldef=findLinearLayoutById(R.id.usertheme_ll_def);
		llnight=findLinearLayoutById(R.id.usertheme_ll_night);
		llchrist=findLinearLayoutById(R.id.usertheme_ll_christmas);
		llnewy=findLinearLayoutById(R.id.usertheme_ll_newyear);
		bt2=findButtonById(R.id.usertheme_bt_night);
		bt3=findButtonById(R.id.usertheme_bt_christmas);
		bt4=findButtonById(R.id.usertheme_bt_newyear);

		tvdef=findTextViewById(R.id.usertheme_tv_def);
		tvnight=findTextViewById(R.id.usertheme_tv_night);
		tvchrist=findTextViewById(R.id.usertheme_tv_christmas);
		tvnewy=findTextViewById(R.id.usertheme_tv_newyear);
		imageView=findImageViewById(R.id.usertheme_rl_iv);
		titleShadow=findImageViewById(R.id.usertheme_title_shadow_bg);

		ibhome.setOnClickListener(this);
		lldef.setOnClickListener(this);
		llnight.setOnClickListener(this);
		llchrist.setOnClickListener(this);
		llnewy.setOnClickListener(this);

		bt2.setOnClickListener(this);
		bt3.setOnClickListener(this);
		bt4.setOnClickListener(this);

		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// -1 when no theme was ever stored.
		curTheme=sp.getInt("theme", -1);

		newVersion="2.7";
		downloadFileSize=2027947;

		bt=new Button[]{bt2,bt2,bt3,bt4};
		spn = getSharedPreferences("newVersion", Context.MODE_PRIVATE);
		init();
		debug("url:" + url);
		// The download flag is static in MainService and outlives this screen, so a reopened
		// screen restarts the timer to keep showing the progress of a running download.
		if(MainService.nightThemeIsDownload){
			getTimer();
		}
	}

	private void initUrl(){
		// For example, downThemeId 2 gives BASEURL + "apk/GexingSkinChristmas_v2.7.apk", the same
		// file name setpath() builds, so the saved file is found later.
		url = Urls.BASEURL + "apk/" + apkName[MainService.downThemeId] + newVersion + ".apk";
    }
	/**
	 * 初始化按钮
	 */
	private synchronized void init() {
		// Every button and label is made visible first, then each theme's block hides whichever of
		// the two does not apply. A package that is not installed gets a button; one installed at
		// another version gets "upgrade"; one installed at newVersion gets a label only, marked
		// current if it matches the stored theme.
		bt2.setVisibility(View.VISIBLE);
		tvnight.setVisibility(View.VISIBLE);
		bt3.setVisibility(View.VISIBLE);
		tvchrist.setVisibility(View.VISIBLE);
		bt4.setVisibility(View.VISIBLE);
		tvnewy.setVisibility(View.VISIBLE);
		// getVerName returns an empty string when the package is not installed.
		if(getVerName("com.landedor.night.ui", this).equals("")){
			setpath("GexingSkinNight_v"+newVersion);
			bt2.setVisibility(View.VISIBLE);
			bt2.setBackgroundDrawable(MainService.layoutContext.getResources().getDrawable(R.drawable.bt_write_add_follow));
			tvnight.setVisibility(View.GONE);
			// A file is offered for install only when it is not the theme being downloaded now and
			// its length equals the expected size exactly, so a partly written file is never
			// handed to the installer.
			if(StringUtils.isNotBlank(apkpath) && apkfile.exists() 
					&& MainService.downThemeId!=1 && apkfile.length()==downloadFileSize){
				bt2.setText("使用夜间模式");
				// The key "NightapkPath-" plus version is the one openApk reads back when the
				// button is tapped.
				spn.edit().putString("NightapkPath-"+newVersion,apkpath).commit();
			}else{
				// A version remembered in "config" means this theme was installed once before, so
				// the button offers an upgrade.
				if(StringUtils.isNotBlank(sp.getString(newVersionStr[1], ""))){
					spn.edit().putString("NightapkPath-"+newVersion,apkpath).commit();
					bt2.setText("升级");
				}
			}
		}else{
			//已安装的版本号和最新版本号比较
			if(!getVerName("com.landedor.night.ui", this).equals(newVersion)){
				setpath("GexingSkinNight_v"+newVersion);
				bt2.setVisibility(View.VISIBLE);
				bt2.setBackgroundDrawable(MainService.layoutContext.getResources().getDrawable(R.drawable.bt_write_add_follow));
				tvnight.setVisibility(View.GONE);
				spn.edit().putString("NightapkPath-"+newVersion,apkpath).commit();
				bt2.setText("升级");
			}else{
				bt2.setVisibility(View.GONE);
				// Only this branch sets isDefault; nothing in init() resets it, so it keeps its
				// earlier value when no installed theme is current.
				if(sp.getInt("theme", -1)==1){
					tvnight.setText("当前使用:夜间模式");
					isDefault=1;
				}else{
					tvnight.setText("夜间模式");
				}
			}
		}
		if(getVerName("com.landedor.christmas.ui", this).equals("")){
			setpath("GexingSkinChristmas_v"+newVersion);
			bt3.setVisibility(View.VISIBLE);
			bt3.setBackgroundDrawable(MainService.layoutContext.getResources().getDrawable(R.drawable.bt_write_add_follow));
			tvchrist.setVisibility(View.GONE);
			if(StringUtils.isNotBlank(apkpath) && apkfile.exists()
					&& MainService.downThemeId!=2 && apkfile.length()==2099407L){
				bt3.setText("使用圣诞模式");
				spn.edit().putString("ChristmasApkPath-"+newVersion,apkpath).commit();
			}else{
				if(StringUtils.isNotBlank(sp.getString(newVersionStr[2], ""))){
					spn.edit().putString("ChristmasApkPath-"+newVersion,apkpath).commit();
					bt3.setText("升级");
				}
			}
		}else{
			//已安装的版本号和最新版本号比较
			if(!getVerName("com.landedor.christmas.ui", this).equals(newVersion)){
				setpath("GexingSkinChristmas_v"+newVersion);
				bt3.setVisibility(View.VISIBLE);
				bt3.setBackgroundDrawable(MainService.layoutContext.getResources().getDrawable(R.drawable.bt_write_add_follow));
				tvchrist.setVisibility(View.GONE);
				bt3.setText("升级");
				spn.edit().putString("ChristmasApkPath-"+newVersion,apkpath).commit();
			}else{
				bt3.setVisibility(View.GONE);
				if(sp.getInt("theme", -1)==2){
					tvchrist.setText("当前使用:圣诞模式");
					isDefault=2;
				}else{
					tvchrist.setText("圣诞模式");
				}
			}
		}
		if(getVerName("com.landedor.newyear.ui", this).equals("")){
			setpath("GexingSkinNewYear_v"+newVersion);
			bt4.setVisibility(View.VISIBLE);
			bt4.setBackgroundDrawable(MainService.layoutContext.getResources().getDrawable(R.drawable.bt_write_add_follow));
			tvnewy.setVisibility(View.GONE);
			if(StringUtils.isNotBlank(apkpath) && apkfile.exists()
					&&MainService.downThemeId!=3 && apkfile.length()==2217026L){
				bt4.setText("使用新年模式");
				spn.edit().putString("NewyearapkPath-"+newVersion,apkpath).commit();
			}else{
				if(StringUtils.isNotBlank(sp.getString(newVersionStr[3], ""))){
					bt4.setText("升级");
					spn.edit().putString("NewyearapkPath-"+newVersion,apkpath).commit();
				}
			}
		}else{
			//已安装的版本号和最新版本号比较
			if(!getVerName("com.landedor.newyear.ui", this).equals(newVersion)){
				setpath("GexingSkinNewYear_v"+newVersion);
				bt4.setVisibility(View.VISIBLE);
				bt4.setBackgroundDrawable(MainService.layoutContext.getResources().getDrawable(R.drawable.bt_write_add_follow));
				tvnewy.setVisibility(View.GONE);
				spn.edit().putString("NewyearapkPath-"+newVersion,apkpath).commit();
				bt4.setText("升级");
			}else{
				bt4.setVisibility(View.GONE);
				if(sp.getInt("theme", -1)==3){
					tvnewy.setText("当前使用:新年模式");
					isDefault=3;
				}else{
					tvnewy.setText("新年模式");
				}
			}
		}
		// Zero here means no installed theme matched the stored index.
		if(isDefault==0){
			tvdef.setText("当前使用：默认主题");
		}else{
			tvdef.setText("默认主题");
		}
		titleShadow.setBackgroundDrawable(MainService.layoutContext.getResources()
				.getDrawable(R.drawable.title_shadow));
		// Recolours the labels for the selected theme; it runs after the labels above so its
		// "current" text replaces theirs.
		initBgText(isDefault);
	}
	private void setpath(String name){
		// For example, "GexingSkinNight_v2.7" becomes <external
		// files>/download/GexingSkinNight_v2.7.apk, the folder downThemeApk saves into.
		apkpath=getExternalFilesDir("download")+"/" + name+".apk";
		apkfile=new File(apkpath);
	}

	@Override
	public void refresh(Task task) {
		// The task type is read and discarded; this screen does not react to tasks.
		task.getTaskType();
	}

	protected void onStart(){
		super.onStart();
		debug("onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		debug("onResume 0");
		// Acts only when the package of the selected theme reports newVersion and an install was
		// started from here, which is the case when the user returns from a completed installer.
		if(!StringUtils.isNotBlank(newVersion)||!getVerName(pack[isDefault], this).equals(newVersion)){
		}else{
			if(isInstall){
				debug("onResume 1");
				isInstall=false;
				// The theme is stored before the context is switched, so a failed package lookup
				// still leaves the choice recorded and falls back to this app's context.
				sp.edit().putInt("theme", isDefault).commit();
				try {
					MainService.layoutContext = createPackageContext(pack[isDefault],Context.CONTEXT_IGNORE_SECURITY);
					// Remembering the installed version lets init() later label this theme
					// "upgrade" if it is removed or outdated.
					sp.edit().putString(newVersionStr[isDefault], getVerName(pack[isDefault], this)).commit();
				} catch (PackageManager.NameNotFoundException e) {
					MainService.layoutContext = getApplicationContext();
				}
				init();
				changebg(MainService.layoutContext);
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the timer and dropping queued timer messages keeps its handler from touching
		// views of a destroyed screen; the download thread itself keeps running.
		if (timer != null) {
			timer.cancel();
		}
		timerHandler.removeCallbacksAndMessages(null);
	}
	private BitmapDrawable repaeatMap(Context cxt,int idinit){
		// The bitmap is decoded from cxt, so after a switch it comes from the theme package rather
		// than this app.
		Bitmap bitmap=BitmapFactory.decodeResource(cxt.getResources(), idinit);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bitmapDrawable.setDither(true);
		return bitmapDrawable;
	}
	private void changebg(Context cxt) {
		// Indexes 2 and 3 differ from 0 only in the background of lltotal.
		switch (isDefault) {
		case 0:
			lltotal.setBackgroundColor(cxt.getResources().getColor(R.color.infoset_total_bg));
			imageView.setBackgroundDrawable(cxt.getResources().getDrawable(R.drawable.title_blue_line));
			rltitle.setBackgroundDrawable(this.repaeatMap(cxt, R.drawable.new_blue_gezi));
			break;
		case 1:
			lltotal.setBackgroundDrawable(this.repaeatMap(cxt, R.drawable.new_black_gezi));
			imageView.setBackgroundDrawable(cxt.getResources().getDrawable(R.drawable.title_black_line));
			rltitle.setBackgroundDrawable(this.repaeatMap(cxt, R.drawable.new_black_gezi));
			break;
		case 2:
			lltotal.setBackgroundDrawable(cxt.getResources().getDrawable(R.drawable.repeat_item_listview_bg));
			imageView.setBackgroundDrawable(cxt.getResources().getDrawable(R.drawable.title_blue_line));
			rltitle.setBackgroundDrawable(this.repaeatMap(cxt, R.drawable.new_blue_gezi));
			break;
		case 3:
			lltotal.setBackgroundDrawable(cxt.getResources().getDrawable(R.drawable.repeat_item_listview_bg));
			imageView.setBackgroundDrawable(cxt.getResources().getDrawable(R.drawable.title_blue_line));
			rltitle.setBackgroundDrawable(this.repaeatMap(cxt, R.drawable.new_blue_gezi));
			break;
		default:
			break;
		}
		ibhome.setImageDrawable(cxt.getResources().getDrawable(R.drawable.home));
		findTextViewById(R.id.usertheme_theme_tv_id).setTextColor(cxt.getResources().getColor(
				R.color.usertheme_theme_bg_color));
		
		initBgText(isDefault);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.usertheme_back:
			backMain();
			break;
		case R.id.usertheme_ll_def:
			// Tapping the default entry when it is already current does nothing.
			if(isDefault!=0){
				//to default
				isDefault=0;
				sp.edit().putInt("theme", 0).commit();
				Toast.makeText(getApplicationContext(), "主题切换成功", Toast.LENGTH_SHORT).show();
				MainService.layoutContext=getApplicationContext();
				MobclickAgent.onEvent(getBaseContext(), "settheme", "default");
				init();
				changebg(MainService.layoutContext);
				new Task(actID,201,UrlUtils.changeMode("theme_default"));
			}
			break;
		case R.id.usertheme_ll_night:
		case R.id.usertheme_bt_night:
			// Runs init() first so apkpath, apkfile and the labels reflect the current install
			// state before deciding.
			init();
			// "Installed" here means the version name is exactly "2.7", the same value as
			// newVersion; any other installed version falls through to install or download.
			if ("2.7".equals(getVerName("com.landedor.night.ui", ThemeActivity.this))) { // 已经安装
				isDefault = 1;
				initBgText(isDefault);
				sp.edit().putInt("theme", 1).commit();
				sp.edit().putString("packagename", "com.landedor.night.ui").commit();
				Toast.makeText(getApplicationContext(), "主题切换成功", Toast.LENGTH_SHORT).show();
				try {
					MainService.layoutContext = createPackageContext("com.landedor.night.ui", Context.CONTEXT_IGNORE_SECURITY);
					MobclickAgent.onEvent(getBaseContext(), "settheme", "com.landedor.night.ui");
				} catch (PackageManager.NameNotFoundException e) {
					MainService.layoutContext=getApplicationContext();
					MobclickAgent.onEvent(getBaseContext(), "settheme", "com.landedor.night.ui_error");
				}
				init();
				changebg(MainService.layoutContext);
				new Task(actID,201,UrlUtils.changeMode("theme_night"));
			}else {// 没安装
			   setpath("GexingSkinNight_v"+newVersion);
	           // A complete file already on disk is installed directly; otherwise a download
	           // starts.
	           if(apkfile.exists() && MainService.downThemeId!=1&& apkfile.length()==downloadFileSize){
	        	   //安装
		    	  	isDefault = 1;
					isInstall=true;
					// isInstall is set before the installer opens, so onResume applies the theme
					// once the package reports the new version.
					openApk("NightapkPath-");
	           }else{
	        	   // The download flag is shared by all three themes, so only one download runs at
	        	   // a time and taps during a download do nothing.
	        	   if(!MainService.nightThemeIsDownload){
	        		    MainService.downThemeId=1;
	        		    initUrl();
	        		    //下载
						downThemeApk("NightapkPath-");
					}else{
						//下载中
					}
	           }
			}
			break;
		case R.id.usertheme_ll_christmas:
		case R.id.usertheme_bt_christmas:
			init();
			if ("2.7".equals(getVerName("com.landedor.christmas.ui", ThemeActivity.this))) { // 已经安装
				isDefault = 2;
				initBgText(isDefault);
				sp.edit().putInt("theme", 2).commit();
				sp.edit().putString("packagename", "com.landedor.christmas.ui").commit();
				Toast.makeText(getApplicationContext(), "主题切换成功", Toast.LENGTH_SHORT).show();
				try {
					MainService.layoutContext = createPackageContext("com.landedor.christmas.ui", Context.CONTEXT_IGNORE_SECURITY);
					MobclickAgent.onEvent(getBaseContext(), "settheme", "com.landedor.christmas.ui");
				} catch (PackageManager.NameNotFoundException e) {
					MainService.layoutContext=getApplicationContext();
					MobclickAgent.onEvent(getBaseContext(), "settheme", "com.landedor.christmas.ui_error");
				}
				init();
				changebg(MainService.layoutContext);
				new Task(actID,201,UrlUtils.changeMode("theme_night"));
			}else {// 没安装
			   setpath("GexingSkinChristmas_v"+newVersion);
	           // Same rule as for the night theme, with the Christmas APK's own expected length.
	           if(apkfile.exists() && MainService.downThemeId!=2 && apkfile.length()==2099407L){
	        	   //安装
		    	  	isDefault = 2;
					isInstall=true;
					openApk("ChristmasApkPath-");
	           }else{
	        	   if(!MainService.nightThemeIsDownload){
	        		    MainService.downThemeId=2;
	        		    initUrl();
	        		    //下载
						downThemeApk("ChristmasApkPath-");
					}else{
						//下载中
					}
	           }
			}
			break;
		case R.id.usertheme_ll_newyear:
		case R.id.usertheme_bt_newyear:
			init();
			if ("2.7".equals(getVerName("com.landedor.newyear.ui", ThemeActivity.this))) { // 已经安装
				isDefault = 3;
				initBgText(isDefault);
				sp.edit().putInt("theme", 3).commit();
				sp.edit().putString("packagename", "com.landedor.newyear.ui").commit();
				Toast.makeText(getApplicationContext(), "主题切换成功", Toast.LENGTH_SHORT).show();
				try {
					MainService.layoutContext = createPackageContext("com.landedor.newyear.ui", Context.CONTEXT_IGNORE_SECURITY);
					MobclickAgent.onEvent(getBaseContext(), "settheme", "com.landedor.newyear.ui");
				} catch (PackageManager.NameNotFoundException e) {
					MainService.layoutContext=getApplicationContext();
					MobclickAgent.onEvent(getBaseContext(), "settheme", "com.landedor.newyear.ui_error");
				}
				init();
				changebg(MainService.layoutContext);
				new Task(actID,201,UrlUtils.changeMode("theme_night"));
			}else {// 没安装
			   setpath("GexingSkinNewYear_v"+newVersion);
	           // Same rule as for the night theme, with the New Year APK's own expected length.
	           if(apkfile.exists() && MainService.downThemeId!=3 && apkfile.length()==2217026L){
	        	   //安装
		    	  	isDefault = 3;
					isInstall=true;
					openApk("NewyearapkPath-");
	           }else{
	        	   if(!MainService.nightThemeIsDownload){
	        		    MainService.downThemeId=3;
	        		    initUrl();
	        		    //下载
						downThemeApk("NewyearapkPath-");
					}else{
						//下载中
					}
	           }
			}
			break;
		default:
			break;
		}
	}
	
	 private void openApk(String name) {
		 // Reads the path recorded by init() or downThemeApk; a blank value means nothing was
		 // recorded and no installer is started.
		 SharedPreferences sp=getSharedPreferences("newVersion", Context.MODE_PRIVATE);
		 debug(name+newVersion);
		 String path=sp.getString(name+newVersion, "");
		 debug("APK path:"+path);
		 if(StringUtils.isNotBlank(path)){
			Intent intent = OpenApk.openFile(path);
			startActivity(intent);
	        this.animationForNew();
		 }
	 }
		
		public String getVerName(String packagename,Context mContext){
	        String verName = "";
	        try {
	            // Throws NameNotFoundException for a package that is not installed; the catch logs
	            // it and the method returns an empty string.
	            verName = mContext.getPackageManager().getPackageInfo(packagename, 0).versionName;  
	        } catch (PackageManager.NameNotFoundException e) {
	            this.exception(e);
	        }
	        return verName;
	    }
		
		private void downThemeApk(String name){
			// 检查sd卡
	        File saveDir = null;
	        // Downloads need mounted external storage; saveDir stays null otherwise and the user
	        // only sees a toast.
	        if (Environment.getExternalStorageState().equals(
	                Environment.MEDIA_MOUNTED)) { // 判断sd卡是否存在
	            saveDir = getExternalFilesDir("download");

	            if (saveDir != null && !saveDir.exists()) { // 判断sd卡上的目录是否存在
	                saveDir.mkdirs();
	            }
	        }
            if (saveDir == null) {
                this.toast("您的手机sd卡不可用");
            }else{
            	// The flag is raised and the timer started before the thread begins, so the button
            	// shows progress from the first tick.
            	MainService.nightThemeIsDownload = true;
            	getTimer();
    			SharedPreferences spn = getSharedPreferences("newVersion", Context.MODE_PRIVATE);
    			debug("name"+newVersion);
    			// The recorded path ends with the last URL segment, e.g. GexingSkinNight_v2.7.apk,
    			// so it names the same file setpath() builds.
    			spn.edit().putString(name+newVersion, saveDir.getAbsolutePath() + "/"+ url.substring(url.lastIndexOf("/") + 1)).commit();
    			debug(saveDir.getAbsolutePath() + "/"+ url.substring(url.lastIndexOf("/") + 1));
    			download(url, saveDir);
            }
		};

		/**
		 * Created on the UI thread with the activity, so messages from the download thread run on
		 * the UI thread.
		 */
		private Handler handler = new UIHander();

	@SuppressLint("HandlerLeak")
	private final class UIHander extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int result = msg.getData().getInt("result");
				MainService.downloadResult = result;
				break;
			case 0:
				MainService.nightThemeIsDownload = false;
				handler.removeCallbacks(task);
				break;
			case -1:
				MainService.nightThemeIsDownload = false;
				// On failure the progress never reaches 100, so the timer is stopped here instead
				// of by TimerHandler.
				if (timer != null) {
					timer.cancel();
				}
				break;
			}
		}
	}
		private void download(String path, File saveDir) {
			task = new DownloadTask(path, saveDir);
			new Thread(task).start();
		}
		/**
		 * Runs on its own thread; loader is kept so exit() can stop the transfer.
		 */
		private final class DownloadTask implements Runnable {
			private String path;
			private File saveDir;
			private FileDownloader loader;

			public DownloadTask(String path, File saveDir) {
				this.path = path;
				this.saveDir = saveDir;
			}

			/**
			 * 退出下载
			 */
			public void exit() {
				if (loader != null)
					loader.exit();
			}

			public void run() {
				try {
					loader = new FileDownloader(getApplicationContext(), path,
							saveDir, 1);
					fileSize = loader.getFileSize();// 获取文件的长度
					loader.download(new DownloadProgressListener() {
						public void onDownloadSize(int size) {
							// Progress is reported only while the shared flag is set.
							if (MainService.nightThemeIsDownload == true) {// 实时获知文件已经下载的数据长度
								Message msg = new Message();
								msg.what = 1;
								debug("下载了多少:" +size + "/" + fileSize);
								float num = (float) size / fileSize;
								// The cast truncates: 999 of 1000 bytes gives 99.9, stored as 99,
								// so 100 is reached only when size equals fileSize.
								int result = (int) (num * 100);// 计算已经下载的百分比
								debug("result" + result);
								msg.getData().putInt("result", result);
								// The timer reads this static value; when it reaches 100
								// TimerHandler ends the download state.
								MainService.themeDownloadResult = result;
								handler.sendMessage(msg);// 发送消息
							}
						}
					});
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);// 发送消息
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including in creating the downloader, is reported as message
					// -1.
					handler.sendMessage(handler.obtainMessage(-1));
				}
			}
		}

		/**
		 * 获取目标文件夹剩余存储空间大小
		 * 
		 * @param file
		 * @return 剩余空间(KB)
		 */
		public long getAvailaleSize(File file) {
			// A null folder counts as zero free space.
			if (file == null) {
				return 0;
			}
			StatFs stat = new StatFs(file.getPath());

			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();

			// For example, 1000 free blocks of 4096 bytes give 4,096,000 bytes, returned as 4000
			// KB.
			return (availableBlocks * blockSize) / 1024;
		}

		/**
		 * Message 0 means the download reached 100 percent: the timer stops, the progress and
		 * downThemeId are reset, and init() relabels the buttons, now offering the finished file
		 * for install because downThemeId no longer excludes it. Message 1 shows the current
		 * percentage on the downloading theme's button.
		 */
		private final class TimerHandler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					timer.cancel();
					isDefault=0;
					MainService.themeDownloadResult = 0;
					bt[MainService.downThemeId].setText(btname[MainService.downThemeId]);
					// downThemeId is reset after the label is restored, because it selects the
					// button being relabelled.
					MainService.downThemeId=0;
					init();
					break;
				case 1:
					int downloadResult = MainService.themeDownloadResult;
					bt[MainService.downThemeId].setText(downloadResult+"%");
					break;
				}
			}
		}

		private Handler timerHandler = new TimerHandler();

		private void getTimer() {
			// Cancelling the previous timer keeps a single timer running, even when onCreate and
			// downThemeApk both call this.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					// The timer runs on its own thread, so it only picks a message kind and lets
					// timerHandler change views on the UI thread.
					if (MainService.themeDownloadResult == 100) {
						msg.what = 0;
					} else {
						msg.what = 1;
					}
					timerHandler.sendMessage(msg);
				}
			}, 1000, 1000);
		}


	/**
	 * 初始化背景文字颜色
	 * @param isdef
	 */
	private void initBgText(int  isdef) {
		// The selected theme's label gets the "current" text and a highlight colour (dark grey for
		// default, white for the others); every other label is set to the same light grey.
		switch (isdef) {
		case 0:
			tvdef.setText("当前使用：默认主题");
			tvdef.setTextColor(Color.parseColor("#4f5865"));
			tvnight.setTextColor(Color.parseColor("#84909b"));
			tvchrist.setTextColor(Color.parseColor("#84909b"));
			tvnewy.setTextColor(Color.parseColor("#84909b"));
			break;
		case 1:
			tvnight.setText("当前使用：夜间模式");
			tvnight.setTextColor(Color.parseColor("#ffffff"));
			tvdef.setTextColor(Color.parseColor("#84909b"));
			tvchrist.setTextColor(Color.parseColor("#84909b"));
			tvnewy.setTextColor(Color.parseColor("#84909b"));
			break;
		case 2:
			tvchrist.setText("当前使用：圣诞模式");
			tvchrist.setTextColor(Color.parseColor("#ffffff"));
			tvdef.setTextColor(Color.parseColor("#84909b"));
			tvnight.setTextColor(Color.parseColor("#84909b"));
			tvnewy.setTextColor(Color.parseColor("#84909b"));
			break;
		case 3:
			tvnewy.setText("当前使用：新年模式");
			tvnewy.setTextColor(Color.parseColor("#ffffff"));
			tvdef.setTextColor(Color.parseColor("#84909b"));
			tvnight.setTextColor(Color.parseColor("#84909b"));
			tvchrist.setTextColor(Color.parseColor("#84909b"));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 返回主页
	 */
	private void backMain() {
		// Every other activity tracked by ActivityManager is finished and MainActivity is started
		// fresh, so the main screen is rebuilt with the current layoutContext.
		debug("backMain()");
		ActivityManager manager=ActivityManager.getInstance();
		Set<Integer> keySet = manager.getActivityKeySet();
		for (Integer key : keySet) {
			if(key!=this.actID){
				Activity activity = manager.getActivity(key);
				activity.finish();
			}
		}
		Intent intent = new Intent(ThemeActivity.this, MainActivity.class);
		startActivity(intent);
        this.animationForOld();
        finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExec = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 返回按钮
			// Unchanged theme means the earlier screens are still valid and a plain finish is
			// enough; after a change backMain() rebuilds them.
			if(curTheme==sp.getInt("theme", -1)){
				this.finish();
		        this.animationForOld();
			}else{
				backMain();
			}
			isExec = true;
			break;
		default:
			break;
		}
		// Only the back key is consumed; all other keys go to the default handling.
		return isExec ? true : super.onKeyDown(keyCode, event);
	}
}
