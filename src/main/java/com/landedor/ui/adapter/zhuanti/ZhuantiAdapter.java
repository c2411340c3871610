/*
 * Binds a topic ("zhuanti") to a ListView as a header row, one row per list entry and a footer
 * row, and handles the row's flower, egg, favorite and like/dislike actions. getView chooses the
 * row kind from the position, stores the row view and its entry in the shared itemView and item
 * fields, and then calls the subclass's init(), which builds on the initCommon helpers. The header
 * loads the topic's big image asynchronously and finds its container again by URL tag once the
 * load finishes. The action methods read the entry back from the checkbox tag set while binding,
 * update the model, store flower and egg state locally, and refresh only the affected views. Click
 * handling is delegated to the hosting context.
 */
package com.landedor.ui.adapter.zhuanti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.db.EggData;
import com.landedor.db.FlowerData;
import com.landedor.logic.MainService;
import com.landedor.model.Item;
import com.landedor.model.Zhuanti;
import com.landedor.ui.adapter.base.GexingAdapter;
import com.landedor.utils.StringUtils;
import com.landedor.view.CircularImage;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public abstract class ZhuantiAdapter<T extends Item> extends GexingAdapter<T> {

	/**
	 * Source of the header data and of the entries, which sit at adapter positions 1 to size.
	 */
	protected Zhuanti<T> zhuanti;
	/**
	 * Entry currently being bound, with itemView as its row. Both are set by getView just before
	 * init() and read by every init helper, so those helpers are only valid inside that call.
	 */
	protected T item;
	protected View itemView;
	/**
	 * When true, rows show the egg control and hide the comment/content area. When false, the egg
	 * control is hidden and the comment count is shown.
	 */
	protected boolean hasEgg;
	/**
	 * Passed with the user id and entry id to FlowerData and EggData, so locally saved flower and
	 * egg state is kept per type.
	 */
	protected String type;
	protected int listItemLayoutId;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public ZhuantiAdapter(Context context, Zhuanti<T> zhuanti, ListView listView, boolean hasEgg, String type, int listItemLayoutId) {
		super(context);
		this.zhuanti = zhuanti;
		this.listView = listView;
		this.hasEgg = hasEgg;
		this.type = type;
		this.listItemLayoutId = listItemLayoutId;

		// Shared by the header image load and its redisplay in setImage: resets the view before
		// loading, caches on disc, uses RGB_565 bitmaps and fades in over 300 ms.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
		imageLoader = ImageLoader.getInstance();
	}

	// One header row and one footer row around the list items
	@Override
	public int getCount() {
		return zhuanti.getList().size() + 2;
	}

	@Override
	public Object getItem(int position) {
		// Header and footer positions have no entry and return null. For example, with 3 entries
		// the count is 5, positions 1 to 3 map to indices 0 to 2, and position 4 is the footer.
		return position == 0 || position == zhuanti.getList().size() + 1 ? null : zhuanti.getList().get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Header and footer are inflated fresh on every call rather than reused from convertView.
		itemView = null;
		if (position == 0) {
			itemView = inflate(R.layout.zhuanti_title);
			vh.imageLl = findLinearLayoutById(R.id.zhuanti_title_ll_image, itemView);
			// The URL tag lets the load callback find this container later with findViewWithTag,
			// even though the view is not captured in the callback.
			vh.imageLl.setTag(zhuanti.getBig_image());
			// Shows the placeholder at full screen width until the asynchronous load completes.
			setDefaultImage(vh.imageLl);
			imageLoader.loadImage(zhuanti.getBig_image(), options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Looks the container up by tag at completion time, so the image only lands in
					// a header that is still attached to the list. When the lookup finds nothing,
					// the resulting exception is handled inside setImage.
					setImage(imageUri, (LinearLayout) listView.findViewWithTag(imageUri), loadedImage);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			findTextViewById(R.id.zhuanti_title_tv_title, itemView).setText(zhuanti.getName());
			// The topic info is rendered as HTML rather than as plain text.
			findTextViewById(R.id.zhuanti_title_tv_info, itemView).setText(Html.fromHtml(zhuanti.getInfo()));
			findTextViewById(R.id.zhuanti_title_tv_like_count, itemView).setText("" + zhuanti.getLike_count());
			findTextViewById(R.id.zhuanti_title_tv_dis_like_count, itemView).setText("" + zhuanti.getDislike_count());
			findButtonById(R.id.zhuanti_title_bt_like, itemView).setOnClickListener(getListener());
			findButtonById(R.id.zhuanti_title_bt_dis_like, itemView).setOnClickListener(getListener());
		} else if (position == zhuanti.getList().size() + 1) {
			itemView = inflate(R.layout.zhuanti_title_like);
			findTextViewById(R.id.zhuanti_title_tv_like_count, itemView).setText("" + zhuanti.getLike_count());
			findTextViewById(R.id.zhuanti_title_tv_dis_like_count, itemView).setText("" + zhuanti.getDislike_count());
			findButtonById(R.id.zhuanti_title_bt_like, itemView).setOnClickListener(getListener());
			findButtonById(R.id.zhuanti_title_bt_dis_like, itemView).setOnClickListener(getListener());
		} else {
			// The entry must be assigned before init(), because every init helper reads the item
			// field.
			itemView = getListView(convertView, listItemLayoutId);
			item = zhuanti.getList().get(position - 1);
			init();
		}
		return itemView;
	}

	protected View getListView(View convertView, int layoutId) {
		// A recycled view is reused only if it contains the list_user_tv_time view that initTime
		// needs; otherwise a new row is inflated from the given layout.
		return convertView == null || convertView.findViewById(R.id.list_user_tv_time) == null ? inflate(layoutId) : convertView;
	}

	protected abstract void init();

	/**
	 * Fills every shared part of an entry row in sequence. It depends on item and itemView having
	 * been set by getView.
	 */
	protected void initCommon() {
		initListener();
		initTime();
		initNickName();
		initLabel();
		initComment();
		initFlower();
		initEgg();
		initFavorite();
		initAvatar();
	}

	private void initListener() {
		findLinearLayoutById(R.id.list_user_ll_flower, itemView).setOnClickListener(getListener());
		findLinearLayoutById(R.id.list_user_ll_egg, itemView).setOnClickListener(getListener());
		findLinearLayoutById(R.id.list_user_ll_favorite, itemView).setOnClickListener(getListener());
		findFrameLayoutById(R.id.list_user_fl_avatar, itemView).setOnClickListener(getListener());
		findLinearLayoutById(R.id.list_user_ll_content, itemView).setOnClickListener(getListener());
	}

	/**
	 * Requires the adapter's context to implement View.OnClickListener; otherwise the cast throws
	 * ClassCastException. All row and header buttons share this single listener.
	 */
	protected View.OnClickListener getListener() {
		return (View.OnClickListener) context;
	}

	protected void initTime() {
		vh.timeTv = findTextViewById(R.id.list_user_tv_time, itemView);
		vh.timeTv.setText(item.getFormatTime());
	}

	protected void initLabel() {
		vh.labelTv = findTextViewById(R.id.list_user_tv_label, itemView);
		vh.labelTv.setText(item.getLabelString());
	}

	protected void initNickName() {
		vh.nickTv = findTextViewById(R.id.list_user_tv_nickname, itemView);
		vh.nickTv.setText(item.getNickname());
	}

	protected void initComment() {
		int count = item.getComment_count();
		if (!hasEgg) {
			vh.commentTv = findTextViewById(R.id.list_user_tv_comment, itemView);
			// Counts above 999 are capped for display: 1000 shows "999+", while 999 shows "999".
			if (count > 999) {
				vh.commentTv.setText("999+");
			} else {
				vh.commentTv.setText("" + count);
			}
		} else {
			// In egg mode the whole content area is hidden, so no comment count is set.
			vh.contentLl = findLinearLayoutById(R.id.list_user_ll_content, itemView);
			vh.contentLl.setVisibility(View.GONE);
		}
	}

	protected void initFlower() {
		vh.flowerCb = (CheckBox) itemView.findViewById(R.id.list_user_cb_flower);
		// The tag carries the entry to sendFlower, which has only the clicked layout to work from.
		vh.flowerCb.setTag(item);
		// With no logged-in user the id stays empty, so saved state falls under an empty user id.
		String uid = "";
		if (MainService.user != null) {
			uid += MainService.user.getId();
		}
		// A locally saved flower overrides the entry's own flag and is copied back into it, so
		// later binds and counts agree.
		if (FlowerData.getFlower(context, uid, item.getId() + "", type)) {
			vh.flowerCb.setChecked(true);
			vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
			item.setIs_flower(true);
		} else {
			vh.flowerCb.setChecked(item.isIs_flower());
			if (vh.flowerCb.isChecked()) {
				vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
			} else {
				vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_unpress));
			}
		}
		int flowerCount = item.getFlower_count();
		vh.flowerTv = (TextView) itemView.findViewById(R.id.list_user_tv_flower);
		if (flowerCount > 999) {
			vh.flowerTv.setText("999+");
		} else {
			vh.flowerTv.setText("" + flowerCount);
		}
	}

	private void initEgg() {
		if (hasEgg) {
			vh.eggCb = (CheckBox) itemView.findViewById(R.id.list_user_cb_egg);
			// Same pattern as initFlower: the tag supplies the entry to sendEgg, and saved local
			// egg state takes precedence over the entry's flag.
			vh.eggCb.setTag(item);

			String uid = "";
			if (MainService.user != null) {
				uid += MainService.user.getId();
			}
			if (EggData.getEgg(context, uid, item.getId() + "", type)) {
				vh.eggCb.setChecked(true);
				vh.eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_press));
				item.setIs_egg(true);
			} else {
				vh.eggCb.setChecked(item.isIs_egg());
				if (vh.eggCb.isChecked()) {
					vh.eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_press));
				} else {
					vh.eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_unpress));
				}
			}
			int egg_count = item.getEgg_count();
			vh.eggTv = (TextView) itemView.findViewById(R.id.list_user_tv_egg);
			if (egg_count > 999) {
				vh.eggTv.setText("999+");
			} else {
				vh.eggTv.setText("" + egg_count);
			}
		} else {
			// Without eggs, the whole egg area is hidden.
			vh.eggLl = (LinearLayout) itemView.findViewById(R.id.list_user_ll_egg);
			vh.eggLl.setVisibility(View.GONE);
		}
	}

	protected void initFavorite() {
		vh.favoriteCb = (CheckBox) itemView.findViewById(R.id.list_user_cb_favorite);
		vh.favoriteCb.setTag(item);
		// Favorites have no local store, so the entry's own flag alone sets the checkbox.
		vh.favoriteCb.setChecked(item.isIs_favorite());
		if (vh.favoriteCb.isChecked()) {
			vh.favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_press));
			vh.favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_press));
		} else {
			vh.favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_unpress));
		}
		vh.favoriteTv = (TextView) itemView.findViewById(R.id.list_user_tv_favorite);
		int favorite_count = item.getFavorite_count();
		if (favorite_count > 999) {
			vh.favoriteTv.setText("999+");
		} else {
			vh.favoriteTv.setText("" + favorite_count);
		}
	}

	protected void initAvatar() {
		vh.avatarLl = findLinearLayoutById(R.id.list_user_ll_avatar, itemView);
		// Recycled rows still hold the previous avatar view, so it is cleared and a fresh
		// CircularImage is added, filling the container (-1 means match parent in both
		// dimensions).
		vh.avatarLl.removeAllViews();
		vh.avatarCiv = new CircularImage(context);
		vh.avatarLl.addView(vh.avatarCiv, -1, -1);
		// The default avatar stays visible when the avatar URL is blank or before the loader
		// replaces it.
		vh.avatarCiv.setImageDrawable(getDrawable(R.drawable.default_avatar));
		String avatar = item.getAvatar();
		vh.avatarCiv.setTag(avatar + item.getId());
		if (StringUtils.isNotBlank(avatar)) {
			imageLoader.displayImage(avatar, vh.avatarCiv);
		}
	}

	private void setImage(LinearLayout imageLl, Drawable drawable) {
		try {
			imageLl.removeAllViews();
			if (drawable == null) {
				drawable = getDrawable(R.drawable.zhuanti_default_image1);
			}
			int adjustWidth = MainService.screenWidth;
			// Scales the drawable to screen width while keeping its aspect ratio. For example, a
			// width of 720 with a 400x300 drawable gives 720*300/400 = 540. Multiplying before the
			// integer division keeps precision.
			int adjustHight = adjustWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
			ImageView imageIv = new ImageView(context);
			imageIv.setBackgroundDrawable(drawable);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, adjustHight);
			imageLl.addView(imageIv, lp);
		} catch (Exception e) {
			// Any failure, including a null container or a zero intrinsic width, goes to
			// exception(e) instead of propagating out of the adapter.
			exception(e);
		}
	}

	private void setDefaultImage(LinearLayout imageLl) {
		try {
			imageLl.removeAllViews();
			Drawable drawable = getDrawable(R.drawable.zhuanti_default_image1);

			int adjustWidth = MainService.screenWidth;
			int adjustHight = adjustWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
			ImageView imageIv = new ImageView(context);
			imageIv.setBackgroundDrawable(drawable);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, adjustHight);
			imageLl.addView(imageIv, lp);
		} catch (Exception e) {
			exception(e);
		}
	}

	private void setImage(String imageUrl, LinearLayout imageLl, Bitmap bitmap) {
		try {
			imageLl.removeAllViews();
			if (bitmap == null) {
				Drawable drawable = getDrawable(R.drawable.zhuanti_default_image1);

				int adjustWidth = MainService.screenWidth;
				int adjustHight = adjustWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
				ImageView imageIv = new ImageView(context);
				imageIv.setBackgroundDrawable(drawable);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, adjustHight);
				imageLl.addView(imageIv, lp);
			} else {
				int adjustWidth = MainService.screenWidth;
				// The row height comes from the loaded bitmap's size. The new ImageView is then
				// filled by a second displayImage call for the same URL with the shared options.
				int adjustHight = adjustWidth * bitmap.getHeight() / bitmap.getWidth();
				ImageView imageIv = new ImageView(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, adjustHight);
				imageLl.addView(imageIv, lp);
				imageLoader.displayImage(imageUrl, imageIv, options);
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	public void sendFlower(LinearLayout flowerLl) {
		CheckBox flowerCb = (CheckBox) flowerLl.findViewById(R.id.list_user_cb_flower);
		@SuppressWarnings("unchecked")
		T t = (T) flowerCb.getTag();
		t.addFlower();
		String uid = "";
		if (MainService.user != null) {
			uid += MainService.user.getId();
		}
		// Saved under the same user id, entry id and type that initFlower checks, so the flower
		// stays shown on later binds.
		FlowerData.saveFlower(context, uid, "" + t.getId(), type);

		flowerCb.setChecked(true);
		flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
		TextView flowerTv = (TextView) flowerLl.findViewById(R.id.list_user_tv_flower);
		// The new count is written directly, without the 999+ cap used while binding.
		flowerTv.setText("" + t.getFlower_count());
	}

	public void sendEgg(LinearLayout eggLl) {
		CheckBox eggCb = (CheckBox) eggLl.findViewById(R.id.list_user_cb_egg);
		@SuppressWarnings("unchecked")
		T t = (T) eggCb.getTag();
		t.addEgg();

		String uid = "";
		if (MainService.user != null) {
			uid += MainService.user.getId();
		}
		EggData.saveEgg(context, uid, "" + t.getId(), type);

		eggCb.setChecked(true);
		eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_press));
		TextView eggTv = (TextView) eggLl.findViewById(R.id.list_user_tv_egg);
		eggTv.setText("" + t.getEgg_count());
	}

	public void favorite(LinearLayout favoriteLl, boolean isCancel) {
		CheckBox favoriteCb = (CheckBox) favoriteLl.findViewById(R.id.list_user_cb_favorite);
		@SuppressWarnings("unchecked")
		T t = (T) favoriteCb.getTag();
		// The entry's addFavorite decides whether this adds or cancels, and the checkbox then
		// mirrors the entry's resulting flag.
		t.addFavorite(isCancel);

		favoriteCb.setChecked(t.isIs_favorite());
		if (t.isIs_favorite()) {
			favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_press));
		} else {
			favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_unpress));
		}

		TextView favoriteTv = (TextView) favoriteLl.findViewById(R.id.list_user_tv_favorite);
		favoriteTv.setText("" + t.getFavorite_count());
	}

	public void addLike(boolean is_like) {
		if (is_like) {
			zhuanti.setLike_count(zhuanti.getLike_count() + 1);
		} else {
			zhuanti.setDislike_count(zhuanti.getDislike_count() + 1);
		}
		// Both the header and the footer show these counts, so a full refresh rebinds both.
		notifyDataSetChanged();
	}
}
