/*
 * Routes flower marks to the shared DBHelper's flower table; saving again is ignored, and
 * getFlower reports whether that exact uid, item and type was stored.
 */
package com.landedor.db;

import android.content.Context;

/**
 * 本机送过鲜花的内容（没登录时uid为""）
 */
public class FlowerData {

	public static void saveFlower(Context context, String uid, String itemId, String type) {
		DBHelper.getInstance(context).save("flower", uid, itemId, type);
	}

	/**
	 * 是否送过鲜花
	 */
	public static boolean getFlower(Context context, String uid, String itemId, String type) {
		return DBHelper.getInstance(context).has("flower", uid, itemId, type);
	}
}
