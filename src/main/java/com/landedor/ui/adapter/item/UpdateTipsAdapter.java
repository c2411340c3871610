/*
 * Feeds a list of UpdateTip entries to an AdapterView, one update_tip_page view per entry. Each
 * view fills two ImageViews from the entry's drawable ids, and an entry whose text id is -1 shows
 * only its picture.
 */
package com.landedor.ui.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.landedor.model.UpdateTip;
import com.landedor.zipai.ui.R;

import java.util.List;

public class UpdateTipsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<UpdateTip> updateTips;
	private Context mContext;

	/**
	 * Sets no list, but getCount, getItem and getView all read updateTips, so they need the list
	 * given by the other constructor.
	 */
	public UpdateTipsAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
	}

	public UpdateTipsAdapter(Context context, List<UpdateTip> updateTips) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.updateTips = updateTips;
		mContext = context;
	}

	@Override
	public int getCount() {
		return updateTips.size();
	}

	@Override
	public Object getItem(int position) {
		return updateTips.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused when one is passed in, so one inflated layout can show many
		// entries over time.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.update_tip_page, null);
		}
		// Both branches set the text view's visibility because a recycled view may still be GONE
		// from an earlier -1 entry, and only the else branch turns it back on.
		if (updateTips.get(position).getText() == -1) {
			((ImageView) convertView.findViewById(R.id.update_tips_image))
					.setImageResource(updateTips.get(position).getImage());
			((ImageView) convertView.findViewById(R.id.update_tips_text))
					.setVisibility(View.GONE);
		} else {
			((ImageView) convertView.findViewById(R.id.update_tips_text))
					.setVisibility(View.VISIBLE);
			((ImageView) convertView.findViewById(R.id.update_tips_text))
					.setImageResource(updateTips.get(position).getText());
			((ImageView) convertView.findViewById(R.id.update_tips_image))
					.setImageResource(updateTips.get(position).getImage());
		}

		return convertView;
	}

}
