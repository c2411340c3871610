/*
 * Lays out Shaitu items three to a row, each cell a picture frame sized from the screen width,
 * with a trailing more view while paging continues. getCount turns the item count into a row count
 * and stores it in size, which getView then uses to spot the more row. For each cell, setImage
 * tags the cell with its Shaitu, routes clicks to the hosting context and starts a load. The start
 * callback draws a placeholder frame, and the loaded bitmap rebuilds that frame and shows the
 * image in it. Subclasses supply the frame ratio and the placeholder drawable.
 */
package com.landedor.ui.adapter.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landedor.inter.MoreView;
import com.landedor.logic.MainService;
import com.landedor.model.Shaitu;
import com.landedor.ui.adapter.base.SetAdapter;
import com.landedor.ui.base.PageActivity;
import com.landedor.view.HeadListView;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.LinkedHashSet;

public abstract class WaterFallAdapter extends SetAdapter<Shaitu> {

	/**
	 * width and hight set only the frame's aspect ratio, because the frame's pixel width always
	 * comes from the screen width.
	 */
	protected int width;
	protected int hight;
	protected int layoutId;
	protected MoreView moreView;
	protected DisplayImageOptions options;
	protected ImageLoader imageLoader;
	protected int size = 0;

	public WaterFallAdapter(Context context, LinkedHashSet<Shaitu> itemSet,
			HeadListView listView, String type, int width, int hight,
			int layoutId, MoreView moreView) {
		super(context, itemSet, listView, type);

		this.width = width;
		this.hight = hight;
		this.layoutId = layoutId;
		this.moreView = moreView;
		this.moreView.init(context, Shaitu.class, type);

		// The layoutId placeholder covers empty and failed urls, RGB_565 uses half the memory of
		// ARGB_8888, and pictures fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(layoutId)
				.showImageOnFail(layoutId)
				.resetViewBeforeLoading()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		size = itemList.size();
		// While the list goes on, only full rows are counted and the more row follows: 8 items give
		// 2 rows and a count of 3. At page -1 the last part row is counted and no more row: 8 items
		// give 3. getView relies on size being set here.
		if (((PageActivity) context).getPage() == -1) {
			size = (size + 2) / 3;
			return size;
		}
		size = (size - size % 3) / 3;
		return size + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index itself rather than a Shaitu, because each cell layout carries its
		// own Shaitu as a tag instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// position equals size only on the extra row getCount adds while paging continues; at page
		// -1 the count is exactly size, so no position reaches it.
		if (position == size) {
			return moreView.getMoreView();
		}
		View ret = inflate(R.layout.zp_list_item);

		vh.imageLlLeft = findLinearLayoutById(R.id.zp_list_item_ll_image1, ret);
		setImage(itemList.get(position * 3), vh.imageLlLeft,
				findImageViewById(R.id.zp_list_item_iv_line1, ret));
		vh.imageLlMid = findLinearLayoutById(R.id.zp_list_item_ll_image2, ret);
		// The middle and right cells can run past the end only on a part row at page -1: with 8
		// items, row 2 takes indexes 6 and 7 and leaves the right cell empty.
		if (position * 3 + 1 < itemList.size()) {
			setImage(itemList.get(position * 3 + 1), vh.imageLlMid,
					findImageViewById(R.id.zp_list_item_iv_line2, ret));
		}
		vh.imageLlRight = findLinearLayoutById(R.id.zp_list_item_ll_image3, ret);
		if (position * 3 + 2 < itemList.size()) {
			setImage(itemList.get(position * 3 + 2), vh.imageLlRight,
					findImageViewById(R.id.zp_list_item_iv_line3, ret));
		}

		return ret;
	}

