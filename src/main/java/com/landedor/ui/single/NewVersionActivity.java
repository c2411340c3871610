/*
 * Checks the server for a newer build and lets the user download and install it. onCreate posts a
 * type-52 Task, and its JSON reply reaches refresh. refresh chooses which of the update, loading
 * and open buttons to show from three things: the version string, a per-version SharedPreferences
 * flag, and the shared MainService.isDownload state. Choosing in-app download picks a directory
 * with enough free space, records the expected APK path, shows a progress notification and starts
 * DownloadTask on a background thread. That thread reports through UIHander. A once-a-second Timer
 * polls MainService.downloadResult through TimerHandler, so the loading button also follows a
 * download started by an earlier instance.
 */
package com.landedor.ui.single;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.landedor.download.DownloadProgressListener;
import com.landedor.download.FileDownloader;
import com.landedor.download.OpenApk;
import com.landedor.logic.MainService;
import com.landedor.model.Task;
import com.landedor.ui.base.BaseActivity;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NewVersionActivity extends BaseActivity {
	
	/**
	 * Read from the "isfn" extra; when true, leaving the screen brings up MainActivity instead of
	 * only finishing.
	 */
	private boolean isFromNotification = false;
	
	private String url;
	private Button updateBt;
	private Button loadingBt;
	private Button openBt;
	private TextView upTv;
	private TextView downTv;
	private ImageButton backIb;
	
	/**
	 * Receives DownloadTask messages on the main thread: 0 when complete, 1 for progress, -1 on
	 * failure.
	 */
	private Handler handler = new UIHander();
	private Handler timerHandler = new TimerHandler();
	private String newVersion;
	private DownloadTask task;
	/**
	 * Total size reported by FileDownloader; used as the divisor when progress is turned into a
	 * percentage.
	 */
	private int fileSize;
	private NotificationManager manager;
	private Notification notif;
	/**
	 * Size from the server JSON, compared directly against the KB figure from getAvailaleSize.
	 */
	private int downloadFileSize;
	private Timer timer;
	private LinearLayout downLl;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.new_version);
		isFromNotification = getIntent().getBooleanExtra("isfn", false);
		upTv = findTextViewById(R.id.new_version_tv_up);
		downTv = findTextViewById(R.id.new_version_tv_down);
		updateBt = findButtonById(R.id.new_version_bt_update);
		loadingBt = findButtonById(R.id.new_version_bt_loading);
		openBt = findButtonById(R.id.new_version_bt_open);
		downLl = findLinearLayoutById(R.id.new_version_ll_down);
		backIb = findImageButtonById(R.id.new_version_ib_back);
		backIb.setOnClickListener(this);
		updateBt.setOnClickListener(this);
		openBt.setOnClickListener(this);
		// The reply is handled in refresh under task type 52, which touches the views bound above.
		new Task(actID, 52,UrlUtils.checkVersion());
		
		this.findButtonById(R.id.new_version_bt_open).setOnClickListener(this);
		this.findButtonById(R.id.new_version_bt_update).setOnClickListener(this);
		this.findImageButtonById(R.id.new_version_ib_back).setOnClickListener(this);
	
	}
	

	@Override
	public void refresh(Task task) {
		switch (task.getTaskType()) {
		case 52:
			String versionInfo = (String) task.getData();
			JSONObject jo;
			try {
				// All three keys are required; if one is missing, a JSONException is thrown and
				// the catch treats it as no update.
				jo = new JSONObject(versionInfo);
				newVersion = jo.getString("version");
				url = jo.getString("url");
				downloadFileSize = jo.getInt("size");
				downLl.setVisibility(View.VISIBLE);
				upTv.setText("当前版本号 2.7版");
				// Any version string other than the literal "2.7", newer or older, counts as an
				// update.
				if(!newVersion.equals("2.7")){
					downTv.setText("检测到新版本");
					SharedPreferences sp = this.getSharedPreferences("newVersion", Context.MODE_PRIVATE);
					// UIHander sets this flag, keyed by the version string, when a download of
					// that version completes, so true goes straight to the open button.
					boolean has = sp.getBoolean(newVersion, false);
					if(has){
						updateBt.setVisibility(View.GONE);
						openBt.setVisibility(View.VISIBLE);
						loadingBt.setVisibility(View.GONE);
					}else{
						// A download is still running from an earlier instance of this screen, so
						// the timer resumes showing its progress.
						if(MainService.isDownload){
							updateBt.setVisibility(View.GONE);
							openBt.setVisibility(View.GONE);
							loadingBt.setVisibility(View.VISIBLE);
							getTimer();
						}else{
							updateBt.setVisibility(View.VISIBLE);
							openBt.setVisibility(View.GONE);
							loadingBt.setVisibility(View.GONE);
						}
					}					
				}else{
					downTv.setText("当前已经是最新版本");
					updateBt.setVisibility(View.GONE);
				}
				

			} catch (JSONException e) {
				exception(e);
				downTv.setText("当前已经是最新版本");
				updateBt.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Each call creates a new Timer and overwrites the field, so only the latest one can be
	 * cancelled. Ticks run on the timer thread, so they pass the state to timerHandler instead of
	 * touching views.
	 */
	private void getTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						Message msg = new Message();
						// 100 is the percentage DownloadTask stores once the received size equals
						// the full size.
						if(MainService.downloadResult == 100){
							msg.what = 0;
						}else{
							msg.what = 1;
						}						
						timerHandler.sendMessage(msg);
					}
				}, 1000, 1000);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_version_ib_back:
			finishThis();
			break;
		case R.id.new_version_bt_update:
			final String path = url;
			new AlertDialog.Builder(this).setItems(new String[]{"在应用内部下载","通过浏览器下载","取消"},new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						File saveDir = null; 
						// The external root is considered only when external storage is mounted;
						// otherwise saveDir stays null and the cache directory is tried.
						if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
							saveDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
							if (!saveDir.exists())
								saveDir.mkdirs();
						}
						debug("内存大小："+getAvailaleSize((new File(Environment.getExternalStorageDirectory().getAbsolutePath()))));
						debug("downloadFileSize："+downloadFileSize);
						// For example, with 5000 KB free and downloadFileSize 8000, the external
						// root is rejected and the cache directory is tried. If that also has less
						// space, a toast appears and no download starts.
						if(saveDir==null||getAvailaleSize(saveDir)<downloadFileSize){
							saveDir = getCacheDir();
							debug("内存大小1："+getAvailaleSize(saveDir));
							debug("downloadFileSize："+downloadFileSize);
							if(getAvailaleSize(saveDir)<downloadFileSize){
								toast("您的手机内存不足。无法完成下载");
								break;
							}
						}	
						// The timer and isDownload are set before the thread starts, because
						// onDownloadSize ignores progress while isDownload is false.
						getTimer();
						MainService.isDownload = true;
						updateBt.setVisibility(View.GONE);
						loadingBt.setVisibility(View.VISIBLE);
						// The progress notification is built once and reused by later downloads in
						// this instance. Both paths post it under tag "gexing", id 0.
						if(notif!=null){
							manager.notify("gexing", 0, notif);
						}else{
							Intent intent = new Intent(NewVersionActivity.this, NewVersionActivity.class);
							PendingIntent pIntent = PendingIntent.getActivity(NewVersionActivity.this, 0, intent, 0);
							manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
							notif = new Notification();
							notif.icon = R.drawable.logo;
							notif.tickerText = "正在下载中...";
							//指定个性化视图
							notif.contentView = new RemoteViews(getPackageName(), R.layout.content_view); 
							//指定个性化视图中的点击意图
							notif.contentIntent = pIntent; 
							manager.notify("gexing", 0, notif);
						}
						SharedPreferences sp = NewVersionActivity.this.getSharedPreferences("newVersion", Context.MODE_PRIVATE);
						// The stored path is saveDir plus the last URL segment. For a url ending
						// in "/app.apk" it is saveDir + "/app.apk". openApk and getOpenIntent read
						// it back under the same version key.
						sp.edit().putString("apkPath-"+newVersion, saveDir.getAbsolutePath()+"/"+url.substring(url.lastIndexOf("/")+1)).commit();
						download(path , saveDir);
						break;
					case 1:
						// Browser download records no path and sets no flag, so the open button
						// never appears for it.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						break;
					default:
						break;
					}
				}
			}).show();
			break;
		case R.id.new_version_bt_open:
			openApk();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same exit behaviour as finishThis, so returning from a notification lands on
			// MainActivity.
			if (isFromNotification) {
				finishThis();
			} else {
				finish();
				animationForOld();
			}
			flag=true;
		} else {
			flag=super.onKeyDown(keyCode, event);
		}

		return flag;
	}


	/**
	 * 获取文件所在分区的可用空间（KB）
	 */
	public long getAvailaleSize(File file) {
		if (file == null) {
			return 0;
		} else {
			StatFs stat = new StatFs(file.getPath());
			long blocSize = stat.getBlockSize();
			long availaBlock = stat.getAvailableBlocks();
			return availaBlock * blocSize / 1024;
		}
	}
	/**
	 * Divides by 1024 at most twice, and integer division drops the remainder. 1536 gives
	 * {"1","KB"}, 3145728 gives {"3","MB"}, and values under 1024 come back with an empty unit.
	 */
	String[]  filesize(long size){
		    long fileSize = size;  
	        String units = "";
	        if(fileSize >= 1024)
	        {
	        	units = "KB";
	        	fileSize /= 1024;
	        	if(fileSize >= 1024){
	        		units = "MB";
		        	fileSize /= 1024;
	        	}
	        }
	        DecimalFormat df = new DecimalFormat();
	        df.setGroupingSize(3);
	        return new String[] {df.format(fileSize),units};
	}
	/**
	 * Acts only when a path was recorded for the current newVersion. If starting the intent
	 * throws, for instance because no activity can handle it, a toast reports it.
	 */
	private void openApk() {
		SharedPreferences sp = this.getSharedPreferences("newVersion", Context.MODE_PRIVATE);
		String path = sp.getString("apkPath-"+newVersion, "");
		debug("APK path:"+path);
		if(StringUtils.isNotBlank(path)){
			Intent openFile = OpenApk.openFile(path);
			try{
				startActivity(openFile);
				animationForNew();
			}catch (Exception e) {
				exception(e);
				toast("安装包未找到");
			}
		}
	}
	
	/**
	 * Builds the same installer intent as openApk, or returns null when no path is stored;
	 * UIHander uses it for the completion notification.
	 */
	private Intent getOpenIntent(){
		SharedPreferences sp = this.getSharedPreferences("newVersion", Context.MODE_PRIVATE);
		String path = sp.getString("apkPath-"+newVersion, "");
		if(StringUtils.isNotBlank(path)){
			Intent openFile = OpenApk.openFile(path);
			return openFile;
		}else{
			return null;
		}
	}
	
	/**
	 * The DownloadTask is kept in a field so its exit method can reach the running FileDownloader.
	 */
	private void download(String path, File saveDir) {
		task = new DownloadTask(path, saveDir);
		new Thread(task).start();
		
	}
	/**
	 * When opened from the notification, it starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP,
	 * which removes activities above an existing instance.
	 */
	private void finishThis(){
		if(isFromNotification){
			Intent it = new Intent();
			it.setClass(this,MainActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			finish();
			animationForOld();
		}else{
			finish();
			animationForOld();
		}
	}
	
	
	/**
	 * 更新界面的handler
	 */
	private final class UIHander extends Handler {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Completion clears the shared flag and drops the progress notification (id 0). It
			// records the per-version flag that refresh checks, then posts a separate notification
			// (id 1) whose tap launches the installer intent.
			case 0:
				MainService.isDownload = false;
				manager.cancel("gexing", 0);
				//下载完成
				SharedPreferences sp = NewVersionActivity.this.getSharedPreferences("newVersion", Context.MODE_PRIVATE);
				sp.edit().putBoolean(newVersion, true).commit();
				updateBt.setVisibility(View.GONE);
				openBt.setVisibility(View.VISIBLE);
				loadingBt.setVisibility(View.GONE);
				
				manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				
				//定义通知栏展现的内容信息
				long when = System.currentTimeMillis();
				Notification notification = new Notification(R.drawable.logo, "已下载完成", when);
				notification.defaults = Notification.DEFAULT_SOUND;
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				
				//定义下拉通知栏时要展现的内容信息
				
				PendingIntent contentIntent = PendingIntent.getActivity(NewVersionActivity.this, 0, getOpenIntent(), 0);
				notification.setLatestEventInfo(NewVersionActivity.this, "点击安装", "点击安装apk", contentIntent);
				
				//用manager的notify方法通知用户生成标题栏消息通知
				manager.notify("gexing", 1, notification);
				break;
			case 1:
				// Depends on notif and manager having been set up in the update click before the
				// thread started.
				int result = msg.getData().getInt("result");
				notif.contentView.setTextViewText(R.id.content_view_tv_text, result + "%");
				notif.contentView.setProgressBar(R.id.content_view_pb, 100, result, false);
				manager.notify("gexing", 0, notif);
				break;
			case -1:
				// On failure the timer is stopped so the loading label stops polling, and the
				// update button comes back for another attempt.
				MainService.isDownload = false;
				timer.cancel();
				manager.cancel("gexing", 0);
				updateBt.setVisibility(View.VISIBLE);
				loadingBt.setVisibility(View.GONE);
				toast("下载失败");
				
				break;
			}
		}
	}

	/**
	 * 下载apk的Runnable接口
	 * 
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
			if (loader != null) {
				loader.exit();
			}
		}

		public void run() {
			try {
				loader = new FileDownloader(getApplicationContext(), path,
						saveDir, 1);
				// The size is read before download starts so the progress callback can divide by
				// it.
				fileSize = loader.getFileSize();
				loader.download(new DownloadProgressListener() {
					public void onDownloadSize(int size) {
						// Progress is forwarded only while the shared download flag is set.
						if(MainService.isDownload){
							Message msg = new Message();
							msg.what = 1;
							debug("下载了多少:"+size+"/"+fileSize);
							// For example, 2,500,000 of 5,000,000 bytes gives 0.5, and the cast
							// truncates 50.0 to 50.
							float num = (float) size/fileSize;
							int result = (int) (num*100);
							debug("result"+result);
							msg.getData().putInt("result", result);	
							// Shared with TimerHandler, which treats 100 as finished.
							MainService.downloadResult=result;
							handler.sendMessage(msg);
						}
					}
				});
				
				// Reached only when download returns without throwing.
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, from creating the downloader or from the transfer, becomes
				// message -1.
				handler.sendMessage(handler.obtainMessage(-1));
			}
		}
	}
	
	/**
	 * Runs on the main thread. Case 0, when downloadResult reaches 100, stops the timer and
	 * switches to the open button; case 1 shows the current percentage on the loading button.
	 */
	private final class TimerHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				timer.cancel();
				updateBt.setVisibility(View.GONE);
				openBt.setVisibility(View.VISIBLE);
				loadingBt.setVisibility(View.GONE);
				break;
			case 1:
				int downloadResult = MainService.downloadResult;
				loadingBt.setText("下载中 "+downloadResult+"%");
				break;

			default:
				break;
			}
		}
		
	}


}
