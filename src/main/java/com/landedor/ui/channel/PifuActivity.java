/*
 * Shows a waterfall image list built with PifuAdapter whose tapped items open PifuFinalActivity
 * through WaterFallActivity, and sends the title-bar write button to WritePifuActivity or, with no
 * signed-in user, to LoginActivity.
 */
package com.landedor.ui.channel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.landedor.app.GexingAD;
import com.landedor.config.Configs;
import com.landedor.logic.MainService;
import com.landedor.model.Task;
import com.landedor.ui.adapter.item.PifuAdapter;
import com.landedor.ui.itemfinal.PifuFinalActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.write.WritePifuActivity;
import com.landedor.zipai.ui.R;

public class PifuActivity extends WaterFallActivity {
	
	@SuppressWarnings("rawtypes")
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState, PifuFinalActivity.class);
		// Runs after super.onCreate, so the base list setup is already done when the interstitial
		// ad is prepared for this activity.
		GexingAD.initInterstitialAD(this);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void refresh(Task task){
		super.refresh(task);
		switch (task.getTaskType()) {
		case 0:
			getList(task, Configs.PIFU_LIST_STORE,PifuAdapter.class);
			break;
		case 1:
			getListMore(task);
			break;
			
		}
	}

	@Override
	public void onClick(View v) {
		// The base class runs first, so taps on image slots open the detail screen before the
		// write-button check here.
		super.onClick(v);
		switch(v.getId()){
		case R.id.title_ib_write:
			if (MainService.user != null) {
				Intent intent = new Intent(this, WritePifuActivity.class);
				intent.putExtra("actID", actID);
				intent.putExtra("type", type);
				intent.putExtra("typeName", typeName);
				startActivityForResult(intent, 5);
				animationForNew();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, 7);
				animationForNew();
			}
			break;
		}
	}

}
