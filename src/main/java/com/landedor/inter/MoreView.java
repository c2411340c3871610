/*
 * Implementations receive the list context through init and hand back the footer through
 * getMoreView.
 */
package com.landedor.inter;

import android.content.Context;
import android.view.View;

/**
 * 列表最后一行“加载更多”
 */
public interface MoreView {

	/**
	 * 列表的Activity、条目类型和频道
	 */
	void init(Context context, Class modelClass, String type);

	View getMoreView();
}
