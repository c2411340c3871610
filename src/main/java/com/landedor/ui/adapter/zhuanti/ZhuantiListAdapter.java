/*
 * Shows topic items two to a row in a ListView, with an extra "more" row that asks for the next
 * page when it is drawn. getCount works out the row count from itemList and the host
 * ZhuantiListActivity's page, and stores it in size. getView then compares each position with size
 * to find the "more" row, so getCount must run first. Each image container is tagged with its URL,
 * so a finished load can find the container still showing that URL before setImage sizes and shows
 * the picture. The context must be a ZhuantiListActivity, because several methods cast it.
 */
package com.landedor.ui.adapter.zhuanti;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.landedor.logic.MainService;
import com.landedor.model.Task;
import com.landedor.model.Zhuanti;
import com.landedor.ui.adapter.base.GexingAdapter;
import com.landedor.ui.zhuanti.ZhuantiActivity;
import com.landedor.ui.zhuanti.ZhuantiListActivity;
import com.landedor.utils.StringUtils;
import com.landedor.utils.TypeUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.LinkedHashSet;

public class ZhuantiListAdapter extends GexingAdapter<Zhuanti> {
	/**
	 * Shared by loadImage and displayImage: resets the view before loading, caches on disc, scales
	 * by an in-sample integer, decodes as RGB_565 and fades in over 300 ms.
	 */
	private DisplayImageOptions options;
	protected String type;
	private ImageLoader imageLoader;
	public ZhuantiListAdapter(Context context, LinkedHashSet<Zhuanti> itemSet, ListView listView, String type){
		super(context);
		this.listView=listView;
		this.itemSet=itemSet;
		// itemSet is assigned just before this call; getCount and getView read only itemList.
		setToList();
		this.type=type;
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		imageLoader=ImageLoader.getInstance();
	}
	/**
	 * Number of item rows, not counting the "more" row; only getCount sets it, and getView treats
	 * position == size as the "more" row.
	 */
	protected int size;
	
