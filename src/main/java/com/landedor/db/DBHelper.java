/*
 * Keeps two SQLite tables of identical shape, flower and egg, in local.db, and both EggData and
 * FlowerData reach them through getInstance. The composite primary key makes each uid, item and
 * type triple appear at most once per table.
 */
package com.landedor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本机数据库：送过鲜花(flower)和鸡蛋(egg)的内容，按用户id、内容id和类型记录
 */
class DBHelper extends SQLiteOpenHelper {

	private static DBHelper instance;
	private Context context;

	private DBHelper(Context context) {
		super(context, "local.db", null, 1);
		this.context = context;
	}

	/**
	 * 每个Application一个
	 */
	static synchronized DBHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Keyed on the application context: calling with any Activity of the same app reuses the
		// helper, and only a different Application object rebuilds it.
		if (instance == null || instance.context != app) {
			instance = new DBHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table flower (uid text, item_id text, type text, primary key (uid, item_id, type))");
		db.execSQL("create table egg (uid text, item_id text, type text, primary key (uid, item_id, type))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * table为flower或egg
	 */
	synchronized void save(String table, String uid, String itemId, String type) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("item_id", itemId);
		values.put("type", type);
		// CONFLICT_IGNORE turns a repeat save into a no-op: saving uid "7", item "12", type "a"
		// twice leaves one row and raises no error.
		getWritableDatabase().insertWithOnConflict(table, null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
	}

	synchronized boolean has(String table, String uid, String itemId, String type) {
		Cursor c = getReadableDatabase().query(table, null,
				"uid = ? and item_id = ? and type = ?",
				new String[] { uid, itemId, type }, null, null, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}
}
