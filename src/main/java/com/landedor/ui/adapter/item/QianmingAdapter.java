/*
 * Binds Qianming items to a HeadListView through TextItemAdapter. It supplies the model class and
 * the display name 签名, and passes all caller arguments through.
 */
package com.landedor.ui.adapter.item;

import android.content.Context;

import com.landedor.inter.MoreView;
import com.landedor.model.Qianming;
import com.landedor.view.HeadListView;

import java.util.LinkedHashSet;

/**
 * Text adapter for Qianming items. Menus and toasts use the type name 签名.
 */
public class QianmingAdapter extends TextItemAdapter<Qianming> {

	public QianmingAdapter(Context context, LinkedHashSet<Qianming> set,
			HeadListView listView, Boolean hasUser, MoreView moreView,
			String type) {
		// The parent takes type before the model class and the name, so the arguments are in a
		// different order from this constructor's own.
		super(context, set, listView, type, Qianming.class, "签名", hasUser,
				moreView);
	}

}
