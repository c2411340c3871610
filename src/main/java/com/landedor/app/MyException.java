/*
 * Installs a process-wide handler that, on an uncaught throwable from any thread, restarts
 * LogoActivity and then kills the current process. init must run before a crash, because
 * uncaughtException uses mContext without checking it.
 */
package com.landedor.app;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.landedor.ui.LogoActivity;

public class MyException implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "MyException";

	/**
	 * Created eagerly when the class loads, so getInstance always returns this same object.
	 */
	private static MyException INSTANCE = new MyException();

	// 系统默认UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	// context
	private Context mContext;

	/** 保证只有一个MyException实例 */
	private MyException() {
	}

	/** 获取MyException实例 ,单例模式 */
	public static MyException getInstance() {
		return INSTANCE;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		mContext = context;
		// Read before the replacement, so the previous handler is kept in mDefaultHandler.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// 出错后重新打开启动页
		Intent i = new Intent(mContext, LogoActivity.class);
		// With CLEAR_TOP, a LogoActivity already in the task is brought to the top and the
		// activities above it are closed, so no second copy is stacked.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(i);
		// The process ends right after the start request, so the throwable is never passed on to
		// the saved default handler.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private boolean handleException(final Throwable ex) {
		if (ex == null) {
			return true;
		}
		final String msg = ex.getMessage();
		if (msg == null) {
			return false;
		}
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Toast toast = Toast.makeText(mContext, "程序出错，即将退出..." + msg,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				mContext.startActivity(new Intent(mContext, LogoActivity.class));
				Looper.loop();
			};
		}.start();

		return true;
	}
}
