/*
 * Fills topic rows that show a counted title and a strip of images. init fills the common parts,
 * then the title, then the subclass's images. The four-argument setImage loads a URL in the
 * background and shows defultImageId meanwhile. When the bitmap arrives, it finds the row again by
 * its URL tag and hands the bitmap to the subclass's Bitmap setImage. The two longer setImage
 * variants let subclasses add one sized ImageView to a container, from a Drawable or from a URL
 * shown directly by the shared loader.
 */
package com.landedor.ui.adapter.zhuanti;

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

import com.landedor.model.ImageItem;
import com.landedor.model.Zhuanti;
import com.landedor.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * Topic adapter for rows with a title and images. Subclass constructors set defultImageId,
 * errorImageId and titleViewId and implement initImage and the two short setImage variants.
 */
public abstract class ImageZhuantiAdapter<T extends ImageItem> extends ZhuantiAdapter<T> {

	/**
	 * A single shared ImageLoader instance serves every row.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * The three resource ids are read only during init and loading, so a subclass must set them in
	 * its constructor.
	 */
	protected int defultImageId;

	protected int errorImageId;

	protected int titleViewId;

	public ImageZhuantiAdapter(Context context, Zhuanti<T> zhuanti, ListView listView,
			boolean hasEgg, String type, int listItemLayoutId) {
		super(context, zhuanti, listView, hasEgg, type, listItemLayoutId);
	}

	@Override
	protected void init() {
		initCommon();
		initTitle();
		initImage();
	}

	protected void initTitle() {
		vh.titleTv = (TextView) itemView.findViewById(titleViewId);
		// With image_count 5 and title "abc", the row reads "(5图) abc", with the count part in
		// pink.
		String title = "<font color='#ff6692'>(" + item.getImage_count() + "图) "
				+ "</font><font color'#ffffff'>" + item.getTitle() + "</font>";
		vh.titleTv.setText(Html.fromHtml(title));
	}

	protected abstract void initImage();

	protected abstract void setImage(Drawable image, String imageUrl, LinearLayout imageView);

	protected abstract void setImage(Bitmap image, String imageUrl, LinearLayout imageView);

	protected void setImage(Drawable image, String imageUrl, LinearLayout imageView, int adjustWidth,
			int adjustHight, LinearLayout.LayoutParams lp) {
		// Each image gets its own wrapper LinearLayout placed with lp, so lp controls margins and
		// spacing while adjustWidth × adjustHight sizes the picture itself.
		LinearLayout ll = new LinearLayout(context);
		imageView.addView(ll, lp);
		ImageView iv = new ImageView(context);
		iv.setImageDrawable(image);
		ll.addView(iv, new LinearLayout.LayoutParams(adjustWidth, adjustHight));
	}

	protected void setImage(String imageUrl, LinearLayout imageView, int adjustWidth, int adjustHight,
			LinearLayout.LayoutParams lp, DisplayImageOptions options) {
		LinearLayout ll = new LinearLayout(context);
		imageView.addView(ll, lp);
		ImageView iv = new ImageView(context);
		// FIT_XY stretches the loaded picture to exactly adjustWidth × adjustHight, ignoring its
		// aspect ratio.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		ll.addView(iv, new LinearLayout.LayoutParams(adjustWidth, adjustHight));
		imageLoader.displayImage(imageUrl, iv, options);
	}

	/**
	 * The container shows defultImageId while loading and is tagged with the URL, so a late result
	 * finds its row (or none, if the row was recycled). pb may be null.
	 */
	protected void setImage(final String imageUrl, final LinearLayout imageView, final ProgressBar pb,
			final DisplayImageOptions options) {
		// Clearing the container and re-tagging it with this URL means a result still pending for
		// the row's previous URL no longer finds this container. A blank URL leaves the container
		// empty, and nothing is loaded.
		imageView.removeAllViews();
		imageView.setTag(imageUrl);
		if (StringUtils.isNotBlank(imageUrl)) {
			imageLoader.loadImage(imageUrl, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// The placeholder goes into the container captured here; the final image is
					// placed in whatever view carries the tag when loading ends.
					setImage(getDrawable(defultImageId), imageUri, imageView);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if (pb != null) {
						pb.setVisibility(View.GONE);
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The lookup is by tag in the whole list. If the row has been reused for
					// another URL, the result is null and the loaded bitmap is dropped.
					LinearLayout imageViewByTag = (LinearLayout) listView.findViewWithTag(imageUri);
					if (imageViewByTag != null) {
						imageViewByTag.removeAllViews();
						if (loadedImage == null) {
							// A null bitmap is replaced by the errorImageId resource, so the row
							// never stays on the placeholder after completion.
							loadedImage = BitmapFactory.decodeResource(context.getResources(), errorImageId);
						}
						if (pb != null) {
							pb.setVisibility(View.GONE);
						}
						setImage(loadedImage, imageUri, imageViewByTag);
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

}
