/*
 * Shows a waterfall image list built with ZipaiAdapter, opening ZipaiFinalActivity for a tapped
 * image through WaterFallActivity and preparing an interstitial ad once the base setup is done.
 * The write button opens WriteZipaiActivity with actID, type and typeName for a signed-in user, or
 * LoginActivity under request code 7 otherwise.
 */
package com.landedor.ui.channel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.landedor.app.GexingAD;
import com.landedor.config.Configs;
import com.landedor.logic.MainService;
import com.landedor.model.Task;
import com.landedor.ui.adapter.item.ZipaiAdapter;
import com.landedor.ui.itemfinal.ZipaiFinalActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.write.WriteZipaiActivity;
import com.landedor.zipai.ui.R;

public class ZipaiActivity extends WaterFallActivity {
	
	@SuppressWarnings("rawtypes")
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState, ZipaiFinalActivity.class);
		GexingAD.initInterstitialAD(this);
	}
	
	@Override
	@SuppressWarnings("rawtypes")
	public void refresh(Task task){
		super.refresh(task);
		// Type 0 fills the list from the task's data with the ZIPAI store key; type 1 appends the
		// next page; other types get only super.refresh.
		switch (task.getTaskType()) {
		case 0:
			getList(task, Configs.ZIPAI_LIST_STORE,ZipaiAdapter.class);
			break;
		case 1:
			getListMore(task);
			break;
			
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.title_ib_write:
			if (MainService.user != null) {
				Intent intent = new Intent(this, WriteZipaiActivity.class);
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
