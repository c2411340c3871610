package com.landedor.kj.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.kj.model.NewsCenterLiuyanListItem;
import com.landedor.utils.CircleImageUtils;
import com.landedor.utils.FaceUtils;
import com.landedor.utils.StringUtils;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

/**
 * Lists message conversations in the news center. Each row shows the other user, the latest text,
 * the time, an unread badge and a privacy marker.
 */
public class LiuyanListViewAdapter extends GexingKJBaseAdapter {
	/**
	 * Maps an img src to a drawable resource id. A source that is no drawable id gives null.
	 */
	public Html.ImageGetter getter = new Html.ImageGetter() {// 表情解析处理类(Html->Drawable)
		public Drawable getDrawable(String source) { // source->图标id
			return FaceUtils.getFaceDrawable(context, source);
		}
	};
	private ListView mListView;
	List<NewsCenterLiuyanListItem> items = null;
	Context context;

	private ImageLoader imageLoader;

	public LiuyanListViewAdapter(Context context) {
		super(context);
		this.context = context;
		imageLoader = ImageLoader.getInstance();
	}

	public void setItems(List<NewsCenterLiuyanListItem> items) {
		this.items = items;
	}

	public void setListView(ListView listview) {
		this.mListView = listview;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0 rows.
		return items == null || items.size() == 0 ? 0 : items.size();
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
		// A recycled view is reused only if it contains this layout's nickname view. Otherwise a
		// new view is inflated.
		if (convertView == null || convertView.findViewById(R.id.kj_newscenter_liuyan_list_item_tv_nickname) == null) {
			convertView = inflate(R.layout.kj_newscenter_liuyan_list_item);
		}

		((TextView) convertView.findViewById(R.id.kj_newscenter_liuyan_list_item_tv_nickname)).setText(items.get(
				position).getUser().getUser_nickname());
		((TextView) convertView.findViewById(R.id.kj_newscenter_liuyan_list_item_tv_xuanyan)).setText(Html.fromHtml(
				StringUtils.getCharSequence(items.get(position).getContent()), getter, null));
		((TextView) convertView.findViewById(R.id.kj_newscenter_liuyan_list_item_tv_time)).setText(items.get(position)
				.getTime());

		// Both branches set the badge and the background, because a recycled row may still hold
		// the other state. For example, with 3 unread messages the badge reads "3" on the
		// highlight color.
		if (items.get(position).getNew_msg_num() == 0) {
			convertView.findViewById(R.id.kj_newscenter_liuyan_list_item_new_tv).setVisibility(View.GONE);
			convertView.setBackgroundColor(getColor(R.color.kj_newscenter_list_item_total_bg));
		} else {
			convertView.findViewById(R.id.kj_newscenter_liuyan_list_item_new_tv).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.kj_newscenter_liuyan_list_item_new_tv)).setText(""
					+ items.get(position).getNew_msg_num());

			convertView.setBackgroundColor(getColor(R.color.kj_newscenter_list_item_isnew_total_bg));
		}
		if (items.get(position).getIs_privacy() == 0) {
			// INVISIBLE keeps the marker's space, so the row layout does not shift between private
			// and public rows.
			convertView.findViewById(R.id.kj_newscenter_liuyan_list_item_private_tv).setVisibility(View.INVISIBLE);
		} else {
			convertView.findViewById(R.id.kj_newscenter_liuyan_list_item_private_tv).setVisibility(View.VISIBLE);
		}

		String avatar = items.get(position).getUser().getUser_avatar();
		final ImageView avatarView = (ImageView) convertView
				.findViewById(R.id.kj_newscenter_liuyan_list_item_iv_avatar);
		// The placeholder shows until the async load completes, so the row does not show an
		// avatar left over from recycling.
		avatarView.setImageResource(R.drawable.default_avatar);
		// Blank avatar URLs are not requested from the loader.
		if (StringUtils.isNotBlank(avatar)) {
			imageLoader.displayImage(avatar, avatarView, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Bitmap roundImage = CircleImageUtils.toRoundCorner(loadedImage, 10);
					((ImageView) view).setImageBitmap(roundImage);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		} else {
			imageLoader.cancelDisplayTask(avatarView);
		}
		return convertView;
	}

}
