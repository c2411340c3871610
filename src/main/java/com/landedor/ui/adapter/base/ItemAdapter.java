/*
 * Binds list rows that can show time, label, nickname, comment count, flower, egg, favorite and
 * avatar, plus a trailing "more" row supplied by a MoreView. getView stores the row view and its
 * item in the fields itemView and item, then calls the subclass's init, from which initCommon can
 * run the shared steps. Every init step reads those two fields, so they are valid only during that
 * call. Which parts appear depends on hasUser, hasEgg and the type string. Flower and egg states
 * combine local records with the item's own flags.
 */
package com.landedor.ui.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.db.EggData;
import com.landedor.db.FlowerData;
import com.landedor.inter.MoreView;
import com.landedor.logic.MainService;
import com.landedor.model.Item;
import com.landedor.ui.base.PageActivity;
import com.landedor.utils.StringUtils;
import com.landedor.view.CircularImage;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedHashSet;

public abstract class ItemAdapter<T extends Item> extends SetAdapter<T> {

	protected Class modelClass;

	// 是否有头像和昵称
	protected boolean hasUser;
	// 是否有鸡蛋（有则不显示评论）
	protected boolean hasEgg;

	// 用户布局
	protected int listItemLayoutId;

	protected ImageLoader imageLoader;

	protected MoreView moreView;

	protected View itemView;
	protected T item;
	protected T item1;

	public ItemAdapter(Context context, LinkedHashSet<T> itemSet,
			ListView listView, String type, Class modelClass, boolean hasEgg,
			int listItemLayoutId, boolean hasUser, MoreView moreView) {
		super(context, itemSet, listView, type);
		this.modelClass = modelClass;
		this.hasEgg = hasEgg;
		this.listItemLayoutId = listItemLayoutId;
		this.hasUser = hasUser;
		this.moreView = moreView;
		// moreView must be non-null; it is set up here with the same context, model class and type
		// as the list.
		this.moreView.init(context, modelClass, type);
		imageLoader = ImageLoader.getInstance();
	}

	public int getCount() {
		if (itemList == null) {
			return 0;
		} else {
			// context must be a PageActivity. A page of -1 means no footer; otherwise one extra
			// row is counted for the more view. Example: 10 items on any other page give 11 rows,
			// and position 10 is the footer.
			if (((PageActivity) context).getPage() == -1) {
				return itemList.size();
			} else {
				return itemList.size() + 1;
			}
		}
	}

	public Object getItem(int position) {
		// The footer position has no item, so getItem returns null for it and getItemId returns 0.
		if (position == itemList.size()) {
			return null;
		} else {
			return itemList.get(position);
		}
	}

