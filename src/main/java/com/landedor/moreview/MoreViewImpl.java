/*
 * Base of the "load more" views. It is constructed with the task type that fetches the next page,
 * and init later supplies the context, element class and channel string that subclasses use. init
 * must run before inflate, because inflate falls back on context.
 */
package com.landedor.moreview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landedor.inter.MoreView;
import com.landedor.logic.MainService;

/**
 * “加载更多”的基类：保存列表的Activity、条目类型、频道和取下一页的任务类型
 */
public abstract class MoreViewImpl implements MoreView {

	protected int listMoreTaskType;
	protected Context context;
	protected Class modelClass;
	protected String type;

	public MoreViewImpl(int listMoreTaskType) {
		this.listMoreTaskType = listMoreTaskType;
	}

	public void init(Context context, Class modelClass, String type) {
		this.context = context;
		this.modelClass = modelClass;
		this.type = type;
	}

	/**
	 * 先用皮肤的布局，失败时用自己的
	 */
	protected View inflate(int layoutId) {
		View view = null;
		try {
			// Tries MainService.layoutContext first. If that throws, for example because it is
			// still null or cannot supply the layout, the view is inflated from context. A null
			// parent means no layout params are taken from a parent.
			view = LayoutInflater.from(MainService.layoutContext).inflate(layoutId, null);
		} catch (Exception e) {
			view = LayoutInflater.from(context).inflate(layoutId, null);
		}
		return view;
	}

	protected ProgressBar findProgressBarById(int id, View v) {
		// The cast is unchecked: a view of another class at this id throws ClassCastException, and
		// a missing id returns null.
		return (ProgressBar) v.findViewById(id);
	}

	protected TextView findTextViewById(int id, View v) {
		return (TextView) v.findViewById(id);
	}
}
