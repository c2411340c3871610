/*
 * Binds avatar topic rows that show one or two square pictures side by side, plus a lover icon
 * when the first image entry itself holds a comma-separated pair. initImage works out the two URLs
 * and shows or hides the second slot and its shadow. Both setImage overloads size each picture as
 * a square half the screen wide less margins and pass it to the loader with shared options.
 */
package com.landedor.ui.adapter.zhuanti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.landedor.logic.MainService;
import com.landedor.model.Touxiang;
import com.landedor.model.Zhuanti;
import com.landedor.utils.StringUtils;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class TouxiangZhuantiAdapter extends ImageZhuantiAdapter<Touxiang> {
	private DisplayImageOptions options;
	public TouxiangZhuantiAdapter(Context context,
			Zhuanti<Touxiang> zhuanti, ListView listView) {
		super(context, zhuanti, listView, true, "touxiang", R.layout.touxiang_list_item);
		defultImageId = R.drawable.shaitu_default_small;
		errorImageId = R.drawable.pic_error2;
		titleViewId = R.id.touxiang_list_item_tv_title;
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
		
		vh.loverIv = (ImageView)itemView.findViewById(R.id.touxiang_list_item_iv_lover);
		String imageUrlString = item.getImageInPosition(0);
		String[] split = null;
		// A null first entry leaves split null and skips the block below, so both URLs stay "" and
		// the lover icon keeps its earlier visibility.
		if (imageUrlString != null) {
			split  = imageUrlString.split(",");
		} 
		String imageUrl = "";
		String imageUrl1 = "";
	    
	    // The else pairs with the inner if. One part means a single avatar, with the second taken
	    // from image slot 1 when the array has at least two entries. Two or more parts, e.g.
	    // "a,b,c", use the first two and show the lover icon.
	    if(split != null)
	    if(split.length == 1){
			imageUrl = split[0];
			if(((Touxiang) item).getImage_array().size()>=2){
				imageUrl1 = item.getImageInPosition(1);
			}
			
			vh.loverIv.setVisibility(View.GONE);
		}else {
			imageUrl = split[0];
			imageUrl1 = split[1];
			vh.loverIv.setVisibility(View.VISIBLE);
		}
		vh.imageLl = (LinearLayout)itemView.findViewById(R.id.touxiang_list_item_ll_avatar1);
		// The avatar slots are loaded without a progress bar.
		setImage(imageUrl,vh.imageLl,null,options);
		vh.imageLl1 = (LinearLayout)itemView.findViewById(R.id.touxiang_list_item_ll_avatar2);
		vh.shadowIv = (ImageView)itemView.findViewById(R.id.touxiang_list_item_iv_shadow2);
		// The second slot and its shadow are made visible first so that a recycled row is reset,
		// then hidden again when there is no second URL.
		vh.shadowIv.setVisibility(View.VISIBLE);
		vh.imageLl1.setVisibility(View.VISIBLE);
		if(StringUtils.isNotBlank(imageUrl1)){
			setImage(imageUrl1,vh.imageLl1,null,options);
		}else{
			vh.shadowIv.setVisibility(View.GONE);
			vh.imageLl1.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setImage(Drawable image, String imageUrl,
			LinearLayout imageLl) {
		// The square side is half of the screen width minus 30 dp, less 10 px; for example, 720 px
		// at density 2 gives 320.
		int adjustWidth = (int) ((MainService.screenWidth - 30 * MainService.density)/2 -10);
		int adjustHight = adjustWidth;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth,adjustHight);
		setImage(image, imageUrl, imageLl, adjustWidth, adjustHight,lp);
	}

	
	@Override
	protected void setImage(Bitmap image,String imageUrl,LinearLayout imageView){
		// Same square size as the Drawable overload, handed with the options to the URL-based
		// loader.
		int adjustWidth = (int) ((MainService.screenWidth - 30 * MainService.density)/2 -10);
		int adjustHight = adjustWidth;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth,adjustHight);
		setImage(imageUrl, imageView, adjustWidth, adjustHight,lp,options);
	}
}
