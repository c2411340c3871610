/*
 * Configures WaterFallAdapter for Shaitu items with the fixed values 140 and 175, the
 * zipai_default drawable, and the caller's moreView and type. The hasUser argument is accepted but
 * not passed on.
 */
package com.landedor.ui.adapter.item;

import android.content.Context;

import com.landedor.inter.MoreView;
import com.landedor.model.Shaitu;
import com.landedor.view.HeadListView;
import com.landedor.zipai.ui.R;

import java.util.LinkedHashSet;

public class PifuAdapter extends WaterFallAdapter {

	public PifuAdapter(Context context, LinkedHashSet<Shaitu> itemSet,
			HeadListView listView,Boolean hasUser,MoreView moreView,String type) {
		super(context, itemSet, listView, type, 140, 175,R.drawable.zipai_default,moreView);
	}
	
	
}
