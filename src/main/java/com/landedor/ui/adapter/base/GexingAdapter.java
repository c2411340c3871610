/*
 * Base list adapter that keeps its rows in an ordered, duplicate-free itemSet and rebuilds the
 * itemList copy after every change. addItem puts new rows first, moreItem appends a page, and
 * deleteItem removes one row. Every call ends in notifyDataSetChanged, even when nothing was
 * changed, so the list view always redraws.
 */
package com.landedor.ui.adapter.base;

import android.content.Context;
import android.widget.ListView;

import com.landedor.model.ViewHolder;
import com.landedor.utils.CollectionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * 条目保存在itemSet（去重、保持顺序），显示用它的副本itemList
 */
public abstract class GexingAdapter<T> extends GexingBaseAdapter {

	protected LinkedHashSet<T> itemSet;
	protected List<T> itemList;
	protected ListView listView;
	protected ViewHolder vh = new ViewHolder();
	protected ImageLoader imageLoader;

	public GexingAdapter(Context context) {
		super(context);
	}

	protected void setToList() {
		// itemList is a fresh copy, so it has to be rebuilt after each change to itemSet or the
		// list shows stale rows.
		itemList = itemSet == null ? null : CollectionUtils.setToArrayList(itemSet);
	}

	/**
	 * 新发的条目放在最前面
	 */
	public void addItem(T t) {
		if (itemSet == null) {
			itemSet = new LinkedHashSet<T>();
		}
		// addSetFirst returns the set to use from now on, so the result must be stored back in
		// itemSet.
		itemSet = CollectionUtils.addSetFirst(itemSet, t);
		setToList();
		notifyDataSetChanged();
	}

	/**
	 * t为null时不删除，只刷新
	 */
	public void deleteItem(T t) {
		if (t != null && itemSet != null) {
			itemSet.remove(t);
			setToList();
		}
		notifyDataSetChanged();
	}

	/**
	 * 加在后面；more为null表示没有下一页（Activity的page为-1），只刷新以去掉“加载更多”
	 */
	public void moreItem(LinkedHashSet<T> more) {
		if (more != null) {
			if (itemSet == null) {
				itemSet = new LinkedHashSet<T>();
			}
			// addAll on a LinkedHashSet skips items that are already held and leaves them in their
			// old place, so a page that overlaps the current rows adds only the new ones, at the
			// end.
			itemSet.addAll(more);
			setToList();
		}
		notifyDataSetChanged();
	}
}
