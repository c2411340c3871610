/*
 * Runs the app's home screen. It lays out a grid of category tiles sized from the display width,
 * and each tile opens a category screen through onClick. When the user must log in first, the
 * screen it opens goes through onActivityResult. On creation it registers a crash handler and a
 * once-only daily 20:00 broadcast alarm, or else may prompt for night mode. It then either
 * requests a gold gift or checks for an app update. A topic image carousel is driven by task
 * results and timers: shared fields position, zhuantis, timer and timer1 are changed by timer
 * ticks posted through hander, by swipes and by indicator clicks. Badge counts are shown from
 * MainService state. setContentViewByID must run before any findViewById, and initMainUI creates
 * userAvatar, which onStart later fills.
 */
package com.landedor.ui.single;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayout;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.landedor.app.GexingClient;
import com.landedor.config.Urls;
import com.landedor.kj.ui.single.HomeActivity;
import com.landedor.kj.ui.single.KJIntroduceActivity;
import com.landedor.kj.ui.single.KJNewsCenterHomeActivity;
import com.landedor.logic.MainService;
import com.landedor.model.Task;
import com.landedor.model.Zhuanti;
import com.landedor.receiver.NightModeReceiver;
import com.landedor.ui.LogoActivity;
import com.landedor.ui.base.BaseActivity;
import com.landedor.ui.channel.TouxiangActivity;
import com.landedor.ui.tags.BizhiTagsActivity;
import com.landedor.ui.tags.MeituTagsActivity;
import com.landedor.ui.tags.PifuTagsActivity;
import com.landedor.ui.tags.QQGroupTagsActivity;
import com.landedor.ui.tags.QianmingTagsActivity;
import com.landedor.ui.tags.RijiTagsActivity;
import com.landedor.ui.tags.TouxiangTagsActivity;
import com.landedor.ui.tags.WangmingTagsActivity;
import com.landedor.ui.tags.ZipaiTagsActivity;
import com.landedor.app.MyException;
import com.landedor.zipai.ui.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import gexing.ui.framework.foundation.task.FTask;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.threadpool.FThreadPoolManagement;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;

