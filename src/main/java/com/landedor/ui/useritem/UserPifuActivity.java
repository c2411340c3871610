/*
 * Saved-skins list holding Shaitu items. Rows open PifuFinalActivity, both on list taps and from
 * the row's content view, and loaded pages use ShaituAdapter through the base getList(Task,
 * Class).
 */
package com.landedor.ui.useritem;

import android.os.Bundle;
import android.view.View;

import com.landedor.model.Shaitu;
import com.landedor.model.Task;
import com.landedor.ui.adapter.item.ShaituAdapter;
import com.landedor.ui.itemfinal.PifuFinalActivity;
import com.landedor.zipai.ui.R;

/**
 * 我收藏的皮肤
 * 
 * 
 */
public class UserPifuActivity extends UserFavriteActivity<Shaitu> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, Shaitu.class,
				PifuFinalActivity.class);
	}

	@Override
	public void onClick(View v) {
		// The base class handles shared ids first; the content id is not in its switch, so only
		// this branch acts on it.
		super.onClick(v);
		switch (v.getId()) {

		case R.id.list_user_ll_content:
			startFinalAct(v, PifuFinalActivity.class);
			break;
		}
	}

	@Override
	protected void getList(Task task) {
		super.getList(task, ShaituAdapter.class);
	}

}
