package com.landedor.kj.ui.view;

import android.content.Context;

import com.landedor.view.HeadListView;

/**
 * The pull-to-refresh list of the space module. Its caller replaces the scroll listener, so it
 * keeps firstItemIndex up to date itself.
 */
public class KJHeadListView extends HeadListView {

	public KJHeadListView(Context context) {
		super(context);
	}
}
