/*
 * Lists a user's signatures. All loading and list handling is inherited, and this class only
 * supplies the Qianming model and QianmingAdapter for the rows.
 */
package com.landedor.ui.useritem;

import android.os.Bundle;

import com.landedor.model.Qianming;
import com.landedor.model.Task;
import com.landedor.ui.adapter.item.QianmingAdapter;

/**
 * 用户的个性签名
 */
public class UserQianmingActivity extends UserFavriteActivity<Qianming> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Text rows open no detail screen.
		super.onCreate(savedInstanceState, Qianming.class, null);
	}

	@Override
	protected void getList(Task task) {
		super.getList(task, QianmingAdapter.class);
	}

}
