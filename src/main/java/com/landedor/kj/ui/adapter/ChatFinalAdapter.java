/*
 * Adapter that turns the message list of the first ChatListItem it is given into chat rows. Each
 * row is built from one of two layouts: messages from the logged-in user (MainService.user) use
 * the right layout, all others the left. Each row shows HTML message text with inline drawables
 * from getter, a name, a time, an avatar with rounded corners, and up to three picture thumbnails.
 * Tapping the avatar opens a profile screen, and tapping a thumbnail opens SinglePhotoActivity at
 * that picture's index. Rows read chatingItemList at both bind time and click time, so replacing
 * it through setItems changes what existing rows open.
 */
package com.landedor.kj.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.kj.model.ChatListItem;
import com.landedor.kj.model.ChatSingleItem;
import com.landedor.kj.ui.single.SelfHomeActivity;
import com.landedor.kj.ui.single.SinglePhotoActivity;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatFinalAdapter extends GexingKJBaseAdapter {

	/**
	 * List last passed to the first constructor or setItems; only its element 0 is read, so any
	 * later elements are never shown.
	 */
	List<ChatListItem> items;
	ChatListItem liuyanItem;
	/**
	 * Backing list for getCount, getItem and getView, taken from items.get(0); it stays null after
	 * the context-only constructor until setItems runs.
	 */
	List<ChatSingleItem> chatingItemList;
	private ListView mListView;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Picture count of the row being bound; getView overwrites it on every call, so it only holds
	 * a value during one bind.
	 */
	private int picLen;
	/**
	 * Row view built by the latest getView call; it is reset to null at the start of each call and
	 * returned at the end.
	 */
	private View itemView;
	private Context context;
	/**
	 * Picture slots of the row being bound, overwritten on every getView call; click listeners
	 * keep no reference to them.
	 */
	private ImageView view1, view2, view3;

	/**
	 * An empty items list makes items.get(0) throw IndexOutOfBoundsException, so callers must pass
	 * at least one ChatListItem.
	 */
	public ChatFinalAdapter(Context context, List<ChatListItem> items) {
		super(context);
		this.items = items;
		this.context = context;
		liuyanItem = items.get(0);
		this.chatingItemList = liuyanItem.getChatingItemList();
		// 获取图片加载实例
		imageLoader = ImageLoader.getInstance();
		// 设置图片加载相关属性
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();

	}
	/**
	 * Leaves items and chatingItemList null, so getCount reports 0 rows until setItems is called.
	 */
	public ChatFinalAdapter(Context context) {
		super(context);
		this.context = context;
		// 获取图片加载实例
		imageLoader = ImageLoader.getInstance();
		// 设置图片加载相关属性
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();

	}

	public void setListView(ListView listview) {
		this.mListView = listview;
	}

	/**
	 * Swaps the data source and picks element 0 again, throwing on an empty list. The method does
	 * not notify the ListView itself, so any refresh depends on the caller.
	 */
	public void setItems(List<ChatListItem> items) {
		this.items = items;
		liuyanItem = items.get(0);
		this.chatingItemList = liuyanItem.getChatingItemList();
	}

	@Override
	public int getCount() {
		// A null or empty message list both give 0 rows, so getItem and getView are not asked for
		// positions until a non-empty list is set.
		return (chatingItemList != null && chatingItemList.size() != 0) ? chatingItemList
				.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		// Throws if chatingItemList is null; it is only reached for positions below getCount,
		// which is 0 in that case.
		return chatingItemList.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id does not follow a message when the list is
		// replaced.
		return position;
	}

	/**
	 * Resolves img tags in message HTML whose src is a numeric drawable resource id. Any other src
	 * gives null.
	 */
	public Html.ImageGetter getter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			return FaceUtils.getFaceDrawable(context, source);
		}
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Cleared first so this call never returns the row from an earlier call.
		itemView = null;

		final ChatSingleItem singleitem = chatingItemList.get(position);

		// Chooses the side: the message author's id is compared with the logged-in user's id.
		// Equal ids go to the right layout, all others to the left.
		if (singleitem.getLiuyanUser().getUser_id() == MainService.user.getId()) {

			// Left and right rows use different layouts, so a recycled view is reused only if it
			// holds this side's avatar id. A recycled left row passed to a right-side message
			// lacks kj_chat_item_right_iv_avatar, so a new right row is inflated.
			if (convertView == null
					|| convertView
							.findViewById(R.id.kj_chat_item_right_iv_avatar) == null) {
				itemView = inflate(R.layout.kj_chat_item_right);

			} else {
				itemView = convertView;
			}

			((TextView) itemView.findViewById(R.id.kj_chat_item_right_text))
					.setText(Html
							.fromHtml(StringUtils.getCharSequence(singleitem
									.getLiuyanText().getText_content()),
									getter, null));

			((TextView) itemView
					.findViewById(R.id.kj_chat_item_right_text_name))
					.setText("我");

			((TextView) itemView
					.findViewById(R.id.kj_chat_item_right_text_time))
					.setText(singleitem.getLiuyanText().getText_time());
			((ImageView) itemView
					.findViewById(R.id.kj_chat_item_right_iv_avatar))
					.setImageResource(R.drawable.default_avatar);
			((ImageView) itemView
					.findViewById(R.id.kj_chat_item_right_iv_avatar))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent it = new Intent();
							// The author is checked again at click time. Messages on this branch
							// matched the user id when bound, so the tap normally opens
							// SelfHomeActivity with the author's uid and nickname.
							if (singleitem.getLiuyanUser().getUser_id() == MainService.user
									.getId()) {
								it.setClass(context, SelfHomeActivity.class);
							} else {
								it.setClass(context, UserHomeActivity.class);
							}
							it.putExtra("uid", singleitem.getLiuyanUser()
									.getUser_id());
							it.putExtra("nickname", singleitem.getLiuyanUser()
									.getUser_nickname());
							// The cast on the next statement needs the adapter's context to be an
							// Activity, or the tap fails with ClassCastException.
							context.startActivity(it);
							((Activity) context).overridePendingTransition(
									R.anim.translatex100to0,
									R.anim.translatex0tof100);
						}
					});

			// Uses the loader's default options, not the adapter's options. The default avatar set
			// just above stays in place while loading and after a failure, because only
			// onLoadingComplete changes the image.
			imageLoader.displayImage(singleitem.getLiuyanUser()
					.getUser_avatar(), (ImageView) itemView
					.findViewById(R.id.kj_chat_item_right_iv_avatar),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// Replaces the loaded bitmap with a corner-rounded copy (radius
							// argument 10) before showing it.
							Bitmap bitmap = CircleImageUtils.toRoundCorner(
									loadedImage, 10);
							((ImageView) view).setImageBitmap(bitmap);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});

			LinearLayout picRightLl = (LinearLayout) itemView
					.findViewById(R.id.kj_chat_item_right_ll_pic);

			// getTextPics() must not be null. The thumbnail loop below also needs it to hold at
			// most three entries, because views has exactly three slots and picLen 4 would index
			// views[3].
			picLen = singleitem.getLiuyanText().getTextPics().length;
			// With no pictures the whole container is hidden, and its slots keep whatever state an
			// earlier bind left.
			if (picLen == 0) {
				picRightLl.setVisibility(View.GONE);
			} else {
				picRightLl.setVisibility(View.VISIBLE);

				view1 = (ImageView) picRightLl
						.findViewById(R.id.kj_chat_item_right_iv_pic1);
				// Each listener reads the message again by position when tapped, sending all its
				// picture URLs plus the tapped slot's index. Slot 1 sends 0, slot 2 sends 1 and
				// slot 3 sends 2.
				view1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent();
						Bundle bundle = new Bundle();

						bundle.putStringArrayList(
								"com.landedor.ui.kj.SinglePhotoActivity.IMAGES",
								new ArrayList<String>(Arrays
										.asList(chatingItemList
												.get(position)
												.getLiuyanText().getTextPics())));
						bundle.putInt("com.landedor.ui.kj.SinglePhotoActivity.IMAGE_POSITION", 0);
						bundle.putInt("com.landedor.ui.kj.SinglePhotoActivity.PIC_TYPE", 0);
						it.putExtras(bundle);
						it.setClass(context, SinglePhotoActivity.class);
						context.startActivity(it);
					}
				});
				view2 = (ImageView) picRightLl
						.findViewById(R.id.kj_chat_item_right_iv_pic2);
				view2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent();
						Bundle bundle = new Bundle();

						bundle.putStringArrayList(
								"com.landedor.ui.kj.SinglePhotoActivity.IMAGES",
								new ArrayList<String>(Arrays
										.asList(chatingItemList
												.get(position)
												.getLiuyanText().getTextPics())));
						bundle.putInt("com.landedor.ui.kj.SinglePhotoActivity.IMAGE_POSITION", 1);
						bundle.putInt("com.landedor.ui.kj.SinglePhotoActivity.PIC_TYPE", 0);
						it.putExtras(bundle);
						it.setClass(context, SinglePhotoActivity.class);
						context.startActivity(it);
					}
				});
				view3 = (ImageView) picRightLl
						.findViewById(R.id.kj_chat_item_right_iv_pic3);
				view3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent();
						Bundle bundle = new Bundle();

						bundle.putStringArrayList(
								"com.landedor.ui.kj.SinglePhotoActivity.IMAGES",
								new ArrayList<String>(Arrays
										.asList(chatingItemList
												.get(position)
												.getLiuyanText().getTextPics())));
						bundle.putInt("com.landedor.ui.kj.SinglePhotoActivity.IMAGE_POSITION", 2);
						bundle.putInt("com.landedor.ui.kj.SinglePhotoActivity.PIC_TYPE", 0);
						it.putExtras(bundle);
						it.setClass(context, SinglePhotoActivity.class);
						context.startActivity(it);
					}
				});

				// Slots are paired with picture indexes in order: slot 0 shows picture 0, and so
				// on.
				ImageView[] views = new ImageView[] { view1, view2, view3 };
				// Shows and loads the first picLen slots with the adapter's options.
				// resetViewBeforeLoading clears a recycled slot's old image first.
				for (int i = 0; i < picLen; i++) {
					views[i].setVisibility(View.VISIBLE);
					imageLoader
							.displayImage(
									singleitem.getLiuyanText().getTextPics()[i],
									views[i], options);
				}
				// Hides the slots left over from a recycled row. With picLen 2, slots 0 and 1 are
				// shown and slot 2 is set to GONE.
				for (int i = picLen; i < views.length; i++) {
					views[i].setVisibility(View.GONE);
				}
			}

		} else {

			// Same recycling rule for the left layout: a view that lacks the left avatar id, such
			// as a recycled right row, leads to a fresh inflate.
			if (convertView == null
					|| convertView
							.findViewById(R.id.kj_chat_item_left_iv_avatar) == null) {
				itemView = inflate(R.layout.kj_chat_item_left);
			} else {
				itemView = convertView;
			}

			((TextView) itemView.findViewById(R.id.kj_chat_item_left_text))
					.setText(Html
							.fromHtml(StringUtils.getCharSequence(singleitem
									.getLiuyanText().getText_content()),
									getter, null));
			((TextView) itemView.findViewById(R.id.kj_chat_item_left_text_name))
					.setText(singleitem.getLiuyanUser().getUser_nickname());

			((TextView) itemView.findViewById(R.id.kj_chat_item_left_text_time))
					.setText(singleitem.getLiuyanText().getText_time());

			((ImageView) itemView.findViewById(R.id.kj_chat_item_left_iv_avatar))
					.setImageResource(R.drawable.default_avatar);

			((ImageView) itemView.findViewById(R.id.kj_chat_item_left_iv_avatar))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent it = new Intent();
							// On this branch the author did not match at bind time, so the tap
							// normally opens UserHomeActivity. As on the right side, the context
							// must be an Activity for the transition call.
							if (singleitem.getLiuyanUser().getUser_id() == MainService.user
									.getId()) {
								it.setClass(context, SelfHomeActivity.class);
							} else {
								it.setClass(context, UserHomeActivity.class);
							}
							it.putExtra("uid", singleitem.getLiuyanUser()
									.getUser_id());
							it.putExtra("nickname", singleitem.getLiuyanUser()
									.getUser_nickname());
							context.startActivity(it);
							((Activity) context).overridePendingTransition(
									R.anim.translatex100to0,
									R.anim.translatex0tof100);
						}
					});

			// Same rounded-avatar load as the right branch, into the left avatar view.
			imageLoader.displayImage(
					singleitem.getLiuyanUser().getUser_avatar(),
					(ImageView) itemView
							.findViewById(R.id.kj_chat_item_left_iv_avatar),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							Bitmap bitmap = CircleImageUtils.toRoundCorner(
									loadedImage, 10);
							((ImageView) view).setImageBitmap(bitmap);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});

			LinearLayout picLeftLl = (LinearLayout) itemView
					.findViewById(R.id.kj_chat_item_left_ll_pic);

			// Same rules as the right side: the picture array must be non-null with at most three
			// entries, and zero entries hides the container.
			picLen = singleitem.getLiuyanText().getTextPics().length;
			if (picLen == 0) {
				picLeftLl.setVisibility(View.GONE);
			} else {
				picLeftLl.setVisibility(View.VISIBLE);

				view1 = (ImageView) picLeftLl
						.findViewById(R.id.kj_chat_item_left_iv_pic1);
				// The left slots send the same extras as the right slots: the full picture list
				// plus index 0, 1 or 2.
				view1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent();
						Bundle bundle = new Bundle();

						bundle.putStringArrayList(
								"com.landedor.ui.kj.SinglePhotoActivity.IMAGES",
								new ArrayList<String>(Arrays
										.asList(chatingItemList
												.get(position)
												.getLiuyanText().getTextPics())));
						bundle.putInt("com.landedor.ui.kj.SinglePhotoActivity.IMAGE_POSITION", 0);
						bundle.putInt("com.landedor.ui.kj.SinglePhotoActivity.PIC_TYPE", 0);
						it.putExtras(bundle);
						it.setClass(context, SinglePhotoActivity.class);
						context.startActivity(it);
					}
				});

				view2 = (ImageView) picLeftLl
						.findViewById(R.id.kj_chat_item_left_iv_pic2);
				view2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent();
						Bundle bundle = new Bundle();

						bundle.putStringArrayList(
								"com.landedor.ui.kj.SinglePhotoActivity.IMAGES",
								new ArrayList<String>(Arrays
										.asList(chatingItemList
												.get(position)
												.getLiuyanText().getTextPics())));
						bundle.putInt("com.landedor.ui.kj.SinglePhotoActivity.IMAGE_POSITION", 1);
						bundle.putInt("com.landedor.ui.kj.SinglePhotoActivity.PIC_TYPE", 0);
						it.putExtras(bundle);
						it.setClass(context, SinglePhotoActivity.class);
						context.startActivity(it);
					}
				});
				view3 = (ImageView) picLeftLl
						.findViewById(R.id.kj_chat_item_left_iv_pic3);
				view3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent();
						Bundle bundle = new Bundle();

						bundle.putStringArrayList(
								"com.landedor.ui.kj.SinglePhotoActivity.IMAGES",
								new ArrayList<String>(Arrays
										.asList(chatingItemList
												.get(position)
												.getLiuyanText().getTextPics())));
						bundle.putInt("com.landedor.ui.kj.SinglePhotoActivity.IMAGE_POSITION", 2);
						bundle.putInt("com.landedor.ui.kj.SinglePhotoActivity.PIC_TYPE", 0);
						it.putExtras(bundle);
						it.setClass(context, SinglePhotoActivity.class);
						context.startActivity(it);
					}
				});

				ImageView[] views = new ImageView[] { view1, view2, view3 };
				for (int i = 0; i < picLen; i++) {

					views[i].setVisibility(View.VISIBLE);
					// Reads the picture URL through chatingItemList.get(position), which is the
					// same object as singleitem during this call.
					imageLoader.displayImage(
							chatingItemList.get(position).getLiuyanText()
									.getTextPics()[i], views[i], options);
				}
				// Hides slots beyond picLen so a recycled row does not keep extra thumbnails
				// visible.
				for (int i = picLen; i < views.length; i++) {
					views[i].setVisibility(View.GONE);
				}
			}
		}

		// Returns either the recycled convertView or a freshly inflated row.
		return itemView;
	}
}