	public long getItemId(int position) {
		if (position == itemList.size()) {
			return 0;
		} else {
			return itemList.get(position).getId();
		}
	}

	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == itemList.size()) {
			return moreView.getMoreView();
		} else {
			// 得到item布局
			itemView = getListView(convertView, listItemLayoutId);
			item = (T) itemList.get(position);
			init();
			return itemView;
		}
	}

	protected View getListView(View convertView, int listItemLayoutId) {
		// A recycled view is reused only if it contains list_user_tv_time. Any view without that
		// id, for example one of another layout, is replaced by a fresh inflate of the row layout.
		if (convertView == null
				|| convertView.findViewById(R.id.list_user_tv_time) == null) {
			convertView = inflate(listItemLayoutId);
		}

		return convertView;
	}

	abstract protected void init();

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
		// All five click targets share one listener, the hosting context cast to
		// View.OnClickListener; a context that does not implement it throws ClassCastException.
		LinearLayout flowerLl = findLinearLayoutById(R.id.list_user_ll_flower,
				itemView);
		flowerLl.setOnClickListener(getListener());
		LinearLayout commentLl = findLinearLayoutById(R.id.list_user_ll_egg,
				itemView);
		commentLl.setOnClickListener(getListener());
		LinearLayout favoriteLl = findLinearLayoutById(
				R.id.list_user_ll_favorite, itemView);
		favoriteLl.setOnClickListener(getListener());
		FrameLayout avatarFl = findFrameLayoutById(R.id.list_user_fl_avatar,
				itemView);
		avatarFl.setOnClickListener(getListener());
		LinearLayout contentLl = findLinearLayoutById(R.id.list_user_ll_content,
				itemView);
		contentLl.setOnClickListener(getListener());
	}

	protected View.OnClickListener getListener() {
		return (View.OnClickListener) context;
	}

	/**
	 * 发布时间
	 */
	protected void initTime() {
		vh.timeTv = findTextViewById(R.id.list_user_tv_time, itemView);
		vh.timeTv.setText(item.getFormatTime());
	}

	/**
	 * 标签
	 */
	protected void initLabel() {
		vh.labelTv = findTextViewById(R.id.list_user_tv_label, itemView);
		vh.labelTv.setText(item.getLabelString());
	}

	/*
	 * 用户名
	 */
	protected void initNickName() {
		vh.nickTv = findTextViewById(R.id.list_user_tv_nickname, itemView);
		if (hasUser) {
			vh.nickTv.setText(item.getNickname());
		} else {
			vh.nickTv.setVisibility(View.GONE);
		}
	}

	/**
	 * 评论个数
	 */
	protected void initComment() {
		int count = item.getComment_count();
		vh.contentLl = findLinearLayoutById(R.id.list_user_ll_content,
				itemView);
		// qqpifu类型不显示评论
		if (type.equals("qqpifu")) {
			vh.contentLl.setVisibility(View.GONE);
		} else if (!hasEgg) {
			vh.contentLl.setVisibility(View.VISIBLE);
			vh.commentTv = findTextViewById(R.id.list_user_tv_comment, itemView);
			if (count > 999) {
				vh.commentTv.setText("999+");
			} else {
				vh.commentTv.setText(count + "");
			}
		} else {
			vh.contentLl.setVisibility(View.GONE);
		}
	}

	/**
	 * 鲜花
	 */
	protected void initFlower() {
		// 鲜花
		vh.flowerCb = (CheckBox) itemView.findViewById(R.id.list_user_cb_flower);
		// The item is stored as the checkbox tag, so a click handler reading the tag gets this
		// row's item.
		vh.flowerCb.setTag(item);
		// uid is empty when no user is logged in, so local flower records are then looked up under
		// an empty user id.
		String uid = "";
		if (MainService.user != null) {
			uid = MainService.user.getId() + "";
		}
		// A local record wins: it checks the box and also sets the item's flag so the model
		// agrees. Otherwise the item's own is_flower flag decides.
		if (FlowerData.getFlower(context, uid, item.getId() + "",
				type)) {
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
			vh.flowerTv.setText(flowerCount + "");
		}
	}

	private void initEgg() {
		// 鸡蛋
		if (hasEgg || type.equals("qqpifu")) {
			vh.eggCb = (CheckBox) itemView.findViewById(R.id.list_user_cb_egg);
			vh.eggCb.setTag(item);
			String uid = "";
			if (MainService.user != null) {
				uid = MainService.user.getId() + "";
			}
			// Same rule as flowers: a local egg record overrides and updates the item, otherwise
			// the item's flag is used.
			if (EggData.getEgg(context, uid, item.getId() + "",
					type)) {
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
				vh.eggTv.setText(egg_count + "");
			}
		} else {
			vh.eggLl = (LinearLayout) itemView.findViewById(R.id.list_user_ll_egg);
			vh.eggLl.setVisibility(View.GONE);
		}
	}

	/**
	 * 收藏
	 */
	protected void initFavorite() {
		// 收藏
		vh.favoriteCb = (CheckBox) itemView.findViewById(R.id.list_user_cb_favorite);
		vh.favoriteTv = (TextView) itemView.findViewById(R.id.list_user_tv_favorite);
		// zipai类型暂无收藏功能
		if (!type.equals("zipai")) {
			vh.favoriteCb.setTag(item);
			vh.favoriteCb.setChecked(item.isIs_favorite());
			if (vh.favoriteCb.isChecked()) {
				vh.favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_press));
				vh.favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_press));
			} else {
				vh.favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_unpress));
			}
			int favorite_count = item.getFavorite_count();
			if (favorite_count > 999) {
				vh.favoriteTv.setText("999+");
			} else {
				vh.favoriteTv.setText(favorite_count + "");
			}
		} else {
			vh.favoriteCb.setVisibility(View.GONE);
			vh.favoriteTv.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置用户头像
	 */
	protected void initAvatar() {
		if (hasUser) {
			vh.avatarLl = findLinearLayoutById(R.id.list_user_ll_avatar, itemView);
			// The old avatar image is removed and a fresh CircularImage added on every bind, so a
			// recycled row does not keep the previous image; -1, -1 means match parent in both
			// directions.
			vh.avatarLl.removeAllViews();
			vh.avatarCiv = new CircularImage(context);
			vh.avatarLl.addView(vh.avatarCiv, -1, -1);
			// The default avatar is shown first and stays when the avatar URL is blank; the tag
			// joins the URL and the item id.
			vh.avatarCiv.setImageDrawable(getDrawable(R.drawable.default_avatar));
			String avatar = item.getAvatar();
			vh.avatarCiv.setTag(avatar + item.getId());
			if (StringUtils.isNotBlank(avatar)) {
				imageLoader.displayImage(avatar, vh.avatarCiv);
			}
		} else {
			vh.avatarFl = (FrameLayout) itemView.findViewById(R.id.list_user_fl_avatar);
			vh.avatarFl.setVisibility(View.GONE);
		}
	}
}
