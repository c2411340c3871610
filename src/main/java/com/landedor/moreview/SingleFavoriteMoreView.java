/*
 * Builds the footer for TouxiangSingleFavriteActivity and immediately starts the next-page Task.
 */
package com.landedor.moreview;

import android.view.View;

import com.landedor.model.Task;
import com.landedor.ui.favorite.TouxiangSingleFavriteActivity;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;

public class SingleFavoriteMoreView extends MoreViewImpl {
	public SingleFavoriteMoreView(int listMoreTaskType) {
		super(listMoreTaskType);
	}

	@Override
	public View getMoreView() {
		View more = inflate(R.layout.more);
		TouxiangSingleFavriteActivity fa = (TouxiangSingleFavriteActivity) context;
		newMoreTask(fa);
		return more;
	}

	protected void newMoreTask(final TouxiangSingleFavriteActivity fa) {
		// isFavorite chooses the favorites URL over the plain list URL; both take the activity's
		// current page.
		if (fa.isFavorite()) {
			new Task(fa.getActID(), listMoreTaskType, modelClass, UrlUtils.getSingleTouxiangFav(fa.getPage()));
		} else {
			new Task(fa.getActID(), listMoreTaskType, modelClass, UrlUtils.getSingleTouxiangList(fa.getPage()));
		}
	}
}
