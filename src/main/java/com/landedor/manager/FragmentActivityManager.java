/*
 * Static list of activities that exitClient finishes in the order they were added and then
 * empties, so a second call does nothing.
 */
package com.landedor.manager;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 空间模块的界面，退出时一起关闭
 */
public class FragmentActivityManager {

	private static ArrayList<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void exitClient() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
