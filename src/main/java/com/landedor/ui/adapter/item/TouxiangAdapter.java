/*
 * Binds avatar rows: each row shows one or two square avatar images, loaded through the inherited
 * image helpers with shared fade-in display options. The two URLs come either from a
 * comma-separated first image entry or from the first two image positions. The constructor sets
 * placeholder, error image, title view and options before any row is bound.
 */
package com.landedor.ui.adapter.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landedor.inter.MoreView;
import com.landedor.logic.MainService;
import com.landedor.model.Touxiang;
import com.landedor.utils.StringUtils;
import com.landedor.view.HeadListView;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.LinkedHashSet;

/**
 * 头像数据适配器
 */
public class TouxiangAdapter extends ImageItemAdapter<Touxiang> {
	
	/**
	 * Built once per adapter and reused for both avatar loads in every row.
	 */
	protected DisplayImageOptions options;

	public TouxiangAdapter(Context context, LinkedHashSet<Touxiang> dataSet,
			HeadListView view, Boolean ghost, MoreView moreView, String style) {
		super(	context, 
				dataSet, 
				view, 
				style,
				Touxiang.class, 
				true,
				R.layout.touxiang_list_item,
				ghost,
				moreView);
		this.defultImageId			=	R.drawable.shaitu_default_small;
		this.errorImageId			=	R.drawable.pic_error2;
		this.titleViewId			=	R.id.touxiang_list_item_tv_title;
		// errorImageId is assigned above so the builder can use it for empty URIs and failed
		// loads; RGB_565 and in-sample scaling keep decoded bitmaps small.
		options = new DisplayImageOptions.Builder()
											.showImageForEmptyUri(this.errorImageId)
											.showImageOnFail(this.errorImageId)
											.resetViewBeforeLoading()
											.cacheOnDisc()
											.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
											.bitmapConfig(Bitmap.Config.RGB_565)
											.displayer(new FadeInBitmapDisplayer(300))
											.build();
	}
	
	protected void initImage () {
		vh.loverIv = (ImageView) itemView.findViewById(R.id.touxiang_list_item_iv_lover);
		// An entry like "a,b" yields two URLs and shows the lover icon; a single URL takes its
		// partner from position 1 only when image_array holds at least two entries, otherwise the
		// second slot is left empty.
		String urls[] = item.getImageInPosition(0).split(",");
		String url1, url2;
		if(urls.length == 1){
			url1 = urls[0];
			if(((Touxiang) item).getImage_array().size() >= 2)
				url2 = item.getImageInPosition(1);
			else
				url2 = "";
			vh.loverIv.setVisibility(View.GONE);
		}else{
			url1 = urls[0];
			url2 = urls[1];
			vh.loverIv.setVisibility(View.VISIBLE);
		}
		
		//第一张图
		vh.imageLl = (LinearLayout) itemView.findViewById(R.id.touxiang_list_item_ll_avatar1);
		this.setImage(url1, vh.imageLl, null, options, errorImageId);
		//第二张图
		vh.imageLl1 = (LinearLayout) itemView.findViewById(R.id.touxiang_list_item_ll_avatar2);
		vh.shadowIv = (ImageView) itemView.findViewById(R.id.touxiang_list_item_iv_shadow2);
		// Both second-slot views are made visible first so each bind starts from a known state,
		// then hidden when url2 is blank.
		vh.shadowIv.setVisibility(View.VISIBLE);
		vh.imageLl1.setVisibility(View.VISIBLE);
		if(StringUtils.isNotBlank(url2)){
			this.setImage(url2, vh.imageLl1, null, options, errorImageId);
		}else{
			vh.shadowIv.setVisibility(View.GONE);
			vh.imageLl1.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 重置头像图片大小
	 */
	protected void setImage(final Drawable image, final String imageUrl, final LinearLayout imageView) {
		// Two columns share the width minus 30dp, less 10px each; e.g. screenWidth 1080, density 3
		// gives (1080 - 90) / 2 - 10 = 485px square.
		int width = (int) ((MainService.screenWidth - 30 * MainService.density)/2 - 10);
		int hight = width;
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(width, hight);
		setImage(image, imageUrl, imageView, width, hight, layout);
	}
	
	protected void setImage(final Bitmap image, final String imageUrl, final LinearLayout imageView
    		, DisplayImageOptions options) {
		// Same square size as the Drawable overload, but passes the display options through.
		int width = (int) ((MainService.screenWidth - 30 * MainService.density)/2 - 10);
		int hight = width;
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(width, hight);
		setImage(image, imageUrl, imageView, width, hight, layout, options);
	}
}
