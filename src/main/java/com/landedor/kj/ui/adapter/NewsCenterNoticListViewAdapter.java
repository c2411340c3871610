/*
 * Shows notices as rows of content text and time. When the list is non-empty, one extra row using
 * the kj_news_center_sanjiao layout follows the last notice.
 */
package com.landedor.kj.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landedor.kj.model.NewsCenterNotice;
import com.landedor.zipai.ui.R;

import java.util.List;

public class NewsCenterNoticListViewAdapter extends GexingKJBaseAdapter {

	List<NewsCenterNotice> items;
	public NewsCenterNoticListViewAdapter(Context context){
		super(context);
	}
	
	public NewsCenterNoticListViewAdapter(Context context, List<NewsCenterNotice> items){
		super(context);
		this.items = items;
	}
	
	public void setItems(List<NewsCenterNotice> items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		// Example: 2 notices give 3 rows, where position 2 is the trailer. A null or empty list
		// gives 0.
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
		// The trailer is always inflated fresh, ignoring the recycled view.
		if (position == items.size()){
			convertView = inflate(R.layout.kj_news_center_sanjiao);
		} else {
			// A recycled trailer view lacks the content id, so a notice layout is inflated in its
			// place.
			if (convertView == null || convertView.findViewById(R.id.kj_newscenter_notic_list_item_tv_content) == null) {
				convertView = inflate(R.layout.kj_newscenter_notice_list_item);
			}
			
			((TextView) convertView.findViewById(R.id.kj_newscenter_notic_list_item_tv_content)).setText(items.get(
					position).getNotice_content());
			
			((TextView) convertView.findViewById(R.id.kj_newscenter_notic_list_item_tv_time)).setText(items
					.get(position).getNotice_time());
		}
		return convertView;
	}
}
