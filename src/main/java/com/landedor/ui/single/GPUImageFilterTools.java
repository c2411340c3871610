/*
 * Builds EditPhotoActivity's filter bar. It inflates one item per filter type, from 0 to 13, with
 * a preview and a name. A tap moves the arrow mark to the tapped item and calls the listener with
 * a filter and that type.
 */
package com.landedor.ui.single;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landedor.zipai.ui.R;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The filter bar of EditPhotoActivity: one button per filter type (0-13); the chosen one is
 * marked with its arrow and reported to the listener with its type.
 */
public class GPUImageFilterTools {

	/**
	 * NAMES and PREVIEWS are parallel. Index i in both is filter type i, so both arrays must stay
	 * the same length and order.
	 */
	private static final String[] NAMES = { "原图", "柔化", "黑白", "淡雅LOMO", "朦胧", "色彩分离", "素描",
			"彩虹", "镜面", "版面", "多重", "夜晚", "圣诞", "星空" };

	private static final int[] PREVIEWS = { R.drawable.filter_original, R.drawable.filter_preview_1,
			R.drawable.filter_preview_2, R.drawable.filter_preview_3, R.drawable.filter_preview_4,
			R.drawable.filter_preview_5, R.drawable.filter_preview_6, R.drawable.filter_preview_7,
			R.drawable.filter_preview_8, R.drawable.filter_preview_9, R.drawable.filter_preview_10,
			R.drawable.filter_preview_11, R.drawable.filter_preview_12, R.drawable.filter_preview_13 };

	public static void showFilters(Context context, final LinearLayout buttons,
			final OnGpuImageFilterChosenListener2 listener) {
		// Clearing first means calling showFilters again rebuilds the bar instead of adding a
		// second set.
		buttons.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < NAMES.length; i++) {
			// The loop index is copied to a final local so each click listener keeps its own type.
			final int type = i;
			// Inflating with attachToRoot false uses buttons' layout params without adding the
			// view yet. The view is added at the end of the loop.
			View item = inflater.inflate(R.layout.filter_item, buttons, false);
			((ImageView) item.findViewById(R.id.filter_item_preview)).setImageResource(PREVIEWS[i]);
			((TextView) item.findViewById(R.id.filter_item_text)).setText(NAMES[i]);
			// Type 0 starts out marked.
			item.findViewById(R.id.filter_item_arrow).setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Child j is assumed to be filter type j, which holds only while buttons
					// contains nothing but these items.
					for (int j = 0; j < buttons.getChildCount(); j++) {
						buttons.getChildAt(j).findViewById(R.id.filter_item_arrow)
								.setVisibility(j == type ? View.VISIBLE : View.INVISIBLE);
					}
					// The stand-in renderer knows only the plain filter; 11-13 are replaced by
					// the caller with blend filters.
					listener.onGpuImageFilterChosenListener2(new GPUImageFilter(), type);
				}
			});
			buttons.addView(item);
		}
	}

	public interface OnGpuImageFilterChosenListener2 {
		void onGpuImageFilterChosenListener2(GPUImageFilter filter, int type);
	}

	public static class FilterAdjuster {

		public FilterAdjuster(GPUImageFilter filter) {
		}

		/**
		 * The stand-in renderer's filters have no strength to set.
		 */
		public void adjust(int percent) {
		}
	}
}
