/*
 * Favourites list of 头像 items, filled by TouxiangAdapter. The base class gets
 * TouxiangFinalActivity and the Touxiang model, and row taps open that same detail screen.
 */
package com.landedor.ui.favorite;

import android.os.Bundle;
import android.view.View;

import com.landedor.model.Task;
import com.landedor.model.Touxiang;
import com.landedor.ui.adapter.item.TouxiangAdapter;
import com.landedor.ui.itemfinal.TouxiangFinalActivity;
import com.landedor.zipai.ui.R;

/**
 * Favourites list of Touxiang items. Rows open TouxiangFinalActivity and are filled by
 * TouxiangAdapter.
 */
public class TouxiangFavriteActivity extends FavriteActivity<Touxiang> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, TouxiangFinalActivity.class, Touxiang.class);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.list_user_ll_content:
			// startFinalAct takes the tapped row view, so the detail screen opens for that row's
			// item.
			startFinalAct(TouxiangFinalActivity.class, v);
			break;
		default:
			break;
		}
	}

	@Override
	protected void getList(Task task) {
		getList(task, TouxiangAdapter.class);
	}

}
