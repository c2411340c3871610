/*
 * Sets up the three-column Shaitu grid with a 140 by 175 frame ratio and the zipai_default
 * placeholder, and inherits all loading, sizing and paging from WaterFallAdapter.
 */
package com.landedor.ui.adapter.item;

import android.content.Context;

import com.landedor.inter.MoreView;
import com.landedor.model.Shaitu;
import com.landedor.view.HeadListView;
import com.landedor.zipai.ui.R;

import java.util.LinkedHashSet;

public class ZipaiAdapter extends WaterFallAdapter {

	public ZipaiAdapter(Context context, LinkedHashSet<Shaitu> itemSet,
			HeadListView listView, Boolean hasUser, MoreView moreView,
			String type) {

		super(context, itemSet, listView, type, 140, 175,
				R.drawable.zipai_default, moreView);
	}
}
