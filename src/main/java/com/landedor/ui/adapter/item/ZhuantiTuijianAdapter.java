/*
 * Feeds an endless carousel of Zhuanti cover images to a ViewFlowAutoSwitch. The set is copied to
 * a list once, the count is reported as Integer.MAX_VALUE, and every position wraps onto the list
 * with position % size. Each view loads its item's main image and sends a click on it to
 * MainActivity with that item.
 */
package com.landedor.ui.adapter.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landedor.model.ViewHolder;
import com.landedor.model.Zhuanti;
import com.landedor.ui.adapter.base.GexingBaseAdapter;
import com.landedor.ui.single.MainActivity;
import com.landedor.utils.CollectionUtils;
import com.landedor.utils.StringUtils;
import com.landedor.view.viewflow.ViewFlowAutoSwitch;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class ZhuantiTuijianAdapter extends GexingBaseAdapter {
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * One holder is shared by every getView call, so its image field refers to the view bound most
	 * recently.
	 */
	private ViewHolder vh = new ViewHolder();
	private Context mContext;
	private LinkedHashSet<Zhuanti> zhuantiSet;
	private ArrayList<Zhuanti> zhuantiList;
	/**
	 * Read once from the list in the three-argument constructor, so calling setToList alone leaves
	 * it unchanged.
	 */
	private int size;
	private ViewFlowAutoSwitch viewflow;

	/**
	 * Sets no list and leaves size at 0, so getCount reports no items.
	 */
	public ZhuantiTuijianAdapter(Context context) {
		super(context);
		this.mContext = context;

		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading().cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
		imageLoader = ImageLoader.getInstance();
	}

	public ZhuantiTuijianAdapter(Context context,
			LinkedHashSet<Zhuanti> zhuantiSet, ViewFlowAutoSwitch viewflow) {
		this(context);
		this.zhuantiSet = zhuantiSet;
		setToList();
		size = zhuantiList.size();
		this.viewflow = viewflow;
	}

	@Override
	public int getCount() {
		// Any non-empty list gives Integer.MAX_VALUE so the flow can keep scrolling while
		// positions repeat the list: with 5 items, position 12 shows item 12 % 5 = 2.
		return size == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return zhuantiList.get(position % size);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected void setToList() {
		this.zhuantiList = CollectionUtils.setToArrayList(zhuantiSet);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zhuanti_tuijian, null);
		}
		debug("cur position:" + (position % size));
		vh.zhuanti_tuijianIv = (ImageView) convertView
				.findViewById(R.id.zhuanti_tuijian_image);
		final String imageUrl = zhuantiList.get(position % size)
				.getMain_image();
		// The url tag lets onLoadingComplete find, among the flow's current views, the one still
		// showing this url, so a view recycled to another item does not get the bitmap.
		vh.zhuanti_tuijianIv.setTag(imageUrl);
		// A blank url starts no load and sets no new click listener.
		if (StringUtils.isNotBlank(imageUrl)) {
			debug("imageurl !null");

			imageLoader.loadImage(imageUrl, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							vh.zhuanti_tuijianIv
									.setImageDrawable(getDrawable(R.drawable.shaitu_default_meituzhuanti));
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							ImageView imageViewByTag = (ImageView) viewflow
									.findViewWithTag(imageUri);
							debug("tuijian adapter callback");
							// Nothing is drawn when no view in the flow still carries this url.
							if (imageViewByTag != null && loadedImage != null) {
								debug("cachedImage != null");
								imageViewByTag.setImageBitmap(loadedImage);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
			vh.zhuanti_tuijianIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click opens the wrapped item and needs context to be a MainActivity.
					debug(position % size + " clicked");
					((MainActivity) context).getZhuantiAct(zhuantiList
							.get(position % size));
				}
			});
		}
		return convertView;
	}
}
