/*
 * Renders Riji rows from riji_list_item: init fills the common parts, then the title, the text and
 * the music label in that order. The title view is hidden when the title is blank, the text is
 * parsed as HTML, and the music label appears with the track name only when hasMusic() is true.
 */
package com.landedor.ui.adapter.item;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.landedor.inter.MoreView;
import com.landedor.model.Riji;
import com.landedor.ui.adapter.base.ItemAdapter;
import com.landedor.utils.StringUtils;
import com.landedor.view.HeadListView;
import com.landedor.zipai.ui.R;

import java.util.LinkedHashSet;

public class RijiAdapter extends ItemAdapter<Riji> {
	
	public RijiAdapter(Context context, LinkedHashSet<Riji> rijiSet,
			HeadListView listView,Boolean hasUser,MoreView moreView, String type) {
		// Passes false as ItemAdapter's flag, unlike the text adapters, which pass true.
		super(context, rijiSet, listView, type, Riji.class, false, R.layout.riji_list_item,hasUser,moreView);
	}
	
	protected void init(){
		initCommon();
		initTitle();
		initText();
		initMusic();
	}
	
	protected void initMusic() {
		vh.musicTv = (TextView)findTextViewById(R.id.riji_list_item_tv_music, itemView);
		if (item.hasMusic()) {
			vh.musicTv.setVisibility(View.VISIBLE);
			vh.musicTv.setText(item.getMusic().getName());
		} else {
			vh.musicTv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Besides the HTML text, shows the riji_list_item_tv_weiwan label when isIs_all() is false and
	 * hides it when it is true.
	 */
	protected void initText(){
		vh.contentText = (TextView)itemView.findViewById(R.id.riji_text);
		String contentText = item.getText();
		vh.contentText.setText(Html.fromHtml(contentText));
		//为完善提示
		findTextViewById(R.id.riji_list_item_tv_weiwan, itemView).setVisibility(item.isIs_all() ? View.GONE : View.VISIBLE);			
	}
	
	protected void initTitle(){
		vh.titleTv = (TextView)itemView.findViewById(R.id.riji_title);
		TextView riji_title=(TextView)itemView.findViewById(R.id.riji_title);
		String title = item.getTitle();
		
		// A blank title hides the view, but its text is still set.
		vh.titleTv.setVisibility(StringUtils.isNotBlank(title) ? View.VISIBLE : View.GONE);
		vh.titleTv.setText(title);
		
	}
	
}
