/*
 * Asks the activity the app currently has in front to show its night-mode prompt when this
 * broadcast arrives. If no activity is registered under MainService.currentAct, the broadcast is
 * ignored.
 */
package com.landedor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landedor.logic.MainService;
import com.landedor.manager.ActivityManager;
import com.landedor.ui.base.BaseActivity;

/**
 * 20点的夜间模式提醒：请当前界面弹出夜间模式提示
 */
public class NightModeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		BaseActivity act = ActivityManager.getInstance().getActivity(
				MainService.currentAct);
		if (act != null) {
			act.alertNightMode();
		}
	}
}
