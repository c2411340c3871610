/*
 * Runs the app's background work and holds process-wide state in static fields that other classes
 * read and write. onCreate starts a worker thread whose run loop takes the first queued Task from
 * TaskManager about once a second and sends it through GexingClient as a GET or a POST. The
 * response, or a built-in error JSON, is parsed into the task by Gexing.getRequest and passed to
 * the handler, which calls refresh on the task's activity on the main thread. onCreate also
 * restores the saved user, starts an SSO auto-login, and registers two timer tasks: one polls
 * message counts and broadcasts them, the other reloads GPS timing settings. Static helpers
 * serialize objects under fileDir and show the network-error and exit dialogs.
 */
package com.landedor.logic;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.landedor.app.GexingClient;
import com.landedor.config.Configs;
import com.landedor.kj.model.NewsCountItem;
import com.landedor.kj.model.PullNewsItem;
import com.landedor.kj.model.UserSingleItem;
import com.landedor.manager.ActivityManager;
import com.landedor.manager.FragmentActivityManager;
import com.landedor.manager.TaskManager;
import com.landedor.mmonitoring.MmonitoringManager;
import com.landedor.model.Task;
import com.landedor.model.User;
import com.landedor.utils.DebugUtils;
import com.landedor.utils.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.foundation.prioritylevel.FPriorityLevelEnum;
import gexing.ui.framework.foundation.task.FTask;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;
import gexing.ui.framework.resourcecache.ResourceCacheManager;
import gexing.ui.framework.threadpool.FThreadPoolManagement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.sso.gexing.GeXingSSO_UserObject;

/**
 * Runnable supplies the worker loop in run(), which onCreate starts on its own thread.
 */
public class MainService extends Service implements Runnable {
	/**
	 * Set true in onCreate and false in onDestroy.
	 */
	public static boolean serviceState=false;							//服务状态
	public static String deviceID;									//设备号
	public static int sdk_version;										//设备sdk
	public static boolean isNightMode=false;							//夜间模式
	public static boolean nightThemeIsDownload = false;
	public static int newMessage = 0;									//消息中心-站内信的数量
	public static int newFans = 0;										//消息中心-新粉丝的数量
	public static int newNotice = 0;									//消息中心-个性留言的数量
	
	public static int screenWidth=0;								//屏幕宽度，像素数
	public static int screenHight=0;								//屏幕高度，像素数
	public static float density;									//屏幕密度
	
	public static int currentAct=0;									//当前显示的Activity的id
	public static int mainActID=0;									//主界面Activity的id
	
	public static String fileDir = null;									//文件存储的主路径
	public static String cacheDir = null;									//缓存路径	
	public static boolean hasFlash=false;									//手机是否有照相功能 
	
	/**
	 * Filled by autoLogin from the file that storeUser writes; hasUser treats a null user or an id
	 * of 0 or below as logged out.
	 */
	public static User user=null;									//当前登陆用户
	public static UserSingleItem useritem=null;												//当前登陆用户的单人接口数据模型
	
	/**
	 * Stays null until the first successful count poll, which stores the server item as is; later
	 * polls merge into this same object.
	 */
	public static NewsCountItem newsNumItem=null;					//消息数量提示实体
	
	public static boolean isDownload;								//是否是更新进去，如果是更新进去的，在退出程序时注销通知	
	
	public static int themeDownloadResult = 0;						//主题下载标志
	public static int downloadResult = 0;		//下载标志
	public static boolean firstLoad = false;	//是否第一次加载
	public static int downThemeId = 0;			//下载启动器ID
	
	public static Context layoutContext;								//指向主Activity，加载布局的时候用

	private Gexing gexingManager;									//网络请求服务
	
	private TaskManager taskManager;										//任务管理器
	private ActivityManager activityManager;
	
	public static String manufacturer;		//设备制造商
	public static String model;				//设备型号
	public static String release;			//系统版本
	
