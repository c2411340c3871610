/*
 * Saved-picture list holding Shaitu items. Rows open ShaituFinalActivity from list taps and from
 * the content view, and loaded pages are shown with ShaituAdapter through the base getList(Task,
 * Class).
 */
package com.landedor.ui.useritem;

import android.os.Bundle;
import android.view.View;

import com.landedor.model.Shaitu;
import com.landedor.model.Task;
import com.landedor.ui.adapter.item.ShaituAdapter;
import com.landedor.ui.itemfinal.ShaituFinalActivity;
import com.landedor.zipai.ui.R;

/**
 * 我收藏的晒图
 * 
 * 
 */
public class UserShaituActivity extends UserFavriteActivity<Shaitu> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, Shaitu.class,
				ShaituFinalActivity.class);
	}

	@Override
	public void onClick(View v) {
		// The base switch handles shared ids first; the content id is matched only here.
		super.onClick(v);
		switch (v.getId()) {

		case R.id.list_user_ll_content:
			startFinalAct(v, ShaituFinalActivity.class);
			break;
		}
	}

	@Override
	protected void getList(Task task) {
		super.getList(task, ShaituAdapter.class);
	}

}
