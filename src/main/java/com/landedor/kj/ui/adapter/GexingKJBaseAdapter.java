package com.landedor.kj.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landedor.logic.MainService;
import com.landedor.utils.DebugUtils;

import java.util.ArrayList;

/**
 * 空间模块adapter的空壳，持有数据列表
 */
public abstract class GexingKJBaseAdapter<T> extends BaseAdapter {

	protected Context context;
	protected ArrayList<T> itemList;

	public GexingKJBaseAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 加载xml布局，皮肤的context优先
	 */
	protected View inflate(int layoutId) {
		View view = null;
		try {
			view = LayoutInflater.from(MainService.layoutContext).inflate(
					layoutId, null);
		} catch (Exception e) {
			view = LayoutInflater.from(context).inflate(layoutId, null);
		}
		return view;
	}

	protected Drawable getDrawable(int drawableID) {
		Drawable drawable = null;
		try {
			drawable = MainService.layoutContext.getResources().getDrawable(
					drawableID);
		} catch (Exception e) {
			exception(e);
			drawable = context.getApplicationContext().getResources()
					.getDrawable(drawableID);
		}
		return drawable;
	}

	protected int getColor(int colorID) {
		int color;
		try {
			color = MainService.layoutContext.getResources().getColor(colorID);
		} catch (Exception e) {
			exception(e);
			color = context.getApplicationContext().getResources()
					.getColor(colorID);
		}
		return color;
	}

	protected void debug(String msg) {
		DebugUtils.debug(msg);
	}

	protected void exception(Exception e) {
		DebugUtils.exception(e);
	}

	protected void isNull(String name, Object obj) {
		DebugUtils.isNull(name, obj);
	}

	protected View getViewById(View parent, int id) {
		return parent.findViewById(id);
	}

	protected LinearLayout findLinearLayoutById(int id, View v) {
		return (LinearLayout) v.findViewById(id);
	}

	protected ImageView findImageViewById(int id, View v) {
		return (ImageView) v.findViewById(id);
	}

	protected RelativeLayout findRelativeLayoutById(int id, View v) {
		return (RelativeLayout) v.findViewById(id);
	}

	protected TextView findTextViewById(int id, View v) {
		return (TextView) v.findViewById(id);
	}

}