	/**
	 * Both GPS values are overwritten by getGpsOnlineConfigs, which falls back to 30 minutes and
	 * 30 seconds when no online value is set, not to these initial values.
	 */
	public static long gps_send_time=30*60*1000;	//发送GPS数据时间间隔，默认半小时
	public static long gps_interval_time=3*60*1000;	//GPS定位间隔时间，默认3分钟
	
	/**
	 * Read once per pass of run(), so the worker stops within about a second of onDestroy clearing
	 * it.
	 */
	private boolean isrun;							//循环控制变量
	private SharedPreferences sp;				//共享参数，方便用户进来直接登录
	
	/**
	 * Reads the User serialized by storeUser from fileDir/USERSTORE; a missing file, a failed read
	 * or a failed cast is logged and gives null.
	 */
	public static User restoreUser(){
		User user=null;
		try {
			FileInputStream fis = new FileInputStream(fileDir+"/"+ Configs.USERSTORE);
	        ObjectInputStream ois = new ObjectInputStream(fis);
	        user = (User) ois.readObject();
		} catch (Exception e) {
			DebugUtils.exception(e);
		}
		return user;
	}
	
	/**
	 * 判断是否用户已经存在
	 * @return
	 */
	public static boolean hasUser(){
		if(user==null || user.getId()<=0){
			return false;
		}
		return true;
	}
	
	/***
	 * 判断登录状态，0--登录，1--未登录，2--登录失败- -密码错误
	 * @return
	 */
	public static int hasUser(int fromType){
		// Returns 0 when a user with id above 0 exists and the SSO manager holds a current user
		// whose verify string is non-empty, 1 when there is no such user, and 2 when the user
		// exists but the verify string is null or empty.
		int result=0;
		if(user==null || user.getId()<=0){
			result=1;
		}else{
			String us=null;
			if(GeXingSSOManager.getInstance().getCurrentUserObj()!=null){
				us=GeXingSSOManager.getInstance().getCurrentUserObj().getUserVerify();
			}
			if(us==null||"".equals(us)){
				result=2;
			}
		}
		
		return result;
	}
	
	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate(){
		super.onCreate();
		taskManager=TaskManager.getInstance();
		activityManager=ActivityManager.getInstance();
		gexingManager=new Gexing();
		// Set before the thread starts so the first check in run() does not end the loop at once.
		isrun=true;
		serviceState = true;
		sp=PreferenceManager.getDefaultSharedPreferences(this);
		//资源缓存机制-传入上下文
		ResourceCacheManager.CreateResourceCacheManager(this);
		//注册-基础统计信息-传入上下文
		MmonitoringManager.getInstance().InitContext(this);
		Thread t=new Thread(this);
		t.start();
		// autoLogin reads the user file synchronously here; only the SSO call that follows it runs
		// asynchronously.
		autoLogin();
		
		CyclicTask_MESSAGE_CENTER_NEW_MESSAGE();
		CyclicTask_GPS_SEND_MSG();
	}
	
