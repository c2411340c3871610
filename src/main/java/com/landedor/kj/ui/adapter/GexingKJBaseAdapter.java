package com.landedor.kj.ui.adapter;

import android.content.Context;
import android.view.View;

import com.landedor.ui.adapter.base.GexingBaseAdapter;

import java.util.ArrayList;

/**
 * 空间模块adapter的空壳，持有数据列表
 */
public abstract class GexingKJBaseAdapter<T> extends GexingBaseAdapter {

	protected ArrayList<T> itemList;

	public GexingKJBaseAdapter(Context context) {
		super(context);
	}

	protected View getViewById(View parent, int id) {
		return parent.findViewById(id);
	}

}
