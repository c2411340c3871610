/*
 * Lists a user's net names. Loading is inherited, and this class supplies the Wangming model and
 * WangmingAdapter for the rows.
 */
package com.landedor.ui.useritem;

import android.os.Bundle;

import com.landedor.model.Wangming;
import com.landedor.model.Task;
import com.landedor.ui.adapter.item.WangmingAdapter;

/**
 * 用户的个性网名
 */
public class UserWangmingActivity extends UserFavriteActivity<Wangming> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Text rows open no detail screen.
		super.onCreate(savedInstanceState, Wangming.class, null);
	}

	@Override
	protected void getList(Task task) {
		super.getList(task, WangmingAdapter.class);
	}

}
