/*
 * Binds a list of message items to chat-style rows. Messages whose author id matches the logged-in
 * user's id in MainService go to a right-hand layout labelled "我", and all others go to a
 * left-hand layout showing the author's nickname. Each row shows the HTML text with face icons
 * drawn by getter, the time, and an avatar from the shared ImageLoader that is rounded once it
 * loads. It also fills up to three picture slots. Tapping the avatar opens a home page with the
 * author's uid and nickname, and getView reads the list set by the constructor or setItems.
 */
package com.landedor.kj.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.kj.model.LiuyanSingleItem;
import com.landedor.kj.ui.single.SelfHomeActivity;
import com.landedor.kj.ui.single.UserHomeActivity;
import com.landedor.logic.MainService;
import com.landedor.utils.CircleImageUtils;
import com.landedor.utils.FaceUtils;
import com.landedor.utils.StringUtils;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class LiuyanFinalAdapter extends GexingKJBaseAdapter {
	/**
	 * Turns an img tag's src into a drawable resource id. A src that is no drawable id gives
	 * null.
	 */
	public Html.ImageGetter getter = new Html.ImageGetter() {// 表情解析处理类(Html->Drawable)
		public Drawable getDrawable(String source) { // source->图标id
			return FaceUtils.getFaceDrawable(context, source);
		}
	};
	/**
	 * Shared by the face getter and the avatar click listeners. The listeners cast it to Activity
	 * to set the slide transition, so avatar taps need an Activity context.
	 */
	private Context context;

	/**
	 * Shared singleton loader, used for both avatars and message pictures.
	 */
	private ImageLoader imageLoader;
	private ListView mListView;
	/**
	 * Overwritten on every getView with the three picture slots of the row being bound, and read
	 * only within that call.
	 */
	private ImageView view1, view2, view3;
	/**
	 * Picture count of the row most recently bound. Slots below this index are shown and the rest
	 * are hidden.
	 */
	private int picLen;
	private List<LiuyanSingleItem> liuyanItemList;

	private DisplayImageOptions options;

	public LiuyanFinalAdapter(Context context) {
		super(context);
		this.context = context;
		imageLoader = ImageLoader.getInstance();

		// These options apply only to message pictures. A reused slot is cleared before loading so
		// it doesn't show an older picture, downloads are cached on disk, RGB_565 uses 2 bytes per
		// pixel, and each picture fades in over 300 ms.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading().cacheOnDisc()// 设置图片SD卡缓存
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}

	/**
	 * Same loader and options setup as the one-argument constructor, with the list supplied up
	 * front.
	 */
	public LiuyanFinalAdapter(Context context, List<LiuyanSingleItem> items) {
		this(context);
		liuyanItemList = items;
	}

	public void setItems(List<LiuyanSingleItem> items) {
		liuyanItemList = items;
	}

	public void setListView(ListView listview) {
		this.mListView = listview;
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so getView is only asked for rows once items
		// exist.
		return liuyanItemList == null || liuyanItemList.size() == 0 ? 0 : liuyanItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return liuyanItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LiuyanSingleItem singleItem = liuyanItemList.get(position);
		// The author is compared with the logged-in user by id to choose the right or left layout.
		if (liuyanItemList.get(position).getLiuyanUser().getUser_id() == MainService.user.getId()) {
			// The recycled row may come from the other layout, so it is kept only if it contains
			// the right-hand avatar id and is inflated fresh otherwise.
			if (convertView == null || convertView.findViewById(R.id.kj_chat_item_right_iv_avatar) == null) {
				convertView = inflate(R.layout.kj_chat_item_right);
			}
			((TextView) convertView.findViewById(R.id.kj_chat_item_right_text)).setText(Html.fromHtml(
					StringUtils.getCharSequence(singleItem.getLiuyanText().getContent()), getter, null));
			((TextView) convertView.findViewById(R.id.kj_chat_item_right_text_name)).setText("我");
			((TextView) convertView.findViewById(R.id.kj_chat_item_right_text_time)).setText(singleItem
					.getLiuyanText().getTime());
			((ImageView) convertView.findViewById(R.id.kj_chat_item_right_iv_avatar))
					.setImageResource(R.drawable.default_avatar);

			((ImageView) convertView.findViewById(R.id.kj_chat_item_right_iv_avatar))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it = new Intent();
							// The id is checked again when the avatar is tapped: a match opens
							// SelfHomeActivity and any other id opens UserHomeActivity. Both
							// receive uid and nickname extras.
							if (singleItem.getLiuyanUser().getUser_id() == MainService.user.getId()) {
								it.setClass(context, SelfHomeActivity.class);
							} else {
								it.setClass(context, UserHomeActivity.class);
							}
							it.putExtra("uid", singleItem.getLiuyanUser().getUser_id());
							it.putExtra("nickname", singleItem.getLiuyanUser().getUser_nickname());
							context.startActivity(it);
							((Activity) context).overridePendingTransition(R.anim.translatex100to0,
									R.anim.translatex0tof100);
						}
					});

			// The avatar uses the loader's default options plus this listener, and only the
			// completion callback does any work.
			imageLoader.displayImage(singleItem.getLiuyanUser().getUser_avatar(),
					(ImageView) convertView.findViewById(R.id.kj_chat_item_right_iv_avatar),
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// The downloaded bitmap gets corners of radius 10 and replaces the
							// image the loader displayed.
							Bitmap roundImage = CircleImageUtils.toRoundCorner(loadedImage, 10);
							((ImageView) view).setImageBitmap(roundImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});

			LinearLayout picRightLl = ((LinearLayout) convertView.findViewById(R.id.kj_chat_item_right_ll_pic));
			// Example: with two pictures, slots 1 and 2 become visible and load URLs 0 and 1, and
			// slot 3 is set to GONE. The loop relies on there being at most three pictures, one
			// per slot.
			picLen = singleItem.getLiuyanText().getPic().size();
			if (singleItem.getLiuyanText().getPic().size() > 0) {
				picRightLl.setVisibility(View.VISIBLE);

				view1 = (ImageView) picRightLl.findViewById(R.id.kj_chat_item_right_iv_pic1);
				view2 = (ImageView) picRightLl.findViewById(R.id.kj_chat_item_right_iv_pic2);
				view3 = (ImageView) picRightLl.findViewById(R.id.kj_chat_item_right_iv_pic3);
				ImageView[] views = { view1, view2, view3 };
				for (int i = 0; i < picLen; i++) {
					views[i].setVisibility(View.VISIBLE);
					imageLoader.displayImage((String) singleItem.getLiuyanText().getPic().get(i), views[i], options);
				}
				// Hides the unused slots, which a recycled row may still show from an earlier
				// message.
				for (int i = picLen; i < views.length; i++) views[i].setVisibility(View.GONE);
			} else {
				// With no pictures, the whole picture strip is hidden instead of each slot.
				picRightLl.setVisibility(View.GONE);
			}

		} else {
			// Same recycling check as the right-hand branch, using the left layout's avatar id.
			if (convertView == null || convertView.findViewById(R.id.kj_chat_item_left_iv_avatar) == null) {
				convertView = inflate(R.layout.kj_chat_item_left);
			}
			((TextView) convertView.findViewById(R.id.kj_chat_item_left_text)).setText(Html.fromHtml(
					StringUtils.getCharSequence(singleItem.getLiuyanText().getContent()), getter, null));
			((TextView) convertView.findViewById(R.id.kj_chat_item_left_text_name)).setText(singleItem
					.getLiuyanUser().getUser_nickname());
			((TextView) convertView.findViewById(R.id.kj_chat_item_left_text_time)).setText(singleItem
					.getLiuyanText().getTime());
			((ImageView) convertView.findViewById(R.id.kj_chat_item_left_iv_avatar))
					.setImageResource(R.drawable.default_avatar);

			((ImageView) convertView.findViewById(R.id.kj_chat_item_left_iv_avatar))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it = new Intent();
							// In this branch the author's id did not match when the row was bound,
							// so a tap opens UserHomeActivity unless MainService.user has changed
							// since.
							if (singleItem.getLiuyanUser().getUser_id() == MainService.user.getId()) {
								it.setClass(context, SelfHomeActivity.class);
							} else {
								it.setClass(context, UserHomeActivity.class);
							}
							it.putExtra("uid", singleItem.getLiuyanUser().getUser_id());
							it.putExtra("nickname", singleItem.getLiuyanUser().getUser_nickname());
							context.startActivity(it);
							((Activity) context).overridePendingTransition(R.anim.translatex100to0,
									R.anim.translatex0tof100);
						}
					});

			imageLoader.displayImage(singleItem.getLiuyanUser().getUser_avatar(),
					(ImageView) convertView.findViewById(R.id.kj_chat_item_left_iv_avatar),
					new ImageLoadingListener() {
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

			// Fills the left layout's three slots by the same rule as the right-hand row.
			LinearLayout picRightLl = ((LinearLayout) convertView.findViewById(R.id.kj_chat_item_left_ll_pic));
			picLen = singleItem.getLiuyanText().getPic().size();
			if (singleItem.getLiuyanText().getPic().size() > 0) {
				picRightLl.setVisibility(View.VISIBLE);

				view1 = (ImageView) picRightLl.findViewById(R.id.kj_chat_item_left_iv_pic1);
				view2 = (ImageView) picRightLl.findViewById(R.id.kj_chat_item_left_iv_pic2);
				view3 = (ImageView) picRightLl.findViewById(R.id.kj_chat_item_left_iv_pic3);
				ImageView[] views = { view1, view2, view3 };
				for (int i = 0; i < picLen; i++) {
					views[i].setVisibility(View.VISIBLE);
					imageLoader.displayImage((String) singleItem.getLiuyanText().getPic().get(i), views[i], options);
				}
				for (int i = picLen; i < views.length; i++) views[i].setVisibility(View.GONE);
			} else {
				picRightLl.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

}
