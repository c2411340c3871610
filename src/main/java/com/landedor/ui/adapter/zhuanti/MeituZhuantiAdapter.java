/*
 * Shows a topic's image posts as rows with a wide picture whose height follows the image's aspect
 * ratio, laid out at most 500 pixels tall. This subclass supplies ImageZhuantiAdapter with the
 * default and error drawables, the title view id and the loader options. It also supplies the size
 * calculation that both setImage overloads share.
 */
package com.landedor.ui.adapter.zhuanti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.landedor.logic.MainService;
import com.landedor.model.Shaitu;
import com.landedor.model.Zhuanti;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class MeituZhuantiAdapter extends ImageZhuantiAdapter<Shaitu> {
	
	private DisplayImageOptions options;

	public MeituZhuantiAdapter(Context context, Zhuanti<Shaitu> zhuanti,
			ListView listView) {
		super(context, zhuanti, listView, false,"shaitu", R.layout.shaitu_list_item);
		defultImageId = R.drawable.shaitu_default;
		errorImageId = R.drawable.pic_error1;
		titleViewId = R.id.shaitu_list_item_tv_title;
		
		// With these options the view is cleared before each load, images are cached on disc,
		// decoded with power-of-two subsampling in RGB_565 (2 bytes per pixel) and faded in over
		// 300 ms.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
	}
	

	@Override
	protected void initImage() {
		vh.imageLl = (LinearLayout)itemView.findViewById(R.id.shaitu_list_item_ll_image);
		vh.imagePb = (ProgressBar) itemView.findViewById(R.id.shaitu_list_item_pb);
		// The progress bar is made visible on each bind and handed to setImage; only image 0 of
		// the post is loaded.
		vh.imagePb.setVisibility(View.VISIBLE);
		setImage(item.getImageInPosition(0),vh.imageLl,vh.imagePb,options);
	}
	
	@Override
	protected void setImage(Drawable image,String imageUrl,LinearLayout imageLl){
		// Width is the screen width minus 20 dp and 10 px, and height keeps the aspect ratio. For
		// example, a 720 px screen at density 2 gives 670, and a 1000x2000 image gives 1340, laid
		// out as 500 while 1340 is passed on.
		int adjustWidth = (int) (MainService.screenWidth - 20 * MainService.density -10);
		int adjustHight = (adjustWidth * image.getIntrinsicHeight()) / image.getIntrinsicWidth();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth,adjustHight <= 500 ? adjustHight : 500);
		setImage(image, imageUrl, imageLl, adjustWidth, adjustHight,lp);
	}
	
	@Override
	protected void setImage(Bitmap image,String imageUrl,LinearLayout imageView){
		int adjustWidth = (int) (MainService.screenWidth - 20 * MainService.density -10);
		// This overload does the same calculation from the decoded bitmap's size, then hands the
		// URL and the options to the loading overload.
		int adjustHight = (adjustWidth * image.getHeight()) / image.getWidth();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth,adjustHight <= 500 ? adjustHight : 500);
		setImage(imageUrl, imageView, adjustWidth, adjustHight,lp,options);
	}

}
