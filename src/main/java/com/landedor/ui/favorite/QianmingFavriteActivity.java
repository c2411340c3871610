/*
 * Favourites list of 签名 items, filled by QianmingAdapter. The null detail class passed to the base
 * means rows open nothing.
 */
package com.landedor.ui.favorite;

import android.os.Bundle;

import com.landedor.model.Qianming;
import com.landedor.model.Task;
import com.landedor.ui.adapter.item.QianmingAdapter;

/**
 * Favourites list of Qianming items (签名). Text rows open no detail screen.
 */
public class QianmingFavriteActivity extends FavriteActivity<Qianming> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, null, Qianming.class);
	}

	@Override
	protected void getList(Task task) {
		getList(task, QianmingAdapter.class);
	}

}
