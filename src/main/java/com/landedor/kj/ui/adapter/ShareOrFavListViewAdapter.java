/*
 * Shows each ShareOrFavListItem as a single text row of the form name[count], with the bracketed
 * count drawn in the colour kj_user_info_editable. Items arrive only through setItems. getView
 * inflates a row only when none is recycled and refills the one shared holder each time.
 */
package com.landedor.kj.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landedor.kj.model.ShareOrFavListItem;
import com.landedor.zipai.ui.R;

import java.util.ArrayList;

public class ShareOrFavListViewAdapter extends GexingKJBaseAdapter<ShareOrFavListItem> {
	
	private ItemViewHolder vh = new ItemViewHolder();
	
	class ItemViewHolder{
		public TextView text;
	}
	
	public void setItems(ArrayList<ShareOrFavListItem> items){
		itemList = items;
	}
	
	public ShareOrFavListViewAdapter(Context context){
		super(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView =inflate(R.layout.kj_common_list_item_layout);
		}
		vh.text = (TextView)convertView.findViewById(R.id.kj_common_list_item_tv);
		SpannableString stext = new SpannableString(itemList.get(position).getName() + "[" + itemList.get(position).getCount() + "]");
		// This plain copy is used only to measure the total length, which ends the colour span.
		String text = itemList.get(position).getName() + "[" + itemList.get(position).getCount() + "]";
		// colour the "[count]" part
		stext.setSpan(new ForegroundColorSpan(getColor(R.color.kj_user_info_editable)),
				String.valueOf(itemList.get(position).getName()).length(), text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		vh.text.setText(stext);
		return convertView;
	}

}
