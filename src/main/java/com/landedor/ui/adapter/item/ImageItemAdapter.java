/*
 * Base adapter for rows showing a title with an image count and a downloaded picture; init runs
 * initCommon, initTitle and the subclass's initImage in that order. Subclasses set titleViewId and
 * the image ids and implement the two sizing hooks, which call the protected builders here to wrap
 * a new ImageView in a new LinearLayout appended to the row's container. The URL-based setImage
 * clears and tags that container and loads through the shared ImageLoader. It shows a placeholder
 * while loading and swaps in the result only where a view with that tag still exists.
 */
package com.landedor.ui.adapter.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landedor.inter.MoreView;
import com.landedor.model.ImageItem;
import com.landedor.ui.adapter.base.ItemAdapter;
import com.landedor.utils.StringUtils;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.LinkedHashSet;

public abstract class ImageItemAdapter<T extends ImageItem> extends ItemAdapter<T> {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	protected int defultImageId;

	protected int errorImageId;

	/**
	 * Assigned by subclass constructors; initTitle looks up the title view with it, so it must be
	 * set before any row is bound.
	 */
	protected int titleViewId;

	@SuppressWarnings("rawtypes")
	public ImageItemAdapter(Context context, LinkedHashSet<T> itemSet,
			ListView listView, String type, Class modelClass, boolean hasEgg,
			int listItemLayoutId, boolean hasUser, MoreView moreView) {
		super(context, itemSet, listView, type, modelClass, hasEgg, listItemLayoutId, hasUser, moreView);
	}

	protected void init() {
		initCommon();
		initTitle();
		initImage();
	}

	protected void initTitle() {
		vh.titleTv = (TextView) itemView.findViewById(titleViewId);
		// Prefixes the title with the image count in #ff6692; for example, 5 images and the title
		// Sky render as "(5图) Sky" through Html.fromHtml.
		int image_count = item.getImage_count();
		String title =  item.getTitle();			
		title = "<font color='#ff6692'>(" + image_count + "图) " 
				+ "</font><font color'#ffffff'>" + title + "</font>";
		vh.titleTv.setText(Html.fromHtml(title));		
	}
	
	protected abstract void initImage();


	protected abstract void setImage(final Drawable image, final String imageUrl, final LinearLayout imageView);

	protected abstract void setImage(final Bitmap image, final String imageUrl, final LinearLayout imageView, DisplayImageOptions options);

	/**
	 * Each call appends another wrapper instead of replacing content, so callers clear imageView
	 * first. The wrapper takes lp, while the ImageView gets adjustWidth by adjustHight.
	 */
	protected void setImage(Drawable image, final String imageUrl, final LinearLayout imageView, int adjustWidth, int adjustHight,
			LinearLayout.LayoutParams lp){
		LinearLayout ll = new LinearLayout(context);
		imageView.addView(ll,lp);
		ImageView iv = new ImageView(context);
		iv.setImageDrawable(image);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(adjustWidth, adjustHight);
		ll.addView(iv, lp1);
	}
	
	protected void setImage(Bitmap image, final String imageUrl, final LinearLayout imageView, int adjustWidth, int adjustHight,
			LinearLayout.LayoutParams lp, DisplayImageOptions options){
		LinearLayout ll = new LinearLayout(context);
		imageView.addView(ll,lp);
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(adjustWidth, adjustHight);
		ll.addView(iv, lp1);
		imageLoader.displayImage(imageUrl, iv, options);
	}

	protected void setImage(final String imageUrl,final LinearLayout imageView,final ProgressBar pb,
			final DisplayImageOptions options,final int preViewId) {
		imageView.removeAllViews();
		imageView.setTag(imageUrl);
		if (StringUtils.isNotBlank(imageUrl)) {
			imageLoader.loadImage(imageUrl, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// -1 means no placeholder. Otherwise the drawable is sized by the
							// subclass's Drawable hook while the download runs; a blank URL starts
							// no load at all.
							if (preViewId != -1) {
								Drawable image = getDrawable(preViewId);
								setImage(image, imageUri, imageView);
							}							
						}

						@Override
						public void onLoadingFailed(String imageUri,View view, FailReason failReason) {
							if (pb != null) {
								pb.setVisibility(View.GONE);
							}
						}

						@Override
						public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
							// Rows are recycled, so the original container may now show another
							// URL. Looking it up by tag finds a container only if a row still
							// shows this URL, and a null result drops the bitmap.
							LinearLayout imageViewByTag = (LinearLayout) listView.findViewWithTag(imageUri);
							if (imageViewByTag != null) {
								imageViewByTag.removeAllViews();
								if(loadedImage == null){
									loadedImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_error1);
								}
								if (pb != null) {
									pb.setVisibility(View.GONE);
								}
								setImage(loadedImage, imageUri, imageViewByTag, options);																
							}							
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							if (pb != null) {
								pb.setVisibility(View.GONE);
							}
						}
					});
		}
	}
	
	/**
	 * Lighter variant: it tags the container and leaves every callback to the caller's listener,
	 * without clearing views or touching a progress bar.
	 */
	protected void setImage(final String imageUrl,final LinearLayout imageView,DisplayImageOptions options, ImageLoadingListener listener) {
		imageView.setTag(imageUrl);
		if (StringUtils.isNotBlank(imageUrl)) {
			imageLoader.loadImage(imageUrl, options, listener);
		}
	}

}