	/**
	 * 消息中心新的消息数目
	 */
	public void CyclicTask_MESSAGE_CENTER_NEW_MESSAGE(){
		FTask task=new FTask() {
			@Override
			public void task() {
				FInterfaceCallBack call=new FInterfaceCallBack() {
					
					@Override
					public void RequestTimedOut(long arg0) {
						
					}
					
					@Override
					public void RequestSuccessful(FDataPacket arg0) {
						// An empty body or one that does not parse to a PullNewsItem is dropped
						// without a broadcast.
						if(arg0.getJsonData().equals("")
								||JSON.parseObject(arg0.getJsonData(), PullNewsItem.class)==null){
						}else{
							Intent i=null;
							PullNewsItem newscenterNum=JSON.parseObject(arg0.getJsonData(), PullNewsItem.class);
							if(newscenterNum!=null&&newscenterNum.getCount()!=null){
								NewsCountItem item=newscenterNum.getCount();
								// First result: total adds fans, leaveword, new_allmood,
								// new_joinmood and notice; the item is stored, broadcast, and the
								// rest is skipped.
								if(newsNumItem==null){
									int total=item.getFans()+item.getLeaveword()+item.getNew_allmood()+item.getNew_joinmood()+item.getNotice();
									item.setTotal(total);
									newsNumItem=item;
									i = new Intent("com.landedor.action.notice");
									i.putExtra("notice_item", newsNumItem);
									sendNoticeBroadcast(i);
									return;
								}
								// For each of the four counts, a stored value of 0 or more is
								// replaced by the server value, while a negative stored value is
								// raised by one and the server value is ignored; e.g. stored fans
								// -2 becomes -1, stored 3 with server 5 becomes 5.
								if(newsNumItem.getFans()>=0){
									newsNumItem.setFans(item.getFans());
								}else{
									newsNumItem.setFans(newsNumItem.getFans()+1);
								}
								if(newsNumItem.getLeaveword()>=0){
									newsNumItem.setLeaveword(item.getLeaveword());
								}else{
									newsNumItem.setLeaveword(newsNumItem.getLeaveword()+1);
								}
								if(newsNumItem.getNew_allmood()>=0){
									newsNumItem.setNew_allmood(item.getNew_allmood());
								}else{
									newsNumItem.setNew_allmood(newsNumItem.getNew_allmood()+1);
								}
								if(newsNumItem.getNew_joinmood()>=0){
									newsNumItem.setNew_joinmood(item.getNew_joinmood());
								}else{
									newsNumItem.setNew_joinmood(newsNumItem.getNew_joinmood()+1);
								}
								
								// The new total uses the server counts with negatives clamped to
								// 0, plus notice unclamped; e.g. fans 2, leaveword -1, allmood 0,
								// joinmood 1, notice 3 gives 6.
								int fans=item.getFans()>0?item.getFans():0;
								int leaveword=item.getLeaveword()>0?item.getLeaveword():0;
								int allmood=item.getNew_allmood()>0?item.getNew_allmood():0;
								int joinmood=item.getNew_joinmood()>0?item.getNew_joinmood():0;
								
								int tot=fans+leaveword+allmood+joinmood+item.getNotice();
								newsNumItem.setNotice(item.getNotice());
								newsNumItem.setMood(item.getMood());
								newsNumItem.setComment(item.getComment());
								newsNumItem.setTotal(tot);
								// Receivers must listen for action com.landedor.action.notice and
								// read the item from extra notice_item.
								i = new Intent("com.landedor.action.notice");
								i.putExtra("notice_item", newsNumItem);
								sendNoticeBroadcast(i);
							}
						}
					}
					
					@Override
					public void RequestError(FInterfaceDataError arg0) {
					}
				};
				// With no user or an id of 0 the timer still fires but no request is registered.
				if(user!=null&&user.getId()!=0){
					FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.PULL_NEWS_COUNT, call, FPriorityLevelEnum.Low, new FParameter("uid", ""+user.getId()));
				}
			}
		};
		// Registered with 20 000 and 10 000 milliseconds as its timing arguments.
		FThreadPoolManagement.getInstance().RegistrationTimerTask(task, 20 * 1000, 10 * 1000);
	}
	/**
	 * 发送GPS定位信息
	 */
	public void CyclicTask_GPS_SEND_MSG(){
		FTask task=new FTask() {
			
			@Override
			public void task() {
				getGpsOnlineConfigs();
				// Message 2 reaches the handler, whose case 2 does nothing.
				MainService.this.handler.sendEmptyMessage(2);
			}
		};
		// The period is whatever gps_interval_time holds at registration; later changes by
		// getGpsOnlineConfigs do not re-register the timer.
		FThreadPoolManagement.getInstance().RegistrationTimerTask(task,1*1000, gps_interval_time);
	}
	
	
	private void getGpsOnlineConfigs() {
		// Reads online parameters through MobclickAgent using the static layoutContext; empty or
		// null values keep the defaults set just below.
		String interval= MobclickAgent.getConfigParams(layoutContext, "GPS_Interval_Time");
		String sendTime= MobclickAgent.getConfigParams(layoutContext, "GPS_Send_Time");
		gps_interval_time=30*1000;
		if(interval!=null && !"".equals(interval)){
			gps_interval_time=Long.parseLong(interval);
		}
		gps_send_time=30*60*1000;
		if(sendTime!=null && !"".equals(sendTime)){
			gps_send_time=Long.parseLong(sendTime);
		}
	}
	
	@Override
	public void run() {
		// Loads the GPS settings once before the task loop begins.
		getGpsOnlineConfigs();
		while(isrun){
			// Locking the task array keeps the size check and getTask(0) consistent; the task
			// stays queued until the response handler's onStart removes it.
			synchronized(taskManager.getTaskArray()){
				if(taskManager.getSize()>0){
					doTask(taskManager.getTask(0));
				}
			}
			try {
				// One pass per second, so at most one task starts per second.
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Created with the service object, so its messages are handled on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){							//主线程
			case 1:
				// Case 1 carries a task already filled by getRequest; if the activity with the
				// task's id is missing or refresh throws, the exception is only logged.
				Task task=(Task)msg.obj;
				try {
					activityManager.getActivity(task.getActID()).refresh(task);
				} catch (Exception e) {
					DebugUtils.exception(e);
				}
				break;
			case 2:
				break;
			}
		}
	};
	/**
	 * Task中的公共部分，正式接口
	 * @param task
	 */
	public void doTask(final Task task){
		// 这几类任务用post提交，其余用get
		final boolean isPost=task.getTaskType()==10 || task.getTaskType()==115
				|| task.getTaskType()==19 || task.getTaskType()==35
				|| task.getTaskType()==46;
		AsyncHttpResponseHandler responseHandler=new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Removing the task when the request starts is what keeps run() from taking it
				// again.
				taskManager.removeTask(task);
			}

			@Override
			public void onFinish() {
				super.onFinish();

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				if(isPost){
					super.onSuccess(statusCode, content);
				}
				// Only status 200 passes the server body to getRequest; any other status gets a
				// built-in error JSON instead, so the activity is refreshed either way.
				if(statusCode==200){
					if(isPost){
						DebugUtils.debug("gexingtask result:\n"+content);
					}
					Message msg=handler.obtainMessage();
					msg.what=1;
					gexingManager.getRequest(content, task);
					msg.obj=task; 
					handler.sendMessage(msg);
				}else{
					// The error JSON is a one-element array when the task carries a bitmap and a
					// bare object otherwise.
					if(task.getBitmap()!=null){
						Message msg=handler.obtainMessage();
						msg.what=1;
						content="[{\"result\":\"error\", \"message\":\"请求失败\"}]";
						gexingManager.getRequest(content, task);
						msg.obj=task;
						handler.sendMessage(msg);
					}else{
						Message msg=handler.obtainMessage();
						msg.what=1;
						content="{\"result\":\"error\", \"message\":\"请求失败\"}";
						gexingManager.getRequest(content, task);
						msg.obj=task;
						handler.sendMessage(msg);
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error,content);
				DebugUtils.debug("gexingtask faild:"+content);
				error.printStackTrace();
				
				if(task.getBitmap()!=null){
					Message msg=handler.obtainMessage();
					msg.what=1;
					content="[{\"result\":\"error\", \"message\":\"请求失败\"}]";
					gexingManager.getRequest(content, task);
					msg.obj=task;
					handler.sendMessage(msg);
				}else{
					Message msg=handler.obtainMessage();
					msg.what=1;
					content="{\"result\":\"error\", \"message\":\"请求失败\"}";
					gexingManager.getRequest(content, task);
					msg.obj=task;
					handler.sendMessage(msg);
				}
			}
		};
		if(isPost){
			DebugUtils.debug("gexingtask use post");
			RequestParams params=null;
			if(task.getParams()==null){
				// Params are read back from the task, so entries added below go into the same
				// object.
				params=new RequestParams();
			}else{
				params=task.getParams();
			}
			
			// Type 10 needs a bitmap: it is compressed to PNG at quality 100 in memory and
			// attached as the upfile stream.
			if(task.getTaskType()==10){
				ByteArrayOutputStream out=new ByteArrayOutputStream();
				task.getBitmap().compress(Bitmap.CompressFormat.PNG, 100,out);
				byte[] byt =out.toByteArray();
				params.put("upfile", new ByteArrayInputStream(byt));
			}
			Header[] hs={new BasicHeader("Connection","Close")}; 
			// The task's activity is passed to the client along with the URL, params and handler.
			GexingClient.getInstance().post(activityManager.getActivity(task.getActID()),task.getUrl(), params,responseHandler);
		}else{
			DebugUtils.debug("gexingtask use get");
			RequestParams params=null;
			if(task.getParams()==null){
				params=new RequestParams();
			}else{
				params=task.getParams();
			}
			GexingClient.getInstance().get(activityManager.getActivity(task.getActID()),task.getUrl(), params, responseHandler);
		}
		
	
		// The logged URL includes the query string only when the task has params.
		if(task.getParams()==null){
			DebugUtils.debug("new gexingtask:\n"+task.getUrl());
		}else{
			DebugUtils.debug("new gexingtask:\n"+AsyncHttpClient.getUrlWithQueryString(task.getUrl(), task.getParams()));
		}
	}

	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugUtils.debug("mainservice onDestroy");
		
		// Clearing isrun ends the worker loop; every activity registered in ActivityManager is
		// then finished.
		isrun=false;
		serviceState = false;
		ActivityManager activityManager = ActivityManager.getInstance();
		Set<Integer> keys=activityManager.getActivityKeySet();
		for(Integer key:keys){
			activityManager.getActivity(key).finish();
		}
		FragmentActivityManager.exitClient();
	}
	
	/**
	 * 断网提示对话框+提供网络设置
	 */
	public static void alertNetError(final Context context){
		// Network-error dialog: the back key is consumed, so the user must pick either the
		// settings screen or exit.
		AlertDialog.Builder ab=new AlertDialog.Builder(context);
		ab.setTitle("网络连接设置");
		ab.setMessage("现在没有可用网络，请设置网络或退出程序");
		ab.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Intent it = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				context.startActivity(it);
			}
		});
		ab.setNegativeButton("退出程序", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Exit stops this service, finishes each registered activity and then kills the
				// process.
				Intent it=new Intent(context,MainService.class);
				context.stopService(it);
				ActivityManager activityManager = ActivityManager.getInstance();
				Set<Integer> keys=activityManager.getActivityKeySet();
				for(Integer key:keys){
					activityManager.getActivity(key).finish();
				}
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		
		ab.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event){
				if(keyCode==KeyEvent.KEYCODE_BACK){
					return true;
				}else{
					return false;
				}
			}
		});
		
		ab.create().show();
	}
	
	/**
	 * 退出确认对话框
	 * 
	 */
	public static void alertExit(final Context context){
		// Exit confirmation: the positive button leaves the client without stopping the service or
		// killing the process; the negative button only closes the dialog.
		AlertDialog.Builder ab=new AlertDialog.Builder(context);
		@SuppressWarnings("unused")
		AlertDialog.Builder abTmp=new AlertDialog.Builder(context);
		ab.setTitle("提示");
		ab.setMessage("确定退出个性自拍吗?");
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
						
				//退出客户端
				if(isDownload){//注销下载通知
					NotificationManager manager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					manager.cancel("gexing", 0);
				}
				FragmentActivityManager.exitClient();
				ActivityManager activityManager = ActivityManager.getInstance();
				Set<Integer> keys=activityManager.getActivityKeySet();
				for(Integer key:keys){
					activityManager.getActivity(key).finish();
				}
			}
		});
		ab.setNegativeButton("取消", null);
		ab.setOnKeyListener(new DialogInterface.OnKeyListener(){
			
			@Override
			public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event){
				if(keyCode==KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
			}
		});
		ab.create().show();
	}
	
	/**
	 * 通知所有未读新消息的数量，包括公告通知
	 * @return
	 */
	public static int getNewTotal()
	{
		
		int count=0;
		return count;
	}
	
	
	/**
	 * Serializes the static user to fileDir/USERSTORE, replacing any earlier file; errors are
	 * logged and not rethrown.
	 */
	public static void storeUser(){
		try {
			FileOutputStream fos = new FileOutputStream(fileDir+"/"+Configs.USERSTORE);
		    ObjectOutputStream oos = new ObjectOutputStream(fos);
		    oos.writeObject(user);
	        oos.flush();
	        oos.close();
	        fos.flush();
	        fos.close();
		} catch (Exception e) {
			DebugUtils.exception(e);
		}
		
	}
	
	/**
	 * Same write as storeUser for any object under fileDir with the given file name.
	 */
	public static void storeObj(String name,Object obj){
		try {
			FileOutputStream fos = new FileOutputStream(fileDir+"/"+name);
		    ObjectOutputStream oos = new ObjectOutputStream(fos);
		    oos.writeObject(obj);
	        oos.flush();
	        oos.close();
	        fos.flush();
	        fos.close();
		} catch (Exception e) {
			DebugUtils.exception(e);
		}
		
	}
	
	/**
	 * Returns null on any read error, so callers cannot tell a missing file from a stored null.
	 */
	public static Object restoreObj(String name){
		Object obj;
		try {
			FileInputStream fis = new FileInputStream(fileDir+"/"+name);
			ObjectInputStream ois = new ObjectInputStream(fis);
			obj=ois.readObject();
		} catch (Exception e) {
			DebugUtils.exception(e);
			obj = null;
		}
		return obj;
	}
	
	/**
	 * 自动登录
	 */
	public void autoLogin(){
		//判断用户是否登录，如果未登录自动登录
		User user=restoreUser();
		// A restored user with id above 0 becomes the static user at once, before the SSO reply
		// arrives.
		if(user!=null && user.getId()>0){
			MainService.user=user;
			
			SharedPreferences sharePf=getSharedPreferences("user",Context.MODE_PRIVATE);
			String name=sharePf.getString("username", "");
			String pwd=sharePf.getString("password", "");
			
				// Only an ok reply with a non-blank uid changes anything: it sets the new verify
				// on the static user and writes the user to disk; error replies, timeouts and
				// parse errors leave the restored user as it is.
				GeXingSSOManager.getInstance().aoto_sso_login(new GeXingSSOManager.Callback() {
					
					@Override
					public void RequestTimedOut() throws Exception {
						
					}
					
					@Override
					public void RequestSuccessful(String success,GeXingSSO_UserObject userObj) throws Exception {
						try {
							JSONObject jsonObject = null;
							jsonObject = new JSONObject(success);
							String result = jsonObject.getString("result");
							if("error".equals(result)) {
								String message = jsonObject.getString("message");	
							}else if("ok".equals(result)){
								String strUid = jsonObject.getString("uid");
								String verify = jsonObject.getString("verify");			
								if(StringUtils.isNotBlank(strUid)){
									MainService.user.setVerify(verify);
									MainService.storeUser();
								}
							}
						}catch (Exception e) {
							
						}
						
					}
					
					@Override
					public void RequestError(String arg0) throws Exception {
		
					}
				});
		}else{
			// No usable stored user clears any static user.
			MainService.user=null;
		}
	}	
	
	
	/**
	 * Sends the count broadcast through this service's Context.
	 */
	private void sendNoticeBroadcast(Intent intent) {
		sendBroadcast(intent);
	}
}
