/*
 * Favourites list of 网名 items, filled by WangmingAdapter. The null detail class passed to the base
 * means rows open nothing.
 */
package com.landedor.ui.favorite;

import android.os.Bundle;

import com.landedor.model.Wangming;
import com.landedor.model.Task;
import com.landedor.ui.adapter.item.WangmingAdapter;

/**
 * Favourites list of Wangming items (网名). Text rows open no detail screen.
 */
public class WangmingFavriteActivity extends FavriteActivity<Wangming> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, null, Wangming.class);
	}

	@Override
	protected void getList(Task task) {
		getList(task, WangmingAdapter.class);
	}

}
