/*
 * Saved handwritten-diary list holding Riji items. Rows open RijiFinalActivity from list taps and
 * from the content view, and loaded pages are shown with RijiAdapter through the base getList.
 */
package com.landedor.ui.useritem;

import android.os.Bundle;
import android.view.View;

import com.landedor.model.Riji;
import com.landedor.model.Task;
import com.landedor.ui.adapter.item.RijiAdapter;
import com.landedor.ui.itemfinal.RijiFinalActivity;
import com.landedor.zipai.ui.R;

/**
 * 我收藏的手写日记
 * 
 * 
 */
public class UserRijiActivity extends UserFavriteActivity<Riji> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, Riji.class, RijiFinalActivity.class);
	}

	@Override
	public void onClick(View v) {
		// Base ids are handled first; only the content view id reaches this branch.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.list_user_ll_content:
			startFinalAct(v, RijiFinalActivity.class);
			break;
		}
	}

	@Override
	protected void getList(Task task) {
		super.getList(task, RijiAdapter.class);
	}

}
