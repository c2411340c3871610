/*
 * Favourites grid of Bizhi images, shown with BizhiAdapter. Each cell opens ShaituFinalActivity,
 * which finalClass names after the base onCreate has run.
 */
package com.landedor.ui.favorite;

import android.os.Bundle;

import com.landedor.model.Shaitu;
import com.landedor.model.Task;
import com.landedor.ui.adapter.item.BizhiAdapter;
import com.landedor.ui.itemfinal.ShaituFinalActivity;

/**
 * Favourites grid of Bizhi images. A tapped cell opens ShaituFinalActivity through finalClass.
 */
public class BizhiFavriteActivity extends FavriteActivity<Shaitu> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Null goes up, so grid taps are routed through startWaterFallFinalAct using finalClass.
		super.onCreate(savedInstanceState, null, Shaitu.class);
		finalClass = ShaituFinalActivity.class;
	}

	@Override
	protected void getList(Task task) {
		// BizhiAdapter fills the grid from the task's data.
		getList(task, BizhiAdapter.class);
	}

}
