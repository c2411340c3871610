/*
 * Binds Wangming items to a HeadListView through TextItemAdapter. It supplies the model class and
 * the display name 网名, and passes all caller arguments through.
 */
package com.landedor.ui.adapter.item;

import android.content.Context;

import com.landedor.inter.MoreView;
import com.landedor.model.Wangming;
import com.landedor.view.HeadListView;

import java.util.LinkedHashSet;

/**
 * Text adapter for Wangming items. Menus and toasts use the type name 网名.
 */
public class WangmingAdapter extends TextItemAdapter<Wangming> {

	public WangmingAdapter(Context context, LinkedHashSet<Wangming> set,
			HeadListView listView, Boolean hasUser, MoreView moreView,
			String type) {
		// The parent takes type before the model class and the name, so the arguments are in a
		// different order from this constructor's own.
		super(context, set, listView, type, Wangming.class, "网名", hasUser,
				moreView);
	}

}
