/*
 * Thin wrappers over android.util.Log, using one shared tag unless a tag is given.
 */
package com.landedor.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class DebugUtils {

	private static final String TAG = "debug";

	public static void debug(String msg) {
		// String.valueOf turns a null message into the text null before logging.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void exception(Exception e) {
		// Passing e as the throwable also writes its stack trace to the log.
		Log.e(TAG, String.valueOf(e), e);
	}

	/**
	 * 记下对象是否为null
	 */
	public static void isNull(String name, Object obj) {
		Log.d(TAG, name + (obj == null ? " is null" : " is not null"));
	}
}
