/*
 * Base list adapter over a LinkedHashSet of Item subclasses that handles the flower, egg and
 * favourite buttons in a row. Each handler finds the CheckBox inside the row layout it is given
 * and reads that row's item from the CheckBox tag. It then updates the item's counters and redraws
 * the button and its count text. Flower and egg clicks are also saved through FlowerData or
 * EggData, with the adapter's type as the last argument.
 */
package com.landedor.ui.adapter.base;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.db.EggData;
import com.landedor.db.FlowerData;
import com.landedor.logic.MainService;
import com.landedor.model.Item;
import com.landedor.zipai.ui.R;

import java.util.LinkedHashSet;

/**
 * Gexing列表基类适配器类
 */
public abstract class SetAdapter<T extends Item> extends GexingAdapter<T> {
	protected String type;

	public SetAdapter(Context context, LinkedHashSet<T> pitemSet, ListView listView, String type)
	{
		super(context);
		this.listView = listView;
		this.itemSet = pitemSet;
		// Runs after itemSet is assigned, so it works on the set passed in; type is still unset at
		// this point.
		setToList();
		this.type = type;
	}
	
	public void sendFlower(final LinearLayout flowerLl) {
		final CheckBox flowerCb = (CheckBox) flowerLl.findViewById(R.id.list_user_cb_flower);
		@SuppressWarnings("unchecked")
		final T t = (T) flowerCb.getTag();
		t.addFlower();
		// Stays empty when no user is logged in, so the save still runs with a blank user id.
		String uid = "";
		if(MainService.user != null)
		{
			uid = MainService.user.getId() + "";
		}
		FlowerData.saveFlower(context, uid, t.getId() + "", type);
		flowerCb.setChecked(true);
		flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
		final TextView flowerTv = (TextView) flowerLl.findViewById(R.id.list_user_tv_flower);
		flowerTv.setText(t.getFlower_count() + "");
	}
	
	public void sendEgg(final LinearLayout eggLl) {
		final CheckBox eggCb = (CheckBox) eggLl.findViewById(R.id.list_user_cb_egg);
		@SuppressWarnings("unchecked")
		final T t = (T) eggCb.getTag();
		t.addEgg();
		String uid = "";
		if(MainService.user != null)
		{
			uid = MainService.user.getId() + "";
		}
		EggData.saveEgg(context, uid, t.getId() + "", type);
		eggCb.setChecked(true);
		eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_press));
		final TextView eggTv = (TextView) eggLl.findViewById(R.id.list_user_tv_egg);
		eggTv.setText(t.getEgg_count() + "");
	}
	
	public void favorite(final LinearLayout favoriteLl, boolean isCancel) {
		final CheckBox favoriteCb = (CheckBox) favoriteLl.findViewById(R.id.list_user_cb_favorite);
		@SuppressWarnings("unchecked")
		final T t = (T) favoriteCb.getTag();
		// isCancel goes only to the item; the checkbox and star are then set from the item's
		// resulting favourite state, not from isCancel.
		t.addFavorite(isCancel);

		favoriteCb.setChecked(t.isIs_favorite());
		if(t.isIs_favorite())
		{
			favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_press));
		}
		else
		{
			favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_unpress));
		}
		final TextView favoriteTv = (TextView) favoriteLl.findViewById(R.id.list_user_tv_favorite);
		favoriteTv.setText(t.getFavorite_count() + "");
	}
	
	public void cancelFavorite(final LinearLayout favoriteLl) {
		final CheckBox favoriteCb = (CheckBox) favoriteLl.findViewById(R.id.list_user_cb_favorite);
		@SuppressWarnings("unchecked")
		final T t = (T) favoriteCb.getTag();
		// Only itemList loses the item, and notifyDataSetChanged redraws the list without it.
		itemList.remove(t);
		notifyDataSetChanged();
	}
}
