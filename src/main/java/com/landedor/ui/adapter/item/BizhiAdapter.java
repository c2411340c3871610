/*
 * Configures WaterFallAdapter for Shaitu items with the fixed values 150 and 100, the
 * bizhi_default drawable, and the caller's moreView and type. The hasUser argument is accepted but
 * not passed on.
 */
package com.landedor.ui.adapter.item;

import android.content.Context;

import com.landedor.inter.MoreView;
import com.landedor.model.Shaitu;
import com.landedor.view.HeadListView;
import com.landedor.zipai.ui.R;

import java.util.LinkedHashSet;

public class BizhiAdapter extends WaterFallAdapter {

	public BizhiAdapter(Context context, LinkedHashSet<Shaitu> itemSet,
			HeadListView listView, Boolean hasUser, MoreView moreView,
			String type) {
		super(context, itemSet, listView, type, 150, 100,R.drawable.bizhi_default, moreView);
	}

}
