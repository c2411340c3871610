/*
 * Generic BaseAdapter over a List that handles count, item and id, leaving getView to subclasses.
 * setList swaps in a new list and redraws.
 */
package com.landedor.ui.single;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List-backed adapter; subclasses supply getView.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mList;

	public ArrayListAdapter(Context context, List<T> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not follow an item when the list changes.
		return position;
	}

	public void setList(List<T> list) {
		// The list reference itself is kept. Later changes to it show only after
		// notifyDataSetChanged is called.
		mList = list;
		notifyDataSetChanged();
	}

	protected View getViewById(View parent, int id) {
		return parent.findViewById(id);
	}
}
