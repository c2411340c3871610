/*
 * Shows a waterfall image list built with BizhiAdapter and lets a signed-in user start a new post
 * from the title bar. WaterFallActivity handles taps on the image slots and opens
 * ShaituFinalActivity, the class passed up in onCreate.
 */
package com.landedor.ui.channel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.landedor.config.Configs;
import com.landedor.logic.MainService;
import com.landedor.model.Task;
import com.landedor.ui.adapter.item.BizhiAdapter;
import com.landedor.ui.itemfinal.ShaituFinalActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.write.WriteShaituActivityNew;
import com.landedor.zipai.ui.R;

public class BizhiActivity extends WaterFallActivity {
	
	@Override
	@SuppressWarnings("rawtypes")
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState, ShaituFinalActivity.class);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.title_ib_write:
			// Without a user in MainService the button opens LoginActivity under request code 7
			// instead of the editor under code 5.
			if (MainService.user != null) {
				Intent intent = new Intent(this, WriteShaituActivityNew.class);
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
	
	@Override
	@SuppressWarnings("rawtypes")
	public void refresh(Task task){
		super.refresh(task);
		// Task type 0 fills the list from scratch; type 1 appends the next page.
		switch (task.getTaskType()) {
		case 0:
			getList(task, Configs.BIZHI_LIST_STORE,BizhiAdapter.class);
			break;
		case 1:
			getListMore(task);
			break;
			
		}
	}

}
