/*
 * Channel list of 个性头像 (avatar) posts. Row taps open TouxiangFinalActivity. The write button opens
 * the composer when a user is logged in, or the login screen otherwise. Task type 0 builds the
 * first page with TouxiangAdapter and the TOUXIANG_LIST_STORE key, and type 1 appends the next
 * page.
 */
package com.landedor.ui.channel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.landedor.config.Configs;
import com.landedor.logic.MainService;
import com.landedor.model.Task;
import com.landedor.model.Touxiang;
import com.landedor.ui.adapter.item.TouxiangAdapter;
import com.landedor.ui.itemfinal.TouxiangFinalActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.write.WriteTouxiangActivity;
import com.landedor.zipai.ui.R;

/**
 * 个性头像
 */
public class TouxiangActivity extends ChannelActivity<Touxiang> {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, TouxiangFinalActivity.class, Touxiang.class);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.list_user_ll_content:
			startFinalAct(TouxiangFinalActivity.class, v);
			break;
		case R.id.title_ib_write:
			onClickEvent(titlenav, true);
			// A logged-in user goes to the composer with request code 5. Anyone else goes to login
			// with request code 7, so onActivityResult can tell the two results apart.
			if (MainService.user != null) {
				Intent intent = new Intent(this, WriteTouxiangActivity.class);
				intent.putExtra("actID", actID);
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

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void refresh(Task task) {
		// The base class handles the task first; only types 0 and 1 get extra handling here, and
		// any other type is left to super.
		super.refresh(task);
		switch (task.getTaskType()) {
		case 0:
			getList(task, Configs.TOUXIANG_LIST_STORE, TouxiangAdapter.class);
			break;
		case 1:
			getListMore(task);
			break;
		}
	}

}