	// Two items per row; an extra "more" row is added unless the last page has been reached
	@Override
	public int getCount() {
		// Example: 5 items on a normal page give (5-1)/2 = 2 pair rows plus one "more" row, 3 in
		// all, and the fifth item has no row yet; an empty list gives size 0 and only the "more"
		// row.
		if(itemList.size()==1){
			size=1;
		}else{
			size=itemList.size()%2==1?(itemList.size()-1)/2:itemList.size()/2;
		}
		// With page -1 an odd count rounds up instead, so 5 items give 3 rows and the last row
		// holds one item; no "more" row is returned, so position never equals size.
		if(((ZhuantiListActivity)context).getPage()==-1){
			size=itemList.size()%2==1?(itemList.size()+1)/2:itemList.size()/2;
			
			return size;
		}
		return size+1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not an item.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v=null;
		// Only reached when getCount added the extra row.
		if (position == size) {
			debug("more view");
			v = inflate(R.layout.more);
			final ZhuantiListActivity act = (ZhuantiListActivity) context;			
			// The Task is not kept; only its construction is used, and a new one is built every
			// time this row is drawn, for the list type and the activity's current page.
			new Task(act.getActID(), 60, Zhuanti.class, UrlUtils.getZhantiList(type, act.getPage()));
		} else{
			if (convertView == null                    // convertView 首先判断是否为空
				|| convertView.findViewById(R.id.zhuanti_list_item_tv_title_first) == null) { // convertView是否为本列表项布局
				// 如果为空，或者不是本列表项布局，重新填充布局
				v = inflate(R.layout.zhuanti_list_item);
			} else {
				v = convertView;
			}
		// Row p shows items 2p and 2p+1.
		final	Zhuanti zhuantiFirst = itemList.get(position*2);
			final ProgressBar pb1=findProgressBarById(R.id.zhuanti_list_item_pb_image_first, v);
			vh.imageLl=findLinearLayoutById(R.id.zhuanti_list_item_ll_image_first,v);
			// The URL tag is what onLoadingComplete searches for; if the container has since been
			// reused for another URL, the lookup returns null and the bitmap is skipped.
			vh.imageLl.setTag(zhuantiFirst.getSmall_image());
			if(StringUtils.isNotBlank(zhuantiFirst.getSmall_image())){
			  
		    	// loadImage only decodes the bitmap; setImage later shows it through displayImage
		    	// in a new ImageView.
		    	imageLoader.loadImage(zhuantiFirst.getSmall_image(), options, new ImageLoadingListener(){
		    		@Override
		    		public void onLoadingStarted(String imageUri, View view) {
		    			setDefaultImage(vh.imageLl);
		    		}

		    		@Override
		    		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

		    		@Override
		    		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		    			LinearLayout imageLl=(LinearLayout)listView.findViewWithTag(imageUri);
		    			if(imageLl!=null)
		    			setImage(imageUri,imageLl,loadedImage,pb1);}

		    		@Override
		    		public void onLoadingCancelled(String imageUri, View view) {}
		     });
			}
			vh.hotIv=findImageViewById(R.id.zhuanti_list_item_iv_hot_first,v);
			// The hot badge appears on both cells of row 0 unless the type is "new".
			if(position==0&&!type.equals("new")){
				vh.hotIv.setVisibility(View.VISIBLE);
			}else{
				vh.hotIv.setVisibility(View.GONE);
			}
			vh.newIv=findImageViewById(R.id.zhuanti_list_item_iv_new_first,v);
			// The new badge shows only when the hot badge is hidden.
			if(zhuantiFirst.isIs_new()&&vh.hotIv.getVisibility()==View.GONE){
				vh.newIv.setVisibility(View.VISIBLE);
			}else{
				vh.newIv.setVisibility(View.GONE);
			}
			vh.titleTv=findTextViewById(R.id.zhuanti_list_item_tv_title_first, v);
			vh.titleTv.setText(zhuantiFirst.getName());
			vh.fromTv=findTextViewById(R.id.zhuanti_list_item_tv_from_first, v);
			vh.fromTv.setText(zhuantiFirst.getFrom());
			vh.timeTv=findTextViewById(R.id.zhuanti_list_item_tv_time_first, v);
			vh.timeTv.setText(zhuantiFirst.getFormatTime());
			vh.firstLl=findLinearLayoutById(R.id.zhuanti_list_item_ll_first,v);
			vh.firstLl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					zhuantiFinal(zhuantiFirst);
				}
			});
			// On the last row of an odd list, index 2p+1 is past the end; the exception goes to
			// the catch, which hides the second cell.
			try{
				final	Zhuanti zhuantiSecond = itemList.get(position*2+1);
				final ProgressBar pb2=findProgressBarById(R.id.zhuanti_list_item_pb_image_second, v);
				findLinearLayoutById(R.id.zhuanti_list_item_ll_second, v).setVisibility(View.VISIBLE);
				vh.secondRl=findRelativeLayoutById(R.id.zhuanti_list_item_rl_second, v);
				// A reused row may carry the filled background set in the catch block, so it is
				// reset to transparent here.
				vh.secondRl.setBackgroundColor(getColor(R.color.transparent));
			    vh.imageLl=findLinearLayoutById(R.id.zhuanti_list_item_ll_image_second,v);
			    vh.imageLl.setTag(zhuantiSecond.getSmall_image());
			    if(StringUtils.isNotBlank(zhuantiSecond.getSmall_image())){
			    	imageLoader.loadImage(zhuantiSecond.getSmall_image(), options, new ImageLoadingListener(){
			    		@Override
			    		public void onLoadingStarted(String imageUri, View view) {
			    			setDefaultImage(vh.imageLl);
			    		}
			    		
			    		@Override
			    		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

			    		@Override
			    		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			    			LinearLayout imageLl=(LinearLayout)listView.findViewWithTag(imageUri);
			    			if(imageLl!=null)
			    			  {setImage(imageUri, imageLl, loadedImage, pb2);
			    			}  
			    		}

			    		@Override
			    		public void onLoadingCancelled(String imageUri, View view) {}
			     });}
				vh.hotIv=findImageViewById(R.id.zhuanti_list_item_iv_hot_second, v);
				if(position==0&&!type.equals("new")){
					vh.hotIv.setVisibility(View.VISIBLE);
				}else{
					vh.hotIv.setVisibility(View.GONE);
				}
				vh.newIv=findImageViewById(R.id.zhuanti_list_item_iv_new_second,v);
				if(zhuantiSecond.isIs_new()&&vh.hotIv.getVisibility()==View.GONE){
					debug("is new");
					vh.newIv.setVisibility(View.VISIBLE);
				}else{
					vh.newIv.setVisibility(View.GONE);
				}
				vh.titleTv=findTextViewById(R.id.zhuanti_list_item_tv_title_second, v);
				vh.titleTv.setText(zhuantiSecond.getName());
				vh.fromTv=findTextViewById(R.id.zhuanti_list_item_tv_from_second, v);
				vh.fromTv.setText(zhuantiSecond.getFrom());
				vh.timeTv=findTextViewById(R.id.zhuanti_list_item_tv_time_second, v);
				vh.timeTv.setText(zhuantiSecond.getFormatTime());
				// The firstLl field is reused to hold the second cell's click target.
				vh.firstLl=findLinearLayoutById(R.id.zhuanti_list_item_ll_second,v);
				vh.firstLl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						zhuantiFinal(zhuantiSecond);
					}
				});
			}catch(Exception e){
				// Any exception in the block, not only a missing item, leaves the second cell
				// hidden.
				exception(e);
				findLinearLayoutById(R.id.zhuanti_list_item_ll_second, v).setVisibility(View.GONE);
				vh.secondRl=findRelativeLayoutById(R.id.zhuanti_list_item_rl_second, v);
				vh.secondRl.setBackgroundColor(getColor(R.color.favorite_list_bg_color));
				findImageViewById(R.id.zhuanti_list_item_iv_hot_second, v).setVisibility(View.GONE);
				findImageViewById(R.id.zhuanti_list_item_iv_new_second,v).setVisibility(View.GONE);
			}
		}
		return v;
	}
	/**
	 * Opens the detail screen with the item's type, display name, id and title, using request code
	 * 1 and a slide animation. The local type hides the field, and a null type fails at equals.
	 */
	private void zhuantiFinal(Zhuanti zhuantiFirst) {
		String type = zhuantiFirst.getType();
		Intent i = new Intent(context, ZhuantiActivity.class);
		if(type.equals("shaitu")){
			
		}
		i.putExtra("type", zhuantiFirst.getType());
		i.putExtra("typeName", TypeUtils.getTypeName(type));
		i.putExtra("id", zhuantiFirst
				.getId());
		i.putExtra("title", zhuantiFirst
				.getName());
		ZhuantiListActivity ztl = (ZhuantiListActivity) context;
		ztl.startActivityForResult(i, 1);
		ztl.overridePendingTransition(R.anim.translatex100to0,R.anim.translatex0tof100);
	}
	/**
	 * Width is half the screen minus 20 dp, and height keeps the drawable's aspect ratio. Example:
	 * screenWidth 720 and density 2 give 360 - 40 = 320; a 200x150 drawable then gives 320*150/200
	 * = 240. Multiplying before dividing keeps the integer result exact to the pixel.
	 */
	private void setImage(LinearLayout imageLl,Drawable drawable,View view){
		try{
			view.setVisibility(View.GONE);
			imageLl.removeAllViews();
			// A null drawable falls back to the default image, so the size maths always has a
			// drawable to measure.
			if(drawable==null)drawable=getDrawable(R.drawable.zhuanti_default_image2);
			int adjustWidth=(int)(MainService.screenWidth/2-20*MainService.density);
			int adjustHight=adjustWidth*drawable.getIntrinsicHeight()/drawable.getIntrinsicWidth();
			ImageView imageIv = new ImageView(context);
			imageIv.setBackgroundDrawable(drawable);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	        		adjustWidth,adjustHight);
			imageLl.addView(imageIv,lp);
			}catch(Exception e){
				exception(e);
			}
		
		}
	/**
	 * Puts the default image, at the same half-screen size, in the container while the real image
	 * loads.
	 */
	private void setDefaultImage(LinearLayout imageLl){
		try{
			imageLl.removeAllViews();
			Drawable drawable=getDrawable(R.drawable.zhuanti_default_image2);
			int adjustWidth=(int)(MainService.screenWidth/2-20*MainService.density);
			int adjustHight=adjustWidth*drawable.getIntrinsicHeight()/drawable.getIntrinsicWidth();
			ImageView imageIv = new ImageView(context);
			imageIv.setBackgroundDrawable(drawable);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	        		adjustWidth,adjustHight);
			imageLl.addView(imageIv,lp);
			}catch(Exception e){
				exception(e);
			}
		
		}
	private void setImage(String imageUrl,LinearLayout imageLl,Bitmap bitmap,View view){
		try{
			// Hides the cell's progress bar, whether or not a bitmap arrived.
			view.setVisibility(View.GONE);
			imageLl.removeAllViews();
			// A null bitmap falls back to the default drawable.
			if(bitmap==null){
		    	
				Drawable drawable=getDrawable(R.drawable.zhuanti_default_image2);
				int adjustWidth=(int)(MainService.screenWidth/2-20*MainService.density);
				int adjustHight=adjustWidth*drawable.getIntrinsicHeight()/drawable.getIntrinsicWidth();
				ImageView imageIv = new ImageView(context);
				imageIv.setBackgroundDrawable(drawable);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		        		adjustWidth,adjustHight);
				imageLl.addView(imageIv,lp);
			}
			else
			{
				int adjustWidth=(int)(MainService.screenWidth/2-20*MainService.density);
				// A bitmap with zero width throws ArithmeticException here, which the catch passes
				// to exception().
				int adjustHight=adjustWidth*bitmap.getHeight()/bitmap.getWidth();
				ImageView imageIv = new ImageView(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth,adjustHight);
				imageLl.addView(imageIv,lp);
			    // The image is shown again by URL with the same options, so it can be served from
			    // the loader's cache rather than from the bitmap passed in.
			    imageLoader.displayImage(imageUrl, imageIv,options);
				
			}
			}catch(Exception e){
				exception(e);
			}
		
		}
}
