/*
 * Favourites grid of Zipai images, shown with ZipaiAdapter. Each cell opens ZipaiFinalActivity,
 * which finalClass names after the base onCreate has run.
 */
package com.landedor.ui.favorite;

import android.os.Bundle;

import com.landedor.model.Shaitu;
import com.landedor.model.Task;
import com.landedor.ui.adapter.item.ZipaiAdapter;
import com.landedor.ui.itemfinal.ZipaiFinalActivity;

/**
 * Favourites grid of Zipai images. A tapped cell opens ZipaiFinalActivity through finalClass.
 */
public class ZipaiFavriteActivity extends FavriteActivity<Shaitu> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Null goes up, so grid taps are routed through startWaterFallFinalAct using finalClass.
		super.onCreate(savedInstanceState, null, Shaitu.class);
		finalClass = ZipaiFinalActivity.class;
	}

	@Override
	protected void getList(Task task) {
		// ZipaiAdapter fills the grid from the task's data.
		getList(task, ZipaiAdapter.class);
	}

}
