// Stand-in: the basic-statistics reporting service is not rebuilt; it reports nothing.
package com.landedor.mmonitoring;

import android.content.Context;

/**
 * 基础统计信息
 */
public class MmonitoringManager {

	/**
	 * Created when the class loads, so getInstance needs no lock and always returns this one
	 * object.
	 */
	private static MmonitoringManager instance = new MmonitoringManager();

	private MmonitoringManager() {
	}

	public static MmonitoringManager getInstance() {
		return instance;
	}

	public void InitContext(Context context) {
	}
}
