/*
 * Renders a chat conversation as a ListView: a ChatItemBean becomes a right-side row when its
 * sender id equals the logged-in MainService.user, and a left-side row otherwise. Every row view
 * carries two tags, tag_view recording whether it was built as a left row and tag_view2 holding
 * its ViewHolder, so getView reuses a recycled view only when its side matches and inflates a new
 * layout when it does not. Message text passes through StringUtils and Html.fromHtml with the
 * getter field to embed face drawables, and images load through one shared ImageLoader with
 * rounded-corner options. Tapping the avatar opens the other user's home page; tapping the picture
 * opens SinglePhotoActivity with all the message's large image URLs.
 */
package com.landedor.kj.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landedor.kj.model.ChatItemBean;
import com.landedor.kj.model.PictureBean;
import com.landedor.kj.ui.single.SinglePhotoActivity;
import com.landedor.kj.ui.single.UserHomeActivity;
import com.landedor.logic.MainService;
import com.landedor.utils.FaceUtils;
import com.landedor.utils.StringUtils;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class NewsFinalAdapter extends GexingKJBaseAdapter<ChatItemBean> {

	private Context context;

	private List<ChatItemBean> chatItemList;

	private ImageView view1, view2, view3;

	private String nickname;

	private String avatar;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * After each getView it holds the side of the row just bound; the later part of getView reads
	 * it to pick the nickname and avatar.
	 */
	private boolean isLeft;
	/**
	 * Child views of one row, found once by initView and stored on the row under tag_view2.
	 */
	private class ViewHolder {
		TextView contenTv;
		ImageView header;
		TextView nickTextView;
		TextView time;
		LinearLayout picLl;
		ImageView contentIv;
	}


	public NewsFinalAdapter(Context context) {
		super(context);
		this.context = context;
		this.imageLoader = ImageLoader.getInstance();
		this.options = new DisplayImageOptions.Builder()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.showStubImage(R.drawable.main_avatar_default)
				.showImageForEmptyUri(R.drawable.main_avatar_default)
				.showImageOnFail(R.drawable.main_avatar_default)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
	}

	/**
	 * The nickname and avatar belong to the other party and are shown on left rows.
	 */
	public NewsFinalAdapter(Context context, List<ChatItemBean> items,
			String nickname, String avatar) {
		this(context);
		this.chatItemList = items;
		this.nickname = nickname;
		this.avatar = avatar;
	}

	public void setItems(List<ChatItemBean> items) {
		this.chatItemList = items;
	}

	public int getCount() {
		return chatItemList != null && chatItemList.size() != 0 ? chatItemList
				.size() : 0;
	}

	public Object getItem(int position) {
		return chatItemList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	private int picLen;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The passed-in view is kept so its side tag can still be read after convertView is
		// replaced by a new inflation.
		final View view = convertView;
		ViewHolder holder;
		final ChatItemBean singleItem = chatItemList.get(position);
		// chat_from is parsed as an int, so a non-numeric sender throws NumberFormatException
		// here; with chat_from "42" and a logged-in id of 42 the right layout is used.
		if (Integer.parseInt(singleItem.getChat_from()) == MainService.user
				.getId()) {
			if (view == null) {
				convertView = inflate(
						R.layout.new_kj_chat_item_right);
				holder = new ViewHolder();
				convertView.setTag(R.id.tag_view2, holder);
				// 不同的转向特殊处理
				initView(convertView, holder);
			} else {
				// 如果相同，会是左还是右，不是左就是右
				isLeft = (Boolean) view.getTag(R.id.tag_view);
				// A recycled row built for the left side cannot show an outgoing message, so a
				// right layout is inflated instead of reusing it.
				if (isLeft) {
					convertView = inflate(
							R.layout.new_kj_chat_item_right);
					holder = new ViewHolder();
					convertView.setTag(R.id.tag_view2, holder);
					// 不同的转向特殊处理
					initView(convertView, holder);
				} else {
					holder = (ViewHolder) convertView.getTag(R.id.tag_view2);
				}
			}
			// Each row leaves getView tagged with its side, so the next time this view is recycled
			// the check above can compare.
			isLeft = false;
			convertView.setTag(R.id.tag_view, isLeft);
			// 记录当前被选中的view的状态 左或者右
		} else {
			if (view == null) {
				convertView = inflate(
						R.layout.new_kj_chat_item_left);
				holder = new ViewHolder();
				convertView.setTag(R.id.tag_view2, holder);
				initView(convertView, holder);
			} else {
				isLeft = (Boolean) view.getTag(R.id.tag_view);
				// A recycled right-side row is likewise replaced by a fresh left layout rather
				// than reused.
				if (!isLeft) {
					convertView = inflate(
							R.layout.new_kj_chat_item_left);
					holder = new ViewHolder();
					convertView.setTag(R.id.tag_view2, holder);
					initView(convertView, holder);
				} else {
					holder = (ViewHolder) convertView.getTag(R.id.tag_view2);
				}
			}
			isLeft = true;
			convertView.setTag(R.id.tag_view, isLeft);
		}
		// The getter turns each embedded image source into a face drawable through FaceUtils.
		holder.contenTv.setText(Html.fromHtml(
				StringUtils.getCharSequence(singleItem.getContent()),
				getter, null));

		// Only an exactly empty string hides the text view.
		holder.contenTv.setVisibility("".equals(singleItem.getContent()) ? View.GONE : View.VISIBLE);
		
			// isLeft now matches this row, so left rows show the partner's nickname and right rows
			// the fixed label for the user.
			holder.nickTextView.setText(isLeft ? nickname : "我");
			holder.time.setText(singleItem.getAdd_time());
			// 加载发送者头像
			imageLoader
					.displayImage(isLeft ? avatar : MainService.user
							.getAvatar(), holder.header, options);
			// Only the first image is shown; with no images an empty URI is passed and the picture
			// views are hidden just below.
			imageLoader.displayImage(singleItem.getImages().size()>0?singleItem.getImages().get(0).getSrc():"", holder.contentIv, options);
			holder.picLl.setVisibility(singleItem.getImages().size()>0 ? View.VISIBLE : View.GONE);

			holder.contentIv.setVisibility(singleItem.getImages().size()>0 ? View.VISIBLE : View.GONE);
			// 点击头像跳到发信人的主页

			holder.header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					// Only messages from someone other than the current user open a profile; this
					// test compares strings, so the id is turned into text to match chat_from, and
					// context must be an Activity for the transition cast.
					if (!singleItem.getChat_from().equals(
							MainService.user.getId() + "")) {
						it.setClass(context, UserHomeActivity.class);
						it.putExtra("uid",
								Long.parseLong(singleItem.getChat_from()));
						it.putExtra("nickname", nickname);
						context.startActivity(it);
						((Activity) context).overridePendingTransition(
								R.anim.translatex100to0,
								R.anim.translatex0tof100);
					}
				}
			});


			// The bean is stored on the view so the click handler reads whichever item the view
			// was bound to last.
			holder.contentIv.setTag(singleItem);
			// 为每个图片设置点击事件，跳
			holder.contentIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					ChatItemBean bean = (ChatItemBean) v.getTag();
					// 准备数据
					Bundle bundle = new Bundle();
					ArrayList<String> array = new ArrayList<String>();
					// Every image's large URL is passed, and the viewer starts at index 0.
					for (PictureBean pic : bean.getImages()) {
						array.add(pic.getBigSrc());
					}
					bundle.putStringArrayList(
							"com.landedor.ui.kj.SinglePhotoActivity.IMAGES",
							array);
					bundle.putInt(
							"com.landedor.ui.kj.SinglePhotoActivity.IMAGE_POSITION",
							0);
					bundle.putInt(
							"com.landedor.ui.kj.SinglePhotoActivity.PIC_TYPE",
							0);
					it.putExtras(bundle);
					it.setClass(context, SinglePhotoActivity.class);
					context.startActivity(it);
				}
			});
			return convertView;
	}

	/**
	 * Called only for freshly inflated rows; reused rows depend on the holder already stored under
	 * tag_view2.
	 */
	private void initView(View convertView, ViewHolder holder) {
		holder.header = (ImageView) getViewById(convertView,
				R.id.kj_chat_item_iv_avatar);
		holder.contenTv = (TextView) getViewById(convertView,
				R.id.kj_chat_item_text);
		holder.nickTextView = (TextView) getViewById(convertView,
				R.id.kj_chat_item_text_name);
		holder.time = (TextView) getViewById(convertView,
				R.id.kj_chat_item_text_time);
		holder.picLl = (LinearLayout) getViewById(convertView,
				R.id.kj_chat_item_ll_pic);
		holder.contentIv = (ImageView) getViewById(convertView,
				R.id.kj_chat_item_iv_pic1);
	}

	/**
	 * Html.fromHtml calls this once per img tag, and the drawable returned comes from FaceUtils
	 * for that source string.
	 */
	public Html.ImageGetter getter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			return FaceUtils.getFaceDrawable(context, source);
		}
	};

}