	protected void setImage(Shaitu shaitu, final LinearLayout imageLl, final ImageView lineLl) {
		// Only the first entry of the image array is shown, so the array needs at least one entry.
		final String url = (String) shaitu.getImage_array().get(0);
		imageLl.setTag(shaitu);
		// The hosting context must implement View.OnClickListener or this cast fails, and the
		// clicked cell's Shaitu is in its tag.
		imageLl.setOnClickListener((View.OnClickListener) context); // 点击事件
		imageLoader.loadImage(url, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// The placeholder frame is drawn first so the row already has its final height
				// before the bitmap arrives.
				Drawable loadDrawable = getDrawable(layoutId);
				setImage(imageUri, imageLl, loadDrawable,lineLl);
			}

			// Failure does nothing, so the placeholder frame from the start callback stays.
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				setImage(imageUri, imageLl, loadedImage,lineLl);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	protected void setImage(String url, LinearLayout imageLl, Drawable loadDrawable,ImageView lineLl) {
		if(loadDrawable==null){
			loadDrawable=getDrawable(R.drawable.zipai_default_bg);
		}
		else{
			lineLl.setVisibility(View.GONE);
		}
		int imageWidth = loadDrawable.getIntrinsicWidth();
		int imageHeight = loadDrawable.getIntrinsicHeight();

		// 标准的图片大小
		int adjustWidth = MainService.screenWidth / 3 - 6;
		// The frame keeps the width:hight ratio: on a 720 px screen with 140 by 175, adjustWidth
		// is 720/3-6 = 234 and adjustHight is 175*234/140 = 292 after integer division.
		int adjustHight = hight * adjustWidth / width;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, adjustHight);
		LinearLayout ll = new LinearLayout(context);
		// Clearing first makes the bitmap's frame replace the placeholder frame of the same cell
		// instead of stacking under it.
		imageLl.removeAllViews();
		imageLl.addView(ll, lp);

		ImageView iv = new ImageView(context);
		iv.setBackgroundDrawable(loadDrawable);

		float rate = (float) imageWidth / imageHeight;
		float rateStand = (float) width / hight;
		LinearLayout.LayoutParams lp1;
		// A picture wider than the frame ratio is fitted to height: a 400 by 200 bitmap is shorter
		// than 292, so it is sized 584 by 292, which is wider than the 234 px frame.
		if (rate > rateStand) { // 按高缩放,然后根据高剪切
			if (imageHeight > adjustHight) {
				lp1 = new LinearLayout.LayoutParams(loadDrawable.getIntrinsicWidth()
						* imageHeight / loadDrawable.getIntrinsicHeight(),
						imageHeight);
			} else {
				lp1 = new LinearLayout.LayoutParams(loadDrawable.getIntrinsicWidth()
						* adjustHight / loadDrawable.getIntrinsicHeight(),
						adjustHight);
			}
		} else { // 按宽缩放,然后根据宽剪切
			// A taller picture is fitted to width: one narrower than adjustWidth is scaled up to
			// it, and a wider one keeps its own size.
			if (imageWidth > adjustWidth) {
				lp1 = new LinearLayout.LayoutParams(imageWidth, loadDrawable
						.getIntrinsicHeight()
						* imageWidth / loadDrawable.getIntrinsicWidth());
			} else {
				lp1 = new LinearLayout.LayoutParams(adjustWidth, loadDrawable
						.getIntrinsicHeight()
						* adjustWidth / loadDrawable.getIntrinsicWidth());
			}
		}
		ll.addView(iv, lp1);
	}

	protected void setImage(String url, LinearLayout imageLl, Bitmap loadDrawable,ImageView lineLl) {
		// A missing bitmap falls back to the decoded layoutId resource, and a real one hides the
		// line image.
		if(loadDrawable==null){
			loadDrawable=BitmapFactory.decodeResource(context.getResources(), layoutId);
		}
		else{
			lineLl.setVisibility(View.GONE);
		}
		int imageWidth = loadDrawable.getWidth();
		int imageHeight = loadDrawable.getHeight();

		// 标准的图片大小
		int adjustWidth = MainService.screenWidth / 3 - 6;
		int adjustHight = hight * adjustWidth / width;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, adjustHight);
		LinearLayout ll = new LinearLayout(context);
		imageLl.removeAllViews();
		imageLl.addView(ll, lp);

		ImageView iv = new ImageView(context);

		float rate = (float) imageWidth / imageHeight;
		float rateStand = (float) width / hight;
		LinearLayout.LayoutParams lp1;
		if (rate > rateStand) { // 按高缩放,然后根据高剪切
			if (imageHeight > adjustHight) {
				lp1 = new LinearLayout.LayoutParams(loadDrawable.getWidth() * imageHeight
						/ loadDrawable.getHeight(), imageHeight);
			} else {
				lp1 = new LinearLayout.LayoutParams(loadDrawable.getWidth() * adjustHight
						/ loadDrawable.getHeight(), adjustHight);
			}
		} else { // 按宽缩放,然后根据宽剪切
			if (imageWidth > adjustWidth) {
				lp1 = new LinearLayout.LayoutParams(imageWidth, loadDrawable.getHeight()
						* imageWidth / loadDrawable.getWidth());
			} else {
				lp1 = new LinearLayout.LayoutParams(adjustWidth, loadDrawable.getHeight()
						* adjustWidth / loadDrawable.getWidth());
			}
		}
		ll.addView(iv, lp1);
		
		// The new ImageView gets no bitmap above and is filled here by the image loader with the
		// same options.
		imageLoader.displayImage(url, iv, options);
	}
}
