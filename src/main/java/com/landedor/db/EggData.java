/*
 * Routes egg marks to the shared DBHelper's egg table; saving again is ignored, and getEgg reports
 * whether that exact uid, item and type was stored.
 */
package com.landedor.db;

import android.content.Context;

/**
 * 本机送过鸡蛋的内容（没登录时uid为""）
 */
public class EggData {

	public static void saveEgg(Context context, String uid, String itemId, String type) {
		DBHelper.getInstance(context).save("egg", uid, itemId, type);
	}

	/**
	 * 是否送过鸡蛋
	 */
	public static boolean getEgg(Context context, String uid, String itemId, String type) {
		return DBHelper.getInstance(context).has("egg", uid, itemId, type);
	}
}
