/*
 * Favourites grid of Pifu images, shown with PifuAdapter. Each cell opens PifuFinalActivity, which
 * finalClass names after the base onCreate has run.
 */
package com.landedor.ui.favorite;

import android.os.Bundle;

import com.landedor.model.Shaitu;
import com.landedor.model.Task;
import com.landedor.ui.adapter.item.PifuAdapter;
import com.landedor.ui.itemfinal.PifuFinalActivity;

/**
 * Favourites grid of Pifu images. A tapped cell opens PifuFinalActivity through finalClass.
 */
public class PifuFavriteActivity extends FavriteActivity<Shaitu> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Null goes up, so grid taps are routed through startWaterFallFinalAct using finalClass.
		super.onCreate(savedInstanceState, null, Shaitu.class);
		finalClass = PifuFinalActivity.class;
	}

	@Override
	protected void getList(Task task) {
		// PifuAdapter fills the grid from the task's data.
		getList(task, PifuAdapter.class);
	}

}
