/*
 * Adapter that shows one image for each drawable resource id in resIDs, with the position also
 * used as the item id.
 */
package com.landedor.ui.adapter.gexing;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landedor.ui.adapter.base.GexingBaseAdapter;
import com.landedor.zipai.ui.R;

import java.util.ArrayList;

public class FaceAdapter extends GexingBaseAdapter {

	ArrayList<Integer> resIDs;
	public FaceAdapter(Context context, ArrayList<Integer> resIDs) {
		super(context);
		this.resIDs = resIDs;
	}

	@Override
	public int getCount() {
		return resIDs.size();
	}

	@Override
	public Object getItem(int position) {

		return resIDs.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A recycled view is reused only if it contains the imface image; any other layout gets a
		// freshly inflated face layout.
		if(convertView != null && convertView.findViewById(R.id.imface) != null)
		{
			view = convertView;
		}
		else
		{
		 view = inflate(R.layout.face);
		}

		ImageView imface = (ImageView) view.findViewById(R.id.imface);
		imface.setImageResource(resIDs.get(position));

		return view;
	}

}
