/*
 * Singleton map passing objects between screens by integer key. add overwrites whatever was under
 * the same key, get returns null for an unknown key, and nothing here removes entries.
 */
package com.landedor.manager;

import java.util.HashMap;

/**
 * 界面之间传递对象，键为actID
 */
public class SendObjManager {

	private static SendObjManager instance;

	private HashMap<Integer, Object> objs = new HashMap<Integer, Object>();

	private SendObjManager() {
	}

	public static synchronized SendObjManager getInstance() {
		if (instance == null) {
			instance = new SendObjManager();
		}
		return instance;
	}

	public void add(int key, Object obj) {
		objs.put(key, obj);
	}

	public Object get(int key) {
		return objs.get(key);
	}
}
