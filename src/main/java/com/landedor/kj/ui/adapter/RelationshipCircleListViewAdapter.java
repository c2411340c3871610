/*
 * Shows each CircleItem as one list row whose single text view reads the item's name followed by
 * its count in brackets, with the bracketed part coloured. The list comes from the constructor or
 * setItems, and getCount reports 0 until one is given.
 */
package com.landedor.kj.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landedor.kj.model.CircleItem;
import com.landedor.zipai.ui.R;

import java.util.ArrayList;

public class RelationshipCircleListViewAdapter extends GexingKJBaseAdapter<CircleItem> {
	/**
	 * One holder shared by all rows; getView reassigns its text view each time, so it only refers
	 * to the row bound last.
	 */
	private ItemViewHolder vh = new ItemViewHolder();

	class ItemViewHolder {
		public TextView text;
	}

	public RelationshipCircleListViewAdapter(Context context) {
		super(context);
	}

	public RelationshipCircleListViewAdapter(Context context,
			ArrayList<CircleItem> items) {
		this(context);
		itemList = items;
	}

	public void setItems(ArrayList<CircleItem> items) {
		itemList = items;
	}

	@Override
	public int getCount() {
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when no list is set, while getView still needs one.
		return itemList != null ? itemList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflate(R.layout.kj_relationship_item_menu_item);
		}
		vh.text = (TextView) convertView.findViewById(R.id.kj_relationship_bt_num);
		// The text is "name[count]". The colour span runs from the last "[" through the last
		// "]". For "Friends[12]" that colours "[12]", and brackets inside the name are not
		// coloured.
		SpannableString stext = new SpannableString(itemList.get(position)
				.getName() + "[" + itemList.get(position).getCount() + "]");
		// Built the same way as stext, so its bracket indexes match the characters of the
		// spannable.
		String text = itemList.get(position).getName() + "["
				+ itemList.get(position).getCount() + "]";
		stext.setSpan(new ForegroundColorSpan(getColor(R.color.kj_user_info_editable)), text.lastIndexOf("["),
				text.lastIndexOf("]") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置前景为色
		vh.text.setText(stext);
		return convertView;
	}

}
