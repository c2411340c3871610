/*
 * Concrete list screen for Shaitu items: it hands ShaituFinalActivity and the Shaitu model to the
 * base setup, lists results through ShaituAdapter, and opens the detail screen from a row's
 * content area.
 */
package com.landedor.ui.favorite;

import android.os.Bundle;
import android.view.View;

import com.landedor.model.Shaitu;
import com.landedor.model.Task;
import com.landedor.ui.adapter.item.ShaituAdapter;
import com.landedor.ui.itemfinal.ShaituFinalActivity;
import com.landedor.zipai.ui.R;

public class ShaituFavriteActivity extends FavriteActivity<Shaitu> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, ShaituFinalActivity.class, Shaitu.class);
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles the shared buttons and row controls before the content-area case
		// is checked.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.list_user_ll_content:
			startFinalAct(ShaituFinalActivity.class, v);
			break;
		default:
			break;
		}
	}

	@Override
	protected void getList(Task task) {
		getList(task, ShaituAdapter.class);
	}
	
}
