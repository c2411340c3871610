/*
 * Binds a list of NewsFeedItem rows into a ListView, one row per item showing title, time,
 * description, a number and an avatar. The list comes from setItems and is read on every getCount
 * and getView call. Descriptions holding both "[" and "]" go through FaceUtils and Html.fromHtml
 * with the getter field, so embedded image tags resolve to drawables; other text is set unchanged.
 * Avatars are loaded by ImageLoader and rounded after loading, or the default avatar is shown when
 * the item has no icon.
 */
package com.landedor.kj.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landedor.kj.model.NewsFeedItem;
import com.landedor.utils.CircleImageUtils;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import shouji.gexing.framework.utils.FaceUtils;

/**
 * 消息Adapter
 * 
 */
public class NewsFeedListAdapter extends GexingKJBaseAdapter<NewsFeedItem> {
	/**
	 * Row child views are looked up again on every getView call and kept in these fields only
	 * until the next call, so they always point at the row bound last.
	 */
	private TextView tvTitle;
	private TextView tvTime;
	private TextView tvNum;
	private TextView tvDesc;
	private ImageView ivkeepon;
	Context context;
	/**
	 * Stays null until setItems is called; until then getCount reports 0 rows.
	 */
	List<NewsFeedItem> items = null;

	private ImageView ivheader;

	/**
	 * Used only when an item has no icon: the default avatar serves as stub, empty-URI and failure
	 * image, cached in memory and on disc, without scaling.
	 */
	DisplayImageOptions options_header = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.main_avatar_default)
			.showImageForEmptyUri(R.drawable.main_avatar_default)
			.showImageOnFail(R.drawable.main_avatar_default).cacheInMemory()
			.cacheOnDisc().imageScaleType(ImageScaleType.NONE).build();

	public NewsFeedListAdapter(Context context) {
		super(context);
		this.context = context;
	}

	public void setItems(List<NewsFeedItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as 0 rows.
		return items != null && items.size() != 0 ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing row is inflated; a recycled row is reused as is, because each child's
		// text, visibility or image is set again below.
		if (convertView == null) {
			convertView = inflate(R.layout.main_fragment_news_home_item);
		}
	
		tvTitle = (TextView) getViewById(convertView,R.id.main_fragement_news_item_tv_title);
		tvTime = (TextView) getViewById(convertView,R.id.main_fragement_news_item_tv_time);
		tvNum = (TextView) getViewById(convertView,R.id.main_fragement_news_item_tv_num);
		tvDesc = (TextView) getViewById(convertView,R.id.main_fragement_news_item_tv_desc);
		ivheader = (ImageView) getViewById(convertView,R.id.main_fragement_news_item_iv_header);
		ivkeepon = (ImageView) getViewById(convertView,R.id.main_fragement_news_item_iv_keepon);

		NewsFeedItem bean;
		ivheader.setVisibility(View.VISIBLE);
		int size;
		bean = items.get(position);
		if (bean != null) {
			tvTitle.setText(bean.getTitle());
			// Appending an empty string means setText always receives a String, never the int
			// overload that treats its argument as a resource id.
			tvTime.setText(bean.getTime() + "");
					// For "hi[smile]", "[" is at 2 and "]" at 8, so the text is converted; a plain
					// "hello" fails the check and is set directly.
					if (bean.getDesc()!= null
							&& bean.getDesc().indexOf("[") >= 0
							&& bean.getDesc().indexOf("]") > 0) {
						tvDesc.setText(Html.fromHtml(
								FaceUtils.getCharSequence(bean.getDesc()),
								getter,
								null));
					} else {
				tvDesc.setText(bean.getDesc());
			}
			// The number is hidden only when it equals the string "0"; any other value is shown.
			if (!"0".equals(bean.getNum())) {
				tvNum.setText(bean.getNum() + "");
				tvNum.setVisibility(View.VISIBLE);
			} else {
				tvNum.setVisibility(View.GONE);
			}
			ivkeepon.setImageResource(R.drawable.avatar_shadow);
			// getIcon must not return null; only its first URL is displayed.
			size = bean.getIcon().size();
			if (size > 0) {
				ivheader.setVisibility(View.VISIBLE);
				// No DisplayImageOptions are passed, so the loader's default options apply; the
				// listener replaces the loaded bitmap with a copy rounded at radius 10.
				ImageLoader.getInstance().displayImage(bean.getIcon().get(0),
						ivheader, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// 设置 圆角图像
								Bitmap bitmap = CircleImageUtils.toRoundCorner(
										loadedImage, 10);
								((ImageView) view).setImageBitmap(bitmap);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			} else {
				// A null URI makes the loader show the default avatar, which also clears an avatar
				// left over from a recycled row.
				ImageLoader.getInstance().displayImage(null, ivheader, options_header);
			}

		}
		return convertView;
	}

	/**
	 * Each img source in the text should be a decimal resource id; any other gives null. Bounds are
	 * set to the intrinsic size because Html drawables are not drawn without bounds.
	 */
	public Html.ImageGetter getter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			return com.landedor.utils.FaceUtils.getFaceDrawable(context, source);
		}
	};
}
