/*
 * Customizes a shared tag screen for diaries. Three fixed entries are put at the front of the
 * middle tag list. addBigTags lays out the two big tags and up to six middle tags together on an
 * eight-column grid, so addMiddleTags is left empty. The write button opens WriteRijiActivity for
 * a signed-in user and the login screen otherwise.
 */
package com.landedor.ui.tags;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.landedor.logic.MainService;
import com.landedor.model.Tag;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.write.WriteRijiActivity;
import com.landedor.zipai.ui.R;

import java.util.ArrayList;

public class RijiTagsActivity extends TagsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }
	
	@Override
	public void operateTagsList(){//重新定制标签
		// The list may not exist yet, so it is created before the fixed entries go in at indices
		// 0-2. This pushes any received tags to index 3 and later, and since only six entries are
		// drawn, at most three received tags appear.
		if (middleTags==null) middleTags=new ArrayList<Tag>();
		middleTags.add(0, new Tag("本周精选",""));
		middleTags.add(1, new Tag("本月精选",""));
		middleTags.add(2, new Tag("专题",""));		
	}

	@Override
	protected void addBigTags() {
		TextView tv1=new TextView(this);
		tv1.setText("精选日记");
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tag_text_size));
		tv1.setGravity(Gravity.CENTER);
		tv1.setTextColor(getResources().getColor(R.color.big_tag_text));
		tv1.setBackgroundColor(getResources().getColor(R.color.big_tag_bg));
		tv1.setOnClickListener(bigTagClickListener);
		GridLayout.LayoutParams params=new GridLayout.LayoutParams();
		// The two big tags stack in columns 0-3 over rows 0-5. Heights use integer division: with
		// cell_height 100 and cell_margin 10, this first tag is 150+15=165 px and the second is
		// 150+10=160 px.
		params.width=cell_width*4+cell_margin*2;
		params.height=cell_height/2*3+cell_margin*3/2;
		params.leftMargin=cell_margin;params.topMargin=cell_margin;
		params.rightMargin=cell_margin;params.bottomMargin=cell_margin;
		params.rowSpec=GridLayout.spec(0,3);
		params.columnSpec=GridLayout.spec(0,4);
		main_container.addView(tv1, params);
		
		tv1=new TextView(this);
		tv1.setText("最新日记");
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tag_text_size));
		tv1.setGravity(Gravity.CENTER);
		tv1.setTextColor(getResources().getColor(R.color.big_tag_text));
		tv1.setBackgroundColor(getResources().getColor(R.color.big_tag_bg));
		tv1.setOnClickListener(bigTagClickListener);
		params=new GridLayout.LayoutParams();
		params.width=cell_width*4+cell_margin*2;
		params.height=cell_height/2*3+cell_margin;
		params.leftMargin=cell_margin;params.topMargin=cell_margin;
		params.rightMargin=cell_margin;params.bottomMargin=cell_margin;
		params.rowSpec=GridLayout.spec(3,3);
		params.columnSpec=GridLayout.spec(0,4);
		main_container.addView(tv1, params);
		
		//这里仅添加6个中标签
		for (int i=0;i<(middleTags.size()>6?6:middleTags.size());i++){
			tv1=new TextView(this);
			tv1.setText(middleTags.get(i).getName());
			tv1.setTag(middleTags.get(i).getLink());
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tag_text_size));
			tv1.setGravity(Gravity.CENTER);
			tv1.setTextColor(getResources().getColor(R.color.middle_tag_text));
			tv1.setBackgroundColor(getResources().getColor(R.color.middle_tag_bg_blue));
			tv1.setOnClickListener(middleTagClickListener);
			params=new GridLayout.LayoutParams();
			params.width=cell_width*2;
			params.height=cell_height;
			params.leftMargin=cell_margin;params.topMargin=cell_margin;
			params.rightMargin=cell_margin;params.bottomMargin=cell_margin;
			// i%3 picks the row pair and i/3 the column pair. Entries i=0..2 fill column 4 at rows
			// 0, 2 and 4, and i=3..5 fill column 6; for example, i=4 lands at row 2, column 6.
			params.rowSpec=GridLayout.spec((i%3)*2,2);
			params.columnSpec=GridLayout.spec((i/3)*2+4,2);
			main_container.addView(tv1, params);
		}
		// Records that the big and middle tags placed above take up six grid rows between them.
		bigRow=6;
	}
	
	/**
	 * Nothing is placed here because addBigTags has already put the middle tags in columns 4-7.
	 */
	@Override
	protected void addMiddleTags() {
		//这里仅添加了两个大标签，不需要添加中标签
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
		case R.id.title_ib_write://写日记
			// A signed-in user goes to the editor with this screen's type; otherwise the login
			// screen opens. Request codes 5 and 7 keep the two results apart.
			if (MainService.user!=null){
				Intent intent=new Intent(this,WriteRijiActivity.class);
				intent.putExtra("type", type);
				this.startActivityForResult(intent,5);
				this.animationForNew();
			}else{
				Intent intent=new Intent();
				intent.setClass(this, LoginActivity.class);
				this.startActivityForResult(intent, 7);//登录后回调处理
				this.animationForNew();
			}
			break;
		}
	}
}
