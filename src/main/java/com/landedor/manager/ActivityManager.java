/*
 * Keeps a process-wide registry of open BaseActivity objects keyed by actID, behind a lazily
 * created singleton. count only ever grows: removeActivity drops the map entry but leaves count
 * alone, and getSize returns count, not the map size.
 */
package com.landedor.manager;

import com.landedor.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 打开着的界面，按actID保存
 */
public class ActivityManager {

	private static ActivityManager instance;

	private HashMap<Integer, BaseActivity> activities = new HashMap<Integer, BaseActivity>();
	// 已登记的界面数，新界面的actID；关闭的界面不减，以免两个界面同号
	private int count;

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public int getSize() {
		return count;
	}

	public void addActivity(BaseActivity activity) {
		// A second activity with an actID already present replaces the first in the map, while
		// count still goes up.
		activities.put(activity.getActID(), activity);
		count++;
	}

	public void removeActivity(BaseActivity activity) {
		activities.remove(activity.getActID());
	}

	public BaseActivity getActivity(int actID) {
		return activities.get(actID);
	}

	/**
	 * 副本，遍历时可以关闭界面
	 */
	public Set<Integer> getActivityKeySet() {
		return new HashSet<Integer>(activities.keySet());
	}
}