/**
 * Implements ViewSwitcher.ViewFactory so the ImageSwitcher can ask makeView for each child
 * ImageView it flips between.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity implements ViewSwitcher.ViewFactory{
	
	/**
	 * Counts topic images whose preload completed in getZhuanti, and is reset to 0 once it reaches
	 * the list size.
	 */
	private int imageSize;
	private RadioGroup rg;
	private Button btnTopNum;
	private TextView tv_qq;
	private ImageSwitcher imageSwitcher;
	private ImageView director;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private int adjustWidth;
	private int adjustHight;
	private Drawable drawable;
	private ArrayList<Zhuanti> zhuantis;
	private RelativeLayout zhuantiRl;
	private LinearLayout zhuantiLl;
	private LinearLayout btLl;
	private Button avatarBt;
	private ImageView avatarIv;
	private ImageButton avatarIb;
	/**
	 * Index of the carousel item on show. It starts at -1, so the first timer tick advances it to
	 * 0.
	 */
	private int position = -1;
	/**
	 * Auto-advance timer. A cancelled java.util.Timer cannot be rescheduled, so every restart
	 * creates a new instance.
	 */
	private Timer timer;
	/**
	 * Options for the avatar image: clear the view before loading, cache on disk, no scaling, and
	 * RGB_565 decoding (two bytes per pixel, no alpha).
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
        .resetViewBeforeLoading()
        .cacheOnDisc()
        .imageScaleType(ImageScaleType.NONE)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
	/**
	 * Created during activity construction on the main thread, so messages posted from timer
	 * threads are handled where views may be touched.
	 */
	Handler hander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Advances with wrap-around: with 3 topics, position 2 becomes 3 and is reset to
				// 0.
				position++;
				if (position == zhuantis.size()) {
					position = 0;
				}
				setImageByPosition();
				// initRadioButton tags each button with its Integer index, so findViewWithTag
				// finds the indicator matching the new position.
				RadioButton rb = (RadioButton) rg.findViewWithTag(position);
				rb.setChecked(true);
				break;
			}
		}

	};

	/**
	 * One-shot timer armed by an indicator click; it restarts auto-advance after a pause.
	 */
	protected Timer timer1;

	private GridLayout container;

	private ImageView todayImage;

	private ImageView userAvatar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before the findViewById calls that follow.
		this.setContentViewByID(R.layout.main_new);//设置布局
		handlerException();
		
		container = (GridLayout) findViewById(R.id.main_container);
		
		// initMainUI adds tiles to container, so it has to run after container is looked up.
		initMainUI();	
		// Publishes this activity's actID in MainService.mainActID.
		MainService.mainActID = actID;
		
		initAlarmNightMode();
		
		CyclicTask_MESSAGE_NUM();
		// Only a remote config value of exactly "true" sends the gold request. getGold reaches an
		// update check on failure or a non-matching code, or later through the popup's dismiss
		// listener.
		if(MobclickAgent.getConfigParams(this, "can_get_gold").equals("true")) {
			getGold();
		} else {
			checkUpdate();
		}
			
	}
	
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the async HTTP requests registered with this context, such as getGold's. With
		// false, requests already running are not interrupted.
		FInterfaceManager.getInstance().client.cancelRequests(this, false);
	}
	
	private void checkUpdate() {
      // Automatic popup is off so the listener decides; only status 0 shows the update dialog and
      // other statuses are ignored.
      UmengUpdateAgent.setUpdateAutoPopup(false);
      UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

          @Override
          public void onUpdateReturned(int updateStatus,
                  UpdateResponse updateInfo) {
              switch (updateStatus) {
              case 0: // has update
                  UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateInfo);
                  break;
              }
          }

      });
      // Starts the asynchronous update check, whose answer arrives in the listener set above.
      UmengUpdateAgent.update(this);
	}
	
	private void initAlarmNightMode(){
		// While MainService.firstLoad is set, schedules the alarm and clears the flag. Later
		// creations in the same process go to the night-mode prompt check instead.
		if (MainService.firstLoad) {
			Date date = new Date(System.currentTimeMillis());
			AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(getApplicationContext(),
					NightModeReceiver.class);
			int requestCode = 0;
			// Request code 0 and FLAG_UPDATE_CURRENT return the same PendingIntent each time, so
			// scheduling again replaces the alarm instead of adding a second one.
			PendingIntent pendIntent = PendingIntent.getBroadcast(
					getApplicationContext(), requestCode, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// Feeds back the year, month and day taken from the deprecated accessors, which gives
			// today at 20:00:00 local time. If that time has already passed, the platform fires
			// the alarm right away.
			long triggerAtTime = new Date(date.getYear(), date.getMonth(),
					date.getDate(), 20, 0, 0).getTime();
			// RTC does not wake the device, and inexact repeating lets the system shift delivery
			// while keeping a one-day interval.
			alarmMgr.setInexactRepeating(AlarmManager.RTC, triggerAtTime,
					AlarmManager.INTERVAL_DAY, pendIntent);
			MainService.firstLoad = false;
		}else{//已经注册唤醒广播
			if(isAlertNightMode()){
				this.alertNightMode();
			}
		}
	}

	/**
	 * 是否弹出框提示夜间模式
	 */
	private boolean isAlertNightMode() {
		// Prompts only from 20:00 onward and only when night mode is not already on.
		Date now = new Date(System.currentTimeMillis());
		if(now.getHours() >= 20 && !MainService.isNightMode){
			// The config preferences are private to this app.
			SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
			// Defaults to false, so no prompt appears unless the night_notice preference was
			// written true. A stored date equal to getTime()'s current value also suppresses it.
			boolean night_notice = sp.getBoolean("night_notice", false);
			String night_notice_date = sp.getString("night_notice_date", "");
			if(night_notice && !night_notice_date.equals(getTime())){
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Treats the user as logged in only when a user object exists with a positive id.
		if(MainService.user != null && MainService.user.getId() > 0){
			String avatar = MainService.user.getAvatar();
			if(avatar != null && !"".equals(avatar)){
				// String.replace swaps every "60." occurrence, so an avatar URL ending in
				// "_60.jpg" becomes "_200.jpg" to load a larger image.
				avatar = avatar.replace("60.", "200.");
				imageLoader.displayImage(avatar,userAvatar, options);
			}else{
				userAvatar.setImageResource(R.drawable.main_avatar_default);
				userAvatar.setBackgroundColor(this.getResources().getColor(R.color.black));
			}
		}else{
			// With no logged-in user, the avatar tile shows only its underlying layout.
			userAvatar.setImageResource(R.color.transparent);
			userAvatar.setBackgroundResource(R.color.transparent);
		}
		
	}
	
	@Override 
	public void onResume() {
		super.onResume();
		// A null layoutContext sends the app back through LogoActivity and finishes this screen.
		// The feedback registration below still runs on that pass.
		if(MainService.layoutContext==null){
			Intent it = new Intent();
			it.setClass(getApplicationContext(), LogoActivity.class);
			startActivity(it);	
			this.finish();
		}
		UMFeedbackService.enableNewReplyNotification(this,  NotificationType.AlertDialog);
	}
	
	protected void initTask() {
	}

	/**
	 * Routes each listed view's clicks to this activity's onClick.
	 */
	protected void initClickListener() {
		findButtonById(R.id.bt_line_top_bt_meitu).setOnClickListener(this);
		findButtonById(R.id.bt_line_top_bt_zipai).setOnClickListener(this);
		findButtonById(R.id.bt_line_top_bt_riji).setOnClickListener(this);
		findButtonById(R.id.bt_line_mid_bt_bizhi).setOnClickListener(this);
		findButtonById(R.id.bt_line_mid_bt_qianming).setOnClickListener(this);
		findButtonById(R.id.bt_line_mid_bt_wangming).setOnClickListener(this);
		findButtonById(R.id.bt_line_bottom_bt_zhuanti).setOnClickListener(this);
		findButtonById(R.id.bt_line_bottom_bt_touxiang).setOnClickListener(this);
		findButtonById(R.id.bt_line_bottom_bt_avatar).setOnClickListener(this);
		findImageButtonById(R.id.bt_line_bottom_ib_avatar).setOnClickListener(this);
		findImageViewById(R.id.bt_line_bottom_iv_avatar).setOnClickListener(this);
		findLinearLayoutById(R.id.main_new_ll_zhuanti).setOnClickListener(this);
	}
	
	protected void handlerException(){
		MyException crashHandler = MyException.getInstance();
		// 注册crashHandler
		crashHandler.init(this);
	}
	
	/**
	 * Reads adjustWidth, so zhuantiLayoutInit must run first. With adjustWidth 670 and density 2,
	 * the top row is (670-8)/3 = 220 px tall and the other two rows are (670+4)/3 = 224 px.
	 */
	protected void btLayoutInit() {
		btLl = findLinearLayoutById(R.id.main_new_ll_bt);
		LinearLayout line1 = (LinearLayout) inflate(R.layout.bt_line_top);
		android.view.ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams(adjustWidth, (int)((adjustWidth-4*MainService.density)/3.0f));
		btLl.addView(line1,lp);
		LinearLayout line2 = (LinearLayout) inflate(R.layout.bt_line_mid);
		android.view.ViewGroup.LayoutParams lp1 = new android.view.ViewGroup.LayoutParams(adjustWidth, (int)((adjustWidth+2*MainService.density)/3.0f));
		btLl.addView(line2,lp1);
		LinearLayout line3 = (LinearLayout) inflate(R.layout.bt_line_bottom);
		android.view.ViewGroup.LayoutParams lp2 = new android.view.ViewGroup.LayoutParams(adjustWidth, (int)((adjustWidth+2*MainService.density)/3.0f));
		btLl.addView(line3,lp2);
	}
	
	@Override
	protected Drawable getThemeDrawable(int drawableID) {
		return this.getResources().getDrawable(drawableID);
	}

	protected void zhuantiLayoutInit() {
		zhuantiLl = findLinearLayoutById(R.id.main_new_ll_zhuanti);
		zhuantiRl = (RelativeLayout) inflate(R.layout.zhuanti_rl_chat);
		btnTopNum = findButtonById(R.id.home_top_kj_chat_num,zhuantiRl);
		drawable = getThemeDrawable(R.drawable.zhuanti_tuijian_default);
		int drawbleWidth = drawable.getIntrinsicWidth();
		int drawbleHeight = drawable.getIntrinsicHeight();
		// Keeps the default image's aspect ratio. On a 720 px screen with a 600x250 drawable, the
		// width is 670 and the height 670*250/600 = 279. Multiplying before dividing keeps integer
		// precision.
		adjustWidth = MainService.screenWidth - 50;
		adjustHight = (adjustWidth * drawbleHeight / drawbleWidth);
		
		android.view.ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams(adjustWidth, adjustHight);
		zhuantiLl.addView(zhuantiRl,lp);
	}
	@Override
	protected View inflate(int layoutResID) {
		// Inflates with MainService.layoutContext when one is set, otherwise with this activity.
		// With a null parent the root's XML layout params are dropped, so callers supply params in
		// addView.
		return MainService.layoutContext!=null?LayoutInflater.from(MainService.layoutContext).inflate(layoutResID, null):
			LayoutInflater.from(this).inflate(layoutResID, null);
	}
	
	public void getZhuantiAct(Zhuanti zhuanti) {
		Intent intent = new Intent(MainActivity.this,KJNewsCenterHomeActivity.class);
		startActivityForNew(intent);
	}


	private void startItemAct(Class actClass, String type, String typeName) {
		Intent intent = new Intent(MainActivity.this, actClass);
		intent.putExtra("type", type);
		intent.putExtra("typeName", typeName);
		startActivity(intent);
		animationForNew();
	}

	/**
	 * Request codes given to startActivityForResult in onClick and matched again in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_CHAT = 0;
	private static final int REQUEST_CODE_HOME = 1;
	
	/**
	 * Dispatches finished tasks by type: 52 carries version JSON and 200 carries the topic list.
	 * Other types are ignored.
	 */
	@Override
	public void refresh(Task task) {
		switch (task.getTaskType()) {
		case 52:
			this.getVersion(task);
			break;
		case 200:
			this.getZhuanti(task);
			break;
		}
	}

	protected void getZhuanti(Task task) {
		// Task data for type 200 must be an ArrayList of Zhuanti; the unchecked cast fails
		// otherwise.
		zhuantis = (ArrayList<Zhuanti>) task.getData();
		
		for (int i = 0; i < (zhuantis.size()); i++) {
			Zhuanti zhuanti = zhuantis.get(i);
			// Preloads every topic image into the loader's cache. Only onLoadingComplete counts,
			// so a failed or cancelled load keeps imageSize below the list size and the carousel
			// is not built. An empty list builds nothing.
			imageLoader.loadImage(zhuanti.getMain_image(),
					new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					imageSize++;
					if (imageSize == zhuantis.size()) {
						// Reset before building so a later topic refresh can count from zero
						// again.
						imageSize = 0;
						initRadioButton();
						initImageSwitcher();
						initAutoTimer();
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
						});
		}
	}

	private void initAutoTimer() {
		timer = new Timer();
		// First tick after 1 s, then one every 3 s; each tick posts message 1 to hander.
		timer.schedule(new MyTimerTask(), 1000, 3000);
	}

	private void initImageSwitcher() {
		
		// A horizontal move over 30 px is a swipe: left (negative distance) goes to the next topic
		// and right to the previous one, wrapping at both ends. With 3 topics, a right swipe at 0
		// gives -1, which becomes 2. A shorter move counts as a tap on the current topic.
		imageSwitcher.setOnTouchListener(new View.OnTouchListener() {
			private float startX;
			@Override
            public boolean onTouch(View v, MotionEvent event) {

			    switch (event.getAction()) {

			    case MotionEvent.ACTION_DOWN:
			    	// Stops auto-advance while the finger is down, so the timer cannot move the
			    	// image mid-gesture.
			    	if(timer != null){
			    		timer.cancel();
			    	}
			    	startX = event.getRawX();
			        break;
			    case MotionEvent.ACTION_UP:
			    	float dis = event.getRawX() - startX;
			    	if(Math.abs(dis) > 30){
			    		if(dis < 0){
			    			position ++;
			    		}else{
			    			position --;
			    		}
				    	if(position == zhuantis.size()){
				    		position = 0;
				    	}else if(position < 0){
			    			position = zhuantis.size() - 1;
			    		}
				    	setImageByPosition();
				    	RadioButton rb = (RadioButton) rg.findViewWithTag(position);
				    	rb.setChecked(true);
			    	}else{
			    		// A tap before the first tick sees position -1, which is clamped to topic
			    		// 0.
			    		getZhuantiAct(zhuantis.get(position < 0 ? 0 : position));
			    	}
			    	// A fresh timer resumes auto-advance 2 s after release, then runs every 3 s.
			    	timer = new Timer();
			    	timer.schedule(new MyTimerTask(), 2000, 3000);
			        break;
			    }
			    // Consuming ACTION_DOWN is what makes the view receive the matching ACTION_UP.
			    return true;
			}
			});
	}
	
	/**
	 * Needs position within 0..size-1. The image loads asynchronously, and a failure or a null
	 * bitmap falls back to the default drawable from zhuantiLayoutInit.
	 */
	protected void setImageByPosition() {
		Zhuanti zhuanti = zhuantis.get(position);
		imageLoader.loadImage(zhuanti.getMain_image(),
		new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			Drawable drawable = MainActivity.this.drawable;
			imageSwitcher.setImageDrawable(drawable);
		}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			Drawable drawable = null;
			if(bitmap == null) {
				drawable = MainActivity.this.drawable;
			} else {
				drawable = new BitmapDrawable(getResources(),bitmap);
			}
			imageSwitcher.setImageDrawable(drawable);
		}
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}
	/**
	 * Builds one indicator per topic, labelled 1..n and tagged with its index, after clearing any
	 * earlier set.
	 */
	private void initRadioButton() {
		rg.removeAllViews();
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
				(int) (20 * MainService.density), (int) (25 * MainService.density));
		for (int i = 0; i < (zhuantis.size()); i++) {
			final RadioButton rb = (RadioButton) inflate(R.layout.zhuanti_rb);
			rb.setText("" + (i + 1));
			if (i != 0) {
				lp.setMargins((int) (2 * MainService.density), 0, 0, 0);
			}
			rg.addView(rb, lp);
			rb.setTag(i);
			rb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stops auto-advance and replaces any pending restart. The one-shot task fires
					// 3 s later and starts a new timer with a 2 s delay, so automatic flipping
					// resumes about 5 s after the click.
					if(timer != null){
						timer.cancel();
						timer = null;
					}
					if (timer1 != null) {
						timer1.cancel();
					}
					timer1 = new Timer();
					timer1.schedule(new TimerTask() {

						@Override
						public void run() {
							if (timer != null) {
								timer.cancel();
							}
							if (timer1 != null) {
								timer1.cancel();
							}
							timer = new Timer();
							timer.schedule(new MyTimerTask(), 2000, 3000);
						}
					}, 3000);
					// The tag holds the Integer index set when the button was added.
					position = (Integer) rb.getTag();
					setImageByPosition();
				}
			});
		}
	}

	/**
	 * Any version string other than "2.7", older or newer, triggers the prompt. A malformed
	 * response goes to exception().
	 */
	protected void getVersion(Task task) {
		try {
			String result = (String) task.getData();
			JSONObject jo = new JSONObject(result);
			String newVer = jo.getString("version");
			if(!"2.7".equals(newVer)){
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("检测到新版本是否更新");
				ab.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startActivity(new Intent(MainActivity.this,NewVersionActivity.class));
								animationForNew();
							}
						});
				ab.setNegativeButton("取消", null);
				// Returning true for BACK consumes the key, so the dialog closes only through its
				// two buttons.
				ab.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下的如果是BACK
							return true;
						}
						return false;
					}
				});
				ab.create().show();
			}
		} catch (JSONException e) {
			exception(e);
		}
	}

	/**
	 * Stores the notice, fans and leaveword counts in MainService, then badges the sum from
	 * getNewTotal. Totals above 99 show "n". A missing key or another exception goes to
	 * exception().
	 */
	protected void hasNewMessageCount(Task task) {
		try {
			String result = (String) task.getData();
			JSONObject jo = new JSONObject(result);
			MainService.newNotice = jo.getInt("notice");
			MainService.newFans = jo.getInt("fans");
			MainService.newMessage = jo.getInt("leaveword");
			int newTotal = MainService.getNewTotal();
			if(newTotal > 0){
				avatarBt.setBackgroundDrawable(getThemeDrawable(R.drawable.number_bg));
				if(newTotal > 99){
					avatarBt.setText("n");
				}else{
					avatarBt.setText(""+newTotal);
				}
			}else{
				avatarBt.setBackgroundDrawable(getThemeDrawable(R.drawable.number_bg_none));
				avatarBt.setText("");
			}
			
		} catch (Exception e) {
			exception(e);
		}
	}
	/**
	 * Splits MainService.newsNumItem's counts between two badges: notices on the avatar button and
	 * the rest on the chat button. With a total of 120 and 5 notices, the avatar shows "5" and
	 * chat shows 120-5 = 115, shown as "99+".
	 */
	protected void hasNewMessageCount() {
			if(MainService.user != null && MainService.newsNumItem != null && MainService.newsNumItem.getTotal() > 0){
				int noticeNum = MainService.newsNumItem.getNotice();
				if( noticeNum > 0){
					avatarBt.setBackgroundDrawable(getThemeDrawable(R.drawable.home_number_bg));
					if(noticeNum > 99){
						avatarBt.setText("n");
					}else{
						avatarBt.setText(""+noticeNum);
					}
				}else{
					avatarBt.setBackgroundDrawable(getThemeDrawable(R.drawable.number_bg_none));
					avatarBt.setText("");
				}
				int total = MainService.newsNumItem.getTotal();
				// Clamps a negative notice count to 0 so it cannot inflate the chat count.
				noticeNum = noticeNum > 0?noticeNum:0;
				int chatNum = total - noticeNum;
				if(chatNum > 0){
					btnTopNum.setBackgroundDrawable(getThemeDrawable(R.drawable.home_top_number_bg));
					if(chatNum>99){
						btnTopNum.setText("99+");
					}else{
						btnTopNum.setText(""+chatNum);
					}
				}else{
					// With no chat messages the badge keeps its background and shows "Go>" instead
					// of a number.
					btnTopNum.setBackgroundDrawable(getThemeDrawable(R.drawable.home_top_number_bg));
					btnTopNum.setText("Go>");
				}
				
			}else{
				avatarBt.setBackgroundDrawable(getThemeDrawable(R.drawable.number_bg_none));
				avatarBt.setText("");
				btnTopNum.setBackgroundDrawable(getThemeDrawable(R.drawable.home_top_number_bg));
				btnTopNum.setText("Go>");
			}
	}
	
	@Override
	public View makeView() {
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(0x00000000);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new ImageSwitcher.LayoutParams(adjustWidth,
				adjustHight));
		return imageView;
	}
	
	/**
	 * Runs on the Timer's thread, so it only posts message 1 and lets hander change the views.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			hander.sendEmptyMessage(1);
		}

	}
	
	/**
	 * Reads the official QQ config value off the main thread. onPostExecute runs on the main
	 * thread and sets tv_qq only for a non-empty result.
	 */
	class checkOfficalQQTask extends AsyncTask<Void,Void,String>{
		private Context mContext;
		public checkOfficalQQTask(Context context) {
			mContext = context;
		}
		@Override
		protected String doInBackground(Void... params) {
			String qq = MobclickAgent.getConfigParams(mContext, "official_qq");
			return qq;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (tv_qq != null && result != null && !result.equals("")) {
				tv_qq.setText("官方Q群：" + result);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK is consumed and handed to MainService.alertExit; every other key gets the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			MainService.alertExit(this);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK forwards, so a login screen opened from a tile continues to the screen
		// that tile targets once it succeeds.
		if(resultCode == RESULT_OK){
			Intent it=new Intent();
            switch(requestCode){
            case REQUEST_CODE_CHAT:
            	it.setClass(MainActivity.this,KJNewsCenterHomeActivity.class);
				startActivityForNew(it);
            	break;
            case REQUEST_CODE_HOME:
       			it=new Intent(MainActivity.this,HomeActivity.class);
       			startActivityForNew(it);
            	break;
            }
		}
	}
	private static final int MESSAGE_NUM = 2;

	/**
	 * Registers an FTask with the thread-pool manager that posts MESSAGE_NUM to hander each time
	 * it runs.
	 */
	public void CyclicTask_MESSAGE_NUM(){
				FTask task = new FTask() {
					
					@Override
					public void task() {
						hander.sendEmptyMessage(MESSAGE_NUM);
					}
				};
				FThreadPoolManagement.getInstance().RegistrationTimerTask(task, 2000, 1000);
		}
	
		/**
		 * 显示获取金币的popWindow
		 * @param gold
		 */
		public void showPopWindow(int gold) {
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			// Builds a popup covering the content view's current size. It closes itself after 3 s
			// if still showing, and any dismissal starts an update check.
			View contentView = getLayoutInflater().inflate(R.layout.get_gold, null);
			TextView text = (TextView) contentView.findViewById(R.id.gold_text);
			// Html.fromHtml renders the label in colour, followed by the amount.
			text.setText(Html.fromHtml("<font color=\"#FFD306\">金币</font> +"+gold));
			final PopupWindow mPopupWindow = new PopupWindow(contentView,findViewById(android.R.id.content).getWidth(), findViewById(android.R.id.content).getHeight());
			
			contentView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
			}, 3000 );
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					// Clears the wifi-only restriction so the update check runs on any network
					// after the gold popup closes.
					UmengUpdateAgent.setUpdateOnlyWifi(false);
					UmengUpdateAgent.update(MainActivity.this);
				}
			});
			
			mPopupWindow.setAnimationStyle(R.style.AnimationZoom);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.update();
			// A background drawable lets outside touches and the back key dismiss this focusable
			// popup.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.showAtLocation((View) findViewById(android.R.id.content),
					Gravity.BOTTOM, 0, 0);
		}
		/**
		 * 从总站获取金币
		 */
		private void getGold() {
			RequestParams params = new RequestParams();
	        params.put("abaca_module",  "user");
	        params.put("abaca_action",  "api_receive_gift");
	        params.put("type", "set");
	        params.put("app",  "zone");
	        params.put("client", "mobile");
	        // Debug-logs the full request URL with its query string.
	        DebugUtils.debug("get_gold:\n"+AsyncHttpClient.getUrlWithQueryString("http://z.portal.example/index.php",params));
			// Passing this activity as context ties the request to onDestroy's cancelRequests.
			FInterfaceManager.getInstance().client.get(MainActivity.this,Urls.Z_GEXING_COM, params,new AsyncHttpResponseHandler(){

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					try {
						JSONObject json;
						json = new JSONObject(content);
						// Only a code equal to this exact string reads the coin count. Any other
						// code falls back to the update check.
						if(json.getString("code").equals("E0000000")){
							JSONObject data = json.getJSONObject("data");
							int gold = data.getInt("coin");
							// Skips the popup when no gold is given or the activity is finishing,
							// so no window is attached to a screen that is going away. In that
							// case no update check starts either.
							if(gold > 0 && !isFinishing()){
								showPopWindow(gold);
							}
						}else{
							checkUpdate();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (NullPointerException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {

					super.onFailure(error, content);
					error.printStackTrace();
					DebugUtils.debug("get_gold faild:\n"+content);
					// A failed request still checks for an update.
					checkUpdate();
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

			});
		}
	
		/**
		 * Builds a 6-column grid: the title fills row 0, and twelve 2x2 tiles fill rows 1-8 in
		 * three column pairs, added at indices 0..12 in order. The cell size is (width -
		 * 4*margin)/6; on a 720 px display with an 8 px margin it is (720-32)/6 = 114 px.
		 */
		@SuppressLint("NewApi")
		private void initMainUI(){
			
			//获取QQ名称
			String qqname = MobclickAgent.getConfigParams(this, "QQ_NAME");
			TextView QQ_tv = findTextViewById(R.id.main_new_qq_tv);
			QQ_tv.setText(qqname);
			
			Display display = this.getWindowManager().getDefaultDisplay();
			int margin = (int) getResources().getDimension(R.dimen.main_metro_margin_size);
			int cell_width = 0;
			// Uses Display.getSize on newer platforms and the deprecated getWidth otherwise; both
			// give the display width in pixels.
			if (Build.VERSION.SDK_INT >= 12) {
				Point size = new Point();
				display.getSize(size);
				cell_width = (size.x - margin * 4) / 6;
			} else {
				cell_width = (display.getWidth() - margin * 4) / 6;
			}
			//title
			RelativeLayout title = (RelativeLayout) getLayoutInflater().inflate(R.layout.main_metro_0_title, null);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.height = cell_width;
			// The title spans all six cells plus two margins: 6*114 + 16 = 700 px in the example.
			params.width = cell_width * 6 + margin * 2;
			params.columnSpec = GridLayout.spec(0, 6);
			params.rowSpec = GridLayout.spec(0, 1);
			params.topMargin = margin;
			params.rightMargin = margin;
			params.bottomMargin = margin;
			params.leftMargin = margin;
			title.setOnClickListener(this);
			container.addView(title,0,params);
			
			//今日精选
			RelativeLayout today = (RelativeLayout) getLayoutInflater().inflate(R.layout.main_metro_1_today, null);
			// Created in code so the network callback below can load the day's picture into it.
			todayImage = new ImageView(this);
			todayImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			today.addView(todayImage,imageParams);
			params = new GridLayout.LayoutParams();
			params.height = cell_width * 2;
			// Tiles in the first two column pairs are one margin narrower (2*114 - 8 = 220 px)
			// than the right-hand ones (228 px).
			params.width = cell_width * 2 - margin;
			params.columnSpec = GridLayout.spec(0, 2);
			params.rowSpec = GridLayout.spec(1, 2);
			params.topMargin = margin;
			params.rightMargin = margin;
			params.bottomMargin = margin;
			params.leftMargin = margin;
			today.setOnClickListener(this);
			container.addView(today,1,params);
			
			//加载今日精选图片
			GexingClient.getInstance().get(Urls.BASEURL+"v1.1/index.touxiang.php", new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String content) {
					try {
						JSONObject json = new JSONObject(content);
						if(json.has("bigTag")){
							String imageUrl = json.getJSONArray("bigTag").getJSONObject(0).getString("image");
							ImageLoader.getInstance().displayImage(imageUrl, todayImage);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			});
			//分组头像
			RelativeLayout fenzu =  (RelativeLayout) getLayoutInflater().inflate(R.layout.main_metro_11_qqgroup, null);
			params = new GridLayout.LayoutParams();
			params.height = cell_width * 2;
			params.width = cell_width * 2 - margin;
			params.columnSpec = GridLayout.spec(0, 2);
			params.rowSpec = GridLayout.spec(3, 2);
			params.topMargin = margin;
			params.rightMargin = margin;
			params.bottomMargin = margin;
			params.leftMargin = margin;
			fenzu.setOnClickListener(this);
			container.addView(fenzu,2,params);
			
			//美图
			RelativeLayout meitu = (RelativeLayout) getLayoutInflater().inflate(R.layout.main_metro_3_meitu, null);
			params = new GridLayout.LayoutParams();
			params.height = cell_width * 2;
			params.width = cell_width * 2 - margin;
			params.columnSpec = GridLayout.spec(0, 2);
			params.rowSpec = GridLayout.spec(5, 2);
			params.topMargin = margin;
			params.rightMargin = margin;
			params.bottomMargin = margin;
			params.leftMargin = margin;
			meitu.setOnClickListener(this);
			container.addView(meitu,3,params);
			
			//日记
			RelativeLayout riji =  (RelativeLayout) getLayoutInflater().inflate(R.layout.main_metro_8_riji, null);
			params = new GridLayout.LayoutParams();
			params.height = cell_width * 2;
			params.width = cell_width * 2 - margin;
			params.columnSpec = GridLayout.spec(0, 2);
			params.rowSpec = GridLayout.spec(7, 2);
			params.topMargin = margin;
			params.rightMargin = margin;
			params.bottomMargin = margin;
			params.leftMargin = margin;
			riji.setOnClickListener(this);
			container.addView(riji,4,params);
			
			//头像
			RelativeLayout touxiang =  (RelativeLayout) getLayoutInflater().inflate(R.layout.main_metro_5_touxiang, null);
			params = new GridLayout.LayoutParams();
			params.height = cell_width * 2;
			params.width = cell_width * 2 - margin;
			params.columnSpec = GridLayout.spec(2, 2);
			params.rowSpec = GridLayout.spec(1, 2);
			params.topMargin = margin;
			params.rightMargin = margin;
			params.bottomMargin = margin;
			params.leftMargin = margin;
			touxiang.setOnClickListener(this);
			container.addView(touxiang,5,params);
			
			//网名
			RelativeLayout wangming =  (RelativeLayout) getLayoutInflater().inflate(R.layout.main_metro_7_wangming, null);
			params = new GridLayout.LayoutParams();
			params.height = cell_width * 2;
			params.width = cell_width * 2 - margin;
			params.columnSpec = GridLayout.spec(2, 2);
			params.rowSpec = GridLayout.spec(3, 2);
			params.topMargin = margin;
			params.rightMargin = margin;
			params.bottomMargin = margin;
			params.leftMargin = margin;
			wangming.setOnClickListener(this);
			container.addView(wangming,6,params);
			
			//壁纸
			RelativeLayout bizhi =  (RelativeLayout) getLayoutInflater().inflate(R.layout.main_metro_9_bizhi, null);
			params = new GridLayout.LayoutParams();
			params.height = cell_width * 2;
			params.width = cell_width * 2 - margin;
			params.columnSpec = GridLayout.spec(2, 2);
			params.rowSpec = GridLayout.spec(5, 2);
			params.rightMargin = margin;
			params.bottomMargin = margin;
			params.topMargin = margin;
			params.leftMargin = margin;
			bizhi.setOnClickListener(this);
			container.addView(bizhi,7,params);

			//个性圈
			RelativeLayout zone = (RelativeLayout) getLayoutInflater().inflate(R.layout.main_metro_4_zone, null);
			params = new GridLayout.LayoutParams();
			params.height = cell_width * 2;
			params.width = cell_width * 2 - margin;
			params.columnSpec = GridLayout.spec(2, 2);
			params.rowSpec = GridLayout.spec(7, 2);
			params.topMargin = margin;
			params.rightMargin = margin;
			params.bottomMargin = margin;
			params.leftMargin = margin;
			zone.setOnClickListener(this);
			container.addView(zone,8,params);
			
			//签名
			RelativeLayout qianming = (RelativeLayout) getLayoutInflater().inflate(R.layout.main_metro_2_qianming, null);
			params = new GridLayout.LayoutParams();
			params.height = cell_width * 2;
			params.width = cell_width * 2;
			params.columnSpec = GridLayout.spec(4, 2);
			params.rowSpec = GridLayout.spec(1, 2);
			params.topMargin = margin;
			params.rightMargin = margin;
			params.bottomMargin = margin;
			params.leftMargin = margin;
			qianming.setOnClickListener(this);
			container.addView(qianming,9,params);
			
			//皮肤
			RelativeLayout pifu = (RelativeLayout) getLayoutInflater().inflate(R.layout.main_metro_11_pifu, null);
			params = new GridLayout.LayoutParams();
			params.height = cell_width * 2;
			params.width = cell_width * 2;
			params.columnSpec = GridLayout.spec(4, 2);
			params.rowSpec = GridLayout.spec(3, 2);
			params.topMargin = margin;
			params.rightMargin = margin;
			params.bottomMargin = margin;
			params.leftMargin = margin;
			pifu.setOnClickListener(this);
			container.addView(pifu,10,params);
			
			//自拍
			RelativeLayout zipai = (RelativeLayout) getLayoutInflater().inflate(R.layout.main_metro_6_zipai, null);
			params = new GridLayout.LayoutParams();
			params.height = cell_width * 2;
			params.width = cell_width * 2;
			params.columnSpec = GridLayout.spec(4, 2);
			params.rowSpec = GridLayout.spec(5, 2);
			params.topMargin = margin;
			params.rightMargin = margin;
			params.bottomMargin = margin;
			params.leftMargin = margin;
			zipai.setOnClickListener(this);
			container.addView(zipai,11,params);
			
			//用户
			RelativeLayout user = (RelativeLayout) getLayoutInflater().inflate(R.layout.main_metro_10_user, null);
			
			// Created here and kept in a field so onStart can swap its picture for the user's
			// avatar after login or logout.
			userAvatar = new ImageView(this);
			userAvatar.setScaleType(ImageView.ScaleType.FIT_XY);
			userAvatar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			userAvatar.setImageResource(getResources().getColor(android.R.color.transparent));
			
			RelativeLayout.LayoutParams userParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			user.addView(userAvatar,userParams);
			
			params = new GridLayout.LayoutParams();
			params.height = cell_width * 2;
			params.width = cell_width * 2;
			params.columnSpec = GridLayout.spec(4, 2);
			params.rowSpec = GridLayout.spec(7, 2);
			params.topMargin = margin;
			params.rightMargin = margin;
			params.bottomMargin = margin;
			params.leftMargin = margin;
			user.setOnClickListener(this);
			container.addView(user,12,params);
			
		}
		/**
		 * Each tile opens its category screen with a type extra naming the content kind. Clicks
		 * from views not listed fall through without action.
		 */
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.main_metro_rl_meitu:
				Intent it2 = new Intent(this,MeituTagsActivity.class);
				it2.putExtra("type", "shaitu");
				startActivityForNew(it2);
				break;
			case R.id.main_metro_rl_riji:
				Intent it3 = new Intent(this,RijiTagsActivity.class);
				it3.putExtra("type", "riji");
				startActivityForNew(it3);
				break;
			case R.id.main_metro_rl_wangming:
				Intent it4 = new Intent(this,WangmingTagsActivity.class);
				it4.putExtra("type", "wangming");
				startActivityForNew(it4);
				break;
			case R.id.main_metro_rl_bizhi:
				Intent it5 = new Intent(this,BizhiTagsActivity.class);
				it5.putExtra("type", "bizhi");
				startActivityForNew(it5);
				break;
			case R.id.main_metro_rl_qianming:
				Intent it6 = new Intent(this,QianmingTagsActivity.class);
				it6.putExtra("type", "qianming");
				startActivityForNew(it6);
				break;
			case R.id.main_metro_rl_zipai:
				Intent it8 = new Intent(this,ZipaiTagsActivity.class);
				it8.putExtra("type", "zipai");
				startActivityForNew(it8);
				break;
			case R.id.main_metro_rl_pifu:
				Intent it9 = new Intent(this,PifuTagsActivity.class);
				it9.putExtra("type", "qqpifu");
				startActivityForNew(it9);
				break;
			case R.id.main_metro_rl_qqgroup:
				Intent it11 = new Intent(this,QQGroupTagsActivity.class);
				it11.putExtra("type", "fenzu");
				startActivityForNew(it11);
				break;
			case R.id.main_metro_rl_touxiang:
				Intent it7 = new Intent(this,TouxiangTagsActivity.class);
				it7.putExtra("type", "touxiang");
				startActivityForNew(it7);
				break;
			case R.id.main_metro_rl_today:
				//跳转到今日精选
				Intent intent = new Intent(this,TouxiangActivity.class);
				intent.putExtra("method", "dayhot");
				intent.putExtra("type", "touxiang");
				intent.putExtra("typeName", "个性头像");
				intent.putExtra("title", "今日精选");
				startActivityForNew(intent);
							
				break;
			case R.id.main_metro_rl_zone:
				//跳转到个性圈
				int type = MainService.hasUser(1);
				Intent it=null;
				if(type == 0){
					it=new Intent(this,KJNewsCenterHomeActivity.class);
				}else if(type == 1){
					it=new Intent(this,KJIntroduceActivity.class);
				}else if(type == 2){
					it=new Intent(this,LoginActivity.class);
					it.putExtra("fromType", 1);
				}
				// Started for a result so that a successful return lands in onActivityResult under
				// REQUEST_CODE_CHAT and goes on to the news center.
				startActivityForResult(it, REQUEST_CODE_CHAT);
				animationForNew();
				break;
			case R.id.main_metro_rl_user:
				//跳转到用户
				int type2 = MainService.hasUser(2);
				Intent intent2 = null;
				if(type2 == 0){
					intent2 =new Intent(this,HomeActivity.class);
				}else if(type2 == 2){
					intent2=new Intent(this,LoginActivity.class);
					intent2.putExtra("fromType", 2);
				}else if(type2 == 1){
					intent2 =new Intent(this,LoginActivity.class);
				}
				startActivityForResult(intent2, REQUEST_CODE_HOME);
				animationForNew();
				break;
			}
			
		}
}
