/*
 * Shows each CircleItem as one text row reading name followed by the count in brackets, with the
 * bracketed count drawn in a separate color. The list comes from the constructor or from setItems.
 */
package com.landedor.kj.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landedor.kj.model.CircleItem;
import com.landedor.zipai.ui.R;

import java.util.ArrayList;

public class CircleListViewAdapter extends GexingKJBaseAdapter<CircleItem>{
	
	static class ItemViewHolder{
		public TextView text;
	}
	/**
	 * A single holder is shared by all rows and refilled on every getView call, so it caches no
	 * view lookups.
	 */
	private ItemViewHolder vh=new ItemViewHolder();
	
	public CircleListViewAdapter(Context context){
		super(context);
	}

	public CircleListViewAdapter(Context context, ArrayList<CircleItem> list){
		super(context);
		this.itemList = list;
	}
	
	public void setItems(ArrayList<CircleItem> list) {
		this.itemList = list;
	}
	
	@Override
	public int getCount() {
		
		// A null list counts as empty.
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return itemList != null ? itemList.get(arg0) : null;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = inflate(R.layout.kj_common_list_item_layout);
		}
		vh.text = (TextView) convertView.findViewById(R.id.kj_common_list_item_tv);
		
		SpannableString stext = new SpannableString(itemList.get(position).getName() +"["+ itemList.get(position).getCount()+"]");
		
		String text = itemList.get(position).getName() +"["+ itemList.get(position).getCount()+"]";
		// The colored span runs from the last "[" through the last "]". Example: "Friends[12]"
		// colors indices 7 to 10, which is "[12]".
		stext.setSpan(new ForegroundColorSpan(getColor(R.color.kj_user_info_editable)), text.lastIndexOf("["), text.lastIndexOf("]")+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		vh.text.setText(stext);
		return convertView;
	}

}
