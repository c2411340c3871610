/*
 * Lists a user's avatars with TouxiangAdapter. A tap on a row's content opens
 * TouxiangFinalActivity for the tapped view.
 */
package com.landedor.ui.useritem;

import android.os.Bundle;
import android.view.View;

import com.landedor.model.Task;
import com.landedor.model.Touxiang;
import com.landedor.ui.adapter.item.TouxiangAdapter;
import com.landedor.ui.itemfinal.TouxiangFinalActivity;
import com.landedor.zipai.ui.R;

/**
 * 用户的个性头像
 */
public class UserTouxiangActivity extends UserFavriteActivity<Touxiang> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, Touxiang.class, TouxiangFinalActivity.class);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Runs after the inherited click handling and only for the view with id
		// list_user_ll_content. Other ids are left to super.onClick alone.
		case R.id.list_user_ll_content:
			startFinalAct(v, TouxiangFinalActivity.class);
			break;
		}
	}

	@Override
	protected void getList(Task task) {
		super.getList(task, TouxiangAdapter.class);
	}

}
