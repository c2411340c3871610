/*
 * Shows comment notifications. Each row has HTML content with face icons, the commenter's
 * nickname, the time and a rounded avatar. When the list is non-empty, one extra row using the
 * kj_news_center_sanjiao layout follows the last comment. Items come from the constructor or
 * setItems, and getView indexes them by position.
 */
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

import com.landedor.kj.model.NewsCenterComment;
import com.landedor.utils.CircleImageUtils;
import com.landedor.utils.FaceUtils;
import com.landedor.utils.StringUtils;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

/**
 * 新消息评论适配器
 */
public class NewsCenterCommonListViewAdapter extends GexingKJBaseAdapter {
	/**
	 * Converts an img src into a drawable resource id. A source that is no drawable id yields
	 * no drawable.
	 */
	public Html.ImageGetter getter = new Html.ImageGetter() {// 表情解析处理类(Html->Drawable)
		public Drawable getDrawable(String source) { // source->图标id
			return FaceUtils.getFaceDrawable(context, source);
		}
	};
	private ListView mListView;
	private List<NewsCenterComment> items;
	
	/**
	 * Shared singleton loader used only for avatars.
	 */
	private ImageLoader imageLoader;
	
	public NewsCenterCommonListViewAdapter(Context context, List<NewsCenterComment> items) {
		super(context);
		this.items = items;
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * Leaves items null, so getCount reports no rows until setItems supplies a list.
	 */
	public  NewsCenterCommonListViewAdapter(Context context){
		super(context);
		imageLoader = ImageLoader.getInstance();
	}
	
	public void setItems(List<NewsCenterComment> items) {
		this.items = items;
	}

	public void setListView(ListView listview) {
		this.mListView = listview;
	}

	@Override
	public int getCount() {
		// One row is added for the trailing decoration. Example: 3 comments give 4 rows, where
		// positions 0 to 2 are comments and position 3 is the trailer. A null or empty list gives
		// 0.
		return items == null || items.size() == 0 ? 0 : items.size() +1;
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
		// The trailer row is inflated fresh each time and ignores the recycled view.
		if (position == items.size()){
			convertView = inflate(R.layout.kj_news_center_sanjiao);
		} else {
			// A recycled trailer view lacks the nickname id, so finding that id decides whether
			// the view can be reused.
			if (convertView == null || convertView.findViewById(R.id.kj_newscenter_comment_list_item_tv_nickname) == null) {
				convertView = inflate(R.layout.kj_newscenter_comment_list_item);
			}
				
			((TextView) convertView.findViewById(R.id.kj_newscenter_comment_list_item_tv_content)).setText(Html.fromHtml(
					StringUtils.getCharSequence(items.get(position).getComment_content()), getter , null));
			
			((TextView) convertView.findViewById(R.id.kj_newscenter_comment_list_item_tv_nickname)).setText(items
					.get(position).getUser().getUser_nickname());
			
			((TextView) convertView.findViewById(R.id.kj_newscenter_comment_list_item_tv_time)).setText(items
					.get(position).getComment_time());
			
			String avatar = items.get(position).getUser().getUser_avatar();
			// The default avatar shows first. Blank avatar URLs skip loading; otherwise the rounded
			// download replaces it.
			((ImageView) convertView.findViewById(R.id.kj_newscenter_comment_list_item_iv_avatar))
			.setImageResource(R.drawable.default_avatar);
			if( StringUtils.isNotBlank(avatar) ){
				
				imageLoader.displayImage(avatar, (ImageView) convertView.findViewById(R.id.kj_newscenter_comment_list_item_iv_avatar), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						Bitmap roundImage = CircleImageUtils.toRoundCorner(loadedImage, 10);
						((ImageView)view).setImageBitmap(roundImage);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			} else {
				// With no avatar URL, any pending load on this reused ImageView is cancelled, so
				// another row's download can't land here over the default avatar.
				imageLoader.cancelDisplayTask((ImageView) convertView.findViewById(R.id.kj_newscenter_comment_list_item_iv_avatar));
			}
		}
		
		return convertView;
	}

	
}
