/*
 * Builds a settings screen: every clickable row goes to onClick, which opens other screens, shares
 * an invite text, runs an Umeng update check, clears caches, switches push notifications or logs
 * out. The push switch sends a request through FInterfaceManager. Its callbacks post message codes
 * to the handler field, and the handler redraws the state through setNotification, which also
 * saves it in the "config" preferences. Logout runs unbindDevice, then logout, then finishThis.
 * refresh handles task type 52 by comparing a JSON version string with "2.7".
 */
package com.landedor.ui.single;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.app.MyApplication;
import com.landedor.logic.MainService;
import com.landedor.manager.CookieManager;
import com.landedor.manager.FragmentActivityManager;
import com.landedor.model.Task;
import com.landedor.ui.base.BaseActivity;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import gexing.ui.framework.download.FDataDownload;
import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.foundation.callback.FCallback;
import gexing.ui.framework.foundation.prioritylevel.FPriorityLevelEnum;
import gexing.ui.framework.foundation.task.FTask;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;
import gexing.ui.framework.resourcecache.ResourceCacheManager;
import gexing.ui.framework.threadpool.FThreadPoolManagement;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;

public class UserInfoMoreActivity extends BaseActivity {
	private TextView tvNotificationStatus;
	private Button btNotificationSwitch;
	/**
	 * Last confirmed push state. It is overwritten from preferences in onCreate and flipped only
	 * by handler message 0.
	 */
	private boolean isNotificationOn = true;
	/**
	 * Blocks a second switch request while one is pending. Each of the three request callbacks
	 * clears it before posting to the handler.
	 */
	private boolean isRequesting = false;
	private SharedPreferences sp;
	/**
	 * Waiting dialog. It is shown during logout and cancelled by refresh and by handler message 3.
	 */
	private AlertDialog alertDialog;
	private TextView tvUpdateText;
	/**
	 * Drops taps on the update row while a check is in flight. It is cleared at the end of
	 * onUpdateReturned whatever status arrives.
	 */
	private boolean isCheckingUpdate = false;
	/**
	 * Label restored after every update outcome, including unknown statuses.
	 */
	private String oldVersionText;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.userinfomore);

		tvNotificationStatus = findTextViewById(R.id.user_info_more_tv_notification_status);
		btNotificationSwitch = findButtonById(R.id.user_info_more_bt_notification_switch);

		// Only setNotification writes these preferences. The switch state therefore survives
		// restarts and defaults to on when the key is absent.
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		isNotificationOn = sp.getBoolean("isNotificationOn", true);
		// isRequesting is still false here, so setNotification takes an on/off branch and writes
		// the loaded value back.
		setNotification(isNotificationOn);

		tvUpdateText = (TextView) findViewById(R.id.update_text);
		oldVersionText = "[当前版本：2.7]";
		tvUpdateText.setText(oldVersionText);
		this.findViewById(R.id.userinfo_more_back).setOnClickListener(this);
		this.findViewById(R.id.user_info_more_about).setOnClickListener(this);
		this.findViewById(R.id.user_info_more_sm).setOnClickListener(this);
		this.findViewById(R.id.user_info_more_usercomment).setOnClickListener(this);
		this.findViewById(R.id.user_info_more_recommend).setOnClickListener(this);
		this.findViewById(R.id.user_info_more_faq).setOnClickListener(this);
		this.findViewById(R.id.user_info_more_new).setOnClickListener(this);
		this.findViewById(R.id.user_info_more_yingyong).setOnClickListener(this);
		this.findViewById(R.id.user_info_more_zhanghao).setOnClickListener(this);
		this.findViewById(R.id.user_info_more_theme).setOnClickListener(this);
		this.findViewById(R.id.user_info_more_clear).setOnClickListener(this);
		this.findViewById(R.id.user_info_more_bt_notification_switch).setOnClickListener(this);
		// The dialog is built once and cancelled at once so it starts hidden. Later code only
		// shows or cancels this same instance.
		alertDialog = getAlertDialog();
		alertDialog.cancel();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.userinfo_more_back:
				finish();
				animationForOld();
				break;
			case R.id.user_info_more_about:
				Intent abortIntent = new Intent(this, AboutActivity.class);
				startActivity(abortIntent);
				break;
			case R.id.user_info_more_sm:
				Intent smIntent = new Intent(this, ShenmingActivity.class);
				startActivity(smIntent);
				break;
			case R.id.user_info_more_theme:
				Intent themeIntent = new Intent(this, ThemeActivity.class);
				startActivity(themeIntent);
				break;
			case R.id.user_info_more_bt_notification_switch:
				toggleNotification();
				break;
			case R.id.user_info_more_usercomment:
				UMFeedbackService.openUmengFeedbackSDK(this);
				break;
			case R.id.user_info_more_recommend:
				// The plain-text ACTION_SEND goes through a chooser, so any app that accepts text
				// can receive the invite.
				Intent actionsendIntent = new Intent(Intent.ACTION_SEND);
				actionsendIntent.setType("text/plain");
				actionsendIntent.putExtra(
						Intent.EXTRA_TEXT, "我安装了个性网安卓客户端挺不错的，他可以让你随身带着个性网，" +
								"想看就看！邀请你一起来玩吧！" + "http://app.example/android.diannao.php");
				startActivity(Intent.createChooser(actionsendIntent, "选择分享方式"));
				break;
			case R.id.user_info_more_faq:
				Intent faqIntent = new Intent(this,FAQActivity.class);
				startActivity(faqIntent);
				break;
			case R.id.user_info_more_new:
				if (!isCheckingUpdate){
					// The flag is set before update() is called, so a second tap during the check
					// falls through to break.
					isCheckingUpdate = true;
					tvUpdateText.setText("正在检测新版本...    ");
					// With auto popup off, the dialog appears only when the listener calls
					// showUpdateDialog for status 0. With the wifi-only limit off, the check also
					// runs on mobile data.
					UmengUpdateAgent.setUpdateAutoPopup(false);
					UmengUpdateAgent.setUpdateOnlyWifi(false);
					UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
						@Override
						public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
							switch (updateStatus) {
								case 0: // has update
								{
									UmengUpdateAgent.showUpdateDialog(UserInfoMoreActivity.this, updateInfo);
									tvUpdateText.setText(oldVersionText);
								}
								break;
								case 1: // has no update
								{
									Toast.makeText(MyApplication.getInstance(), "已经是最新版本", Toast.LENGTH_SHORT).show();
									tvUpdateText.setText(oldVersionText);
								}
								break;
								case 2: // none wifi
								{
									Toast.makeText(MyApplication.getInstance(), "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
									tvUpdateText.setText(oldVersionText);
								}
								break;
								case 3: // time out
								{
									Toast.makeText(MyApplication.getInstance(), "超时", Toast.LENGTH_SHORT).show();
									tvUpdateText.setText(oldVersionText);
								}
								break;
								default:{
									tvUpdateText.setText(oldVersionText);
								}
								break;
							}
							isCheckingUpdate = false;
						}
					});
					UmengUpdateAgent.update(this);
				}
				break;
			case R.id.user_info_more_clear:
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("提示");
				ab.setMessage("确定清除缓存数据吗?");
				ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// The Handler is created here on the main thread. The callback posts its
						// toast back to it instead of showing it from whatever thread runs the
						// callback.
						final Handler hand = new Handler();
						FTask task = new FTask() {
							@Override
							public void task() {
								ResourceCacheManager.getInstance().deleteAll();
							}
						};
						FCallback call = new FCallback() {
							@Override
							public void call() {
								hand.post(new Runnable() {
									@Override
									public void run() {
										toast("缓存清除成功");
									}
								});
							}
						};
						// deleteAll runs as a lowest-priority pool task. The image loader caches
						// are cleared right after registration without waiting for that task. The
						// success toast comes only from the task's callback.
						FThreadPoolManagement.getInstance().RegistrationTask(task,call,FPriorityLevelEnum.Lowest);
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().clearDiscCache();
					}
				});
				ab.setNegativeButton("取消", null);
				// Consuming BACK means the dialog closes only through its two buttons. The same
				// listener is used on the logout and new-version dialogs.
				ab.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						} else {
							return false;
						}
					}
				});
				ab.create().show();
				break;
			case R.id.user_info_more_zhanghao:
				// Logout is offered only when a user is stored; otherwise a not-logged-in toast is
				// shown.
				if (MainService.user != null) {
					alertCancel();
				} else {
					toast("还没有登录");
				}

				break;
			case R.id.user_info_more_yingyong:
				MainService.alertExit(this);
				break;
			default:
				break;
		}
	}

	/**
	 * Asks for confirmation. On OK it starts the device unbind, shows the waiting dialog and ends
	 * the SSO login. The local cleanup itself happens in logout, reached from unbindDevice.
	 */
	private void alertCancel() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("提示");
		ab.setMessage("确定退出此账户吗?");
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				unbindDevice();
				alertDialog.show();
				GeXingSSOManager.getInstance().sso_exit_currentlogin();
			}
		});
		ab.setNegativeButton("取消", null);
		ab.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		});
		ab.create().show();
	}

	@Override
	public void refresh(final Task task) {
		// Only task type 52, a version reply, is handled; other types are ignored.
		switch (task.getTaskType()) {
			case 52:
				String versionInfo = (String)task.getData();
				// The waiting dialog is closed before parsing, so it goes away whether or not the
				// reply parses.
				alertDialog.cancel();
				JSONObject jo = null;
				try {
					// Expects a JSON object with string keys "version" and "url". A missing key or
					// bad JSON throws and lands in the catch.
					jo = new JSONObject(versionInfo);
					final String version = jo.getString("version");
					final String url = jo.getString("url");
					// This is an exact string match, so "2.7.0" or "2.6" both lead to the update
					// dialog, not only newer versions.
					if (version.equals("2.7")) {
						toast("现在已经是最新版本了哟~");
					}else {
						AlertDialog.Builder ab = new AlertDialog.Builder(this);
						ab.setMessage("检测到新版本是否更新");
						ab.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// The url is opened with ACTION_VIEW, so fetching it is left to
								// whichever app handles the link.
								startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
							}
						});
						ab.setNegativeButton("取消",null);
						ab.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
							        return true;
							    } 
								else {
							        return false;
							    }
		    				}
						});
						ab.create().show();
					}
				} catch (JSONException e) {
					// A parse failure is logged and then reported to the user as already up to
					// date.
					exception(e);
					toast("现在已经是最新版本了哟~");
				}
			break;
			default:
				break;
		}
	}

	/**
	 * 结束本界面
	 */
	private void finishThis() {
		// Closes the client, then finishes every tracked activity except the main one and this
		// one. This one finishes last, with its exit animation.
		FragmentActivityManager.exitClient();
		Set<Integer> keySet = activityManager.getActivityKeySet();
		for (Integer key : keySet) {
			if (MainService.mainActID != key && key != actID) {
				activityManager.getActivity(key).finish();
			}
		}
        finish();
		animationForOld();
	}

	/**
     * 注销设备
     */
    private void unbindDevice() 
    {
    	// With a device id, the unbind request is sent. Timeout, success and error all call
    	// logout, so the local session ends even if the server call fails.
    	if(MainService.deviceID != null)
    	{
	        FInterfaceCallBack unbindTask = new FInterfaceCallBack() 
	        {
	
	            @Override
	            public void RequestTimedOut(long timedOut) throws Exception {
	            	debug("unbind time out");
					logout();
	            }
	
	            @Override
	            public void RequestSuccessful(FDataPacket packet) throws Exception {
	            	debug("unbind success");
	            	logout();
	            }
	
	            @Override
	            public void RequestError(FInterfaceDataError packet) throws Exception {
	            	debug("unbind error");
					debug(packet.getInterfaceDataError());
					debug(packet.HttpData);
					logout();
	            }
	        };
	
	        FInterfaceManager.getInstance().RegistrationInterfaceTasks(
	                FInterfaceEnumerate.UNBIND_DEVICE, unbindTask,
	                new FParameter("device", MainService.deviceID));
    	}
    	else
    	{
    		// no device id (Android 10 on gives none to apps): nothing to unbind
    		logout();
    	}
    }
    
    private void logout()
    {
    	// Clears the download cookies, the stored user, the fan, message and notice counters, and
    	// the news items. It then saves the user state, clears the cookie manager and closes the
    	// activities.
    	FDataDownload.InitCookie();
		MainService.user = null;		
		MainService.newFans = 0;
		MainService.newMessage = 0;
		MainService.newNotice = 0;
		MainService.newsNumItem = null;
		// storeUser runs after user is set to null, so the saved state is the logged-out one.
		MainService.storeUser();
		CookieManager.getInstance().clear();
		finishThis();
    }

    /**
     * 开启关闭推送
     */
    private void toggleNotification()
	{
		// Success posts 0, which flips the state. Timeout and error post 1 to redraw the unchanged
		// state, then 2 carrying the toast text in the "text" bundle key.
		FInterfaceCallBack task = new FInterfaceCallBack() {
			
			@Override
			public void RequestTimedOut(long timedOut) throws Exception {
				debug("switch request time out");
				isRequesting = false;
				handler.sendEmptyMessage(1);
				
				Bundle bundle = new Bundle();
                bundle.putString("text", "网络超时");
                Message msg = handler.obtainMessage(2);
                msg.setData(bundle);
                handler.sendMessage(msg);
			}
			
			@Override
			public void RequestSuccessful(FDataPacket packet) throws Exception {
				debug("switch request success");
				isRequesting = false;
				handler.sendEmptyMessage(0);
			}
			
			@Override
			public void RequestError(FInterfaceDataError error) throws Exception {
				debug("switch request error");
				debug(error.getInterfaceDataError());
				isRequesting = false;
				handler.sendEmptyMessage(1);

				Bundle bundle = new Bundle();
                bundle.putString("text", error.getInterfaceDataError());
                Message msg = handler.obtainMessage(2);
                msg.setData(bundle);
                handler.sendMessage(msg);
			}
		};
		
		// A tap while a request is pending does nothing, because the callback object is built but
		// never registered.
		if(!isRequesting)
		{
			FInterfaceManager.getInstance().RegistrationInterfaceTasks(
					FInterfaceEnumerate.NOTIFICATION_SWITCH, task, new FParameter("allow_push", Integer.toString(isNotificationOn?0:1)));
			// Message 1 sent while isRequesting is true makes setNotification show the pending
			// label until a callback clears the flag.
			isRequesting = true;
			handler.sendEmptyMessage(1);
		}
	}
    
    private void setNotification(final boolean flag)
    {
    	// In the pending branch only the status label changes; the button text and the saved
    	// preference stay as they were.
    	if(isRequesting)
    	{
    		tvNotificationStatus.setText("正在设置...");
    	}else if(flag)
    	{
    		tvNotificationStatus.setText("已开启");
    		btNotificationSwitch.setText("关闭");
    		// The preference is written only in a settled state, so a pending or failed request
    		// never changes the stored value.
    		sp.edit().putBoolean("isNotificationOn", flag).commit();
    	}else
    	{
    		tvNotificationStatus.setText("已关闭");
    		btNotificationSwitch.setText("开启");
    		sp.edit().putBoolean("isNotificationOn", flag).commit();
    	}
    }
    
	/**
	 * Runs on the main thread and routes the callbacks' message codes. 0 means the switch
	 * succeeded, 1 redraws the current state, 2 shows a toast, and 3 closes the waiting dialog and
	 * shows a toast.
	 */
	Handler handler = new Handler(){

        @Override
        public void handleMessage(final Message msg)
        {
            // Text is read only from the "text" key of the message's bundle. Codes 2 and 3 skip
            // the toast when it is absent.
            String text = null;
            Bundle bundle = msg.getData();
            if(bundle != null)
            {
                text = bundle.getString("text");
            }

            switch(msg.what)
            {
                case 2:
                    if(text != null)
                    {
                        toast(text);
                    }
                    break;
                case 3:
                    alertDialog.cancel();
                    if(text != null)
                    {
                        toast(text);
                    }
                    break;
                case 0:
                    // setNotification gets the new value before the field flips. For example, with
                    // the field true it shows the off label and saves false, and then the field
                    // becomes false.
                    setNotification(!isNotificationOn);
                	isNotificationOn = !isNotificationOn ? true:false;
                	break;
                case 1:
                	setNotification(isNotificationOn);
                	break;
            }
        }
    };
}
