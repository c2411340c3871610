/*
 * Shows each Shaitu row's first image at row width. The constructor fixes the title and image ids
 * and builds one DisplayImageOptions shared by all rows. initImage shows the progress bar and
 * starts ImageItemAdapter's tagged asynchronous load, with pic_error1 as the placeholder. Both
 * sizing hooks scale the placeholder or the loaded bitmap to the row width and cap the container's
 * height.
 */
package com.landedor.ui.adapter.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.landedor.inter.MoreView;
import com.landedor.logic.MainService;
import com.landedor.model.Shaitu;
import com.landedor.view.HeadListView;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.LinkedHashSet;

public class ShaituAdapter extends ImageItemAdapter<Shaitu> {

	protected DisplayImageOptions options;

	public ShaituAdapter(Context context, LinkedHashSet<Shaitu> shaituSet,
			HeadListView listView, Boolean hasUser, MoreView moreView, String type) {
		super(context, shaituSet, listView, type, Shaitu.class, false,
				R.layout.shaitu_list_item, hasUser, moreView);
		defultImageId = R.drawable.shaitu_default;
		errorImageId = R.drawable.pic_error1;
		titleViewId = R.id.shaitu_list_item_tv_title;
		// pic_error1 covers empty and failed URIs; views reset before each load, files are cached
		// on disk, decoding is subsampled in RGB_565 (2 bytes per pixel), and the result fades in
		// over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.pic_error1)
				.showImageOnFail(R.drawable.pic_error1).resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}

	@Override
	protected void initImage() {
		vh.imageLl = (LinearLayout) itemView.findViewById(R.id.shaitu_list_item_ll_image);
		vh.imagePb = (ProgressBar) itemView.findViewById(R.id.shaitu_list_item_pb);
		vh.imagePb.setVisibility(View.VISIBLE);
		setImage(item.getImageInPosition(0), vh.imageLl,vh.imagePb ,options,R.drawable.pic_error1);
	}

	@Override
	protected void setImage(Drawable image, final String imageUrl,
			final LinearLayout imageView) {		
		// Width is the screen width minus 20 density-scaled units and 10 pixels more; height keeps
		// the aspect ratio using integer division.
		int adjustWidth = (int) (MainService.screenWidth - 20*MainService.density - 10);
		int adjustHight = adjustWidth*image.getIntrinsicHeight()/image.getIntrinsicWidth();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				adjustWidth, adjustHight <= 500 ? adjustHight : 500);
		setImage(image, imageUrl, imageView, adjustWidth, adjustHight, lp);
		
	}
	
	@Override
	protected void setImage(Bitmap image, final String imageUrl,
			final LinearLayout imageView, DisplayImageOptions options) {	
		// For example, screenWidth 1080 and density 3 give 1010; an 800×600 bitmap then gives
		// 1010·600/800 = 757, so the wrapper is capped at 500 while the ImageView gets 757.
		int adjustWidth = (int) (MainService.screenWidth - 20*MainService.density - 10);
		int adjustHight = adjustWidth*image.getHeight()/image.getWidth();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				adjustWidth, adjustHight <= 500 ? adjustHight : 500);
		setImage(image, imageUrl, imageView, adjustWidth, adjustHight, lp, options);		
	}	

}
