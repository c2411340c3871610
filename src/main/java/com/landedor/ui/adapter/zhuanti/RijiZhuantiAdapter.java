/*
 * Binds diary rows of a topic: init runs the shared setup and then fills in the title, the HTML
 * body and the optional song name, in that order.
 */
package com.landedor.ui.adapter.zhuanti;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.model.Riji;
import com.landedor.model.Zhuanti;
import com.landedor.utils.StringUtils;
import com.landedor.zipai.ui.R;

public class RijiZhuantiAdapter extends ZhuantiAdapter<Riji> {

	public RijiZhuantiAdapter(Context context, Zhuanti<Riji> zhuanti,
			ListView listView) {
		super(context, zhuanti, listView, false,"riji", R.layout.riji_list_item);
	}

	@Override
	protected void init() {
		initCommon();
		initTitle();
		initText();
		initMusic();
	} 

	/**
	 * 初始化歌曲 
	 */
	protected void initMusic(){
		// Both branches set the visibility, so a recycled row never keeps a previous song name.
		vh.musicTv = findTextViewById(R.id.riji_list_item_tv_music, itemView);
		if(((Riji)item).hasMusic()){
			vh.musicTv.setVisibility(View.VISIBLE);
			vh.musicTv.setText(((Riji) item).getMusic().getName());
		}else{
			vh.musicTv.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化日记文字
	 */
	protected void initText() {
		vh.contentText = (TextView)itemView.findViewById(R.id.riji_text);
    	String contentText = item.getText();
    	// The body is parsed as HTML without an image getter, so <img> tags are not turned into
    	// drawables.
    	vh.contentText.setText( Html.fromHtml(contentText));
    	boolean is_allOpen = item.isIs_all();
    	// The weiwan label is shown only when isIs_all() is false.
    	if(is_allOpen){
    		findTextViewById(R.id.riji_list_item_tv_weiwan, itemView).setVisibility(View.GONE);
    	}else{
    		findTextViewById(R.id.riji_list_item_tv_weiwan, itemView).setVisibility(View.VISIBLE);
    	}
	}

	/**
	 * 初始化标题
	 */
	protected void initTitle() {
		vh.titleTv = (TextView)itemView.findViewById(R.id.riji_title);
    	itemView.findViewById(R.id.riji_title);
    	String title = item.getTitle();
    	// A blank title collapses the view instead of leaving an empty line.
    	vh.titleTv.setVisibility(StringUtils.isNotBlank(title) ? View.VISIBLE : View.GONE);
    	vh.titleTv.setText(title);
	}

	
	
}
