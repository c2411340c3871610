/*
 * Arranges a tag screen on an eight-column grid: two big tags side by side in row 0, a spacer in
 * row 1, and up to eight middle tags in rows 2-3. operateTagsList interleaves at most four
 * received tags with four fixed ones, and addMiddleTags then draws the rebuilt list four per row.
 * The write button opens WriteWangmingActivity for a signed-in user and the login screen
 * otherwise.
 */
package com.landedor.ui.tags;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.support.v4.widget.Space;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.landedor.logic.MainService;
import com.landedor.model.Tag;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.write.WriteWangmingActivity;
import com.landedor.zipai.ui.R;

import java.util.ArrayList;
import java.util.List;

public class WangmingTagsActivity extends TagsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void operateTagsList(){//重新定制标签
		// addMiddleTags reads up to eight entries in this order; with received tags A-D this
		// gives A, B, 本周精选, 热门收藏 / C, D, 本月精选, 专题, so fixed tags fill columns 2-3 of each row.
		List<Tag> temps=new ArrayList<Tag>();
		if (middleTags!=null&&middleTags.size()>0)
			temps.add(middleTags.get(0));
		if (middleTags!=null&&middleTags.size()>1)
			temps.add(middleTags.get(1));
		temps.add(new Tag("本周精选",""));
		temps.add(new Tag("热门收藏",""));		
		if (middleTags!=null&&middleTags.size()>2)
			temps.add(middleTags.get(2));
		if (middleTags!=null&&middleTags.size()>3)
			temps.add(middleTags.get(3));
		temps.add(new Tag("本月精选",""));
		temps.add(new Tag("专题",""));
		// middleTags now refers to the new list, and the received list object itself is left
		// unmodified.
		middleTags=temps;
	}

	@Override
	protected void addBigTags() {
		TextView tv1=new TextView(this);
		tv1.setText("今日精选");
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tag_text_size));
		tv1.setGravity(Gravity.CENTER);
		tv1.setTextColor(getResources().getColor(R.color.big_tag_text));
		tv1.setBackgroundColor(getResources().getColor(R.color.big_tag_bg));
		tv1.setOnClickListener(bigTagClickListener);
		GridLayout.LayoutParams params=new GridLayout.LayoutParams();
		// Each big tag spans four columns in a single row: columns 0-3 for the first tag and 4-7
		// for the second.
		params.width=cell_width*4+cell_margin*2;
		params.height=cell_height/2*3+cell_margin*3/2;
		params.leftMargin=cell_margin;params.topMargin=cell_margin;
		params.rightMargin=cell_margin;params.bottomMargin=cell_margin;
		params.rowSpec=GridLayout.spec(0,1);
		params.columnSpec=GridLayout.spec(0,4);
		main_container.addView(tv1, params);
		
		tv1=new TextView(this);
		tv1.setText("今日最新");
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
		params.rowSpec=GridLayout.spec(0,1);
		params.columnSpec=GridLayout.spec(4,4);
		main_container.addView(tv1, params);
		
		Space big_middle_space=new Space(this);
		params=new GridLayout.LayoutParams();
		// The spacer spans all eight columns and is twice the margin tall, separating the big tags
		// from the middle rows that start at row 2. bigRow records the two rows used.
		params.width=cell_width*8+cell_margin*6;
		params.height=cell_margin*2;
		params.rowSpec=GridLayout.spec(1,1);
		params.columnSpec=GridLayout.spec(0,8);
		main_container.addView(big_middle_space, params);
		
		bigRow=2;
	}

	@Override
	protected void addMiddleTags() {
		for (int i=0;i<8&&i<middleTags.size();i++){
			TextView tv1=new TextView(this);
			tv1.setText(middleTags.get(i).getName());
			tv1.setTag(middleTags.get(i).getLink());
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tag_text_size));
			tv1.setGravity(Gravity.CENTER);
			tv1.setTextColor(getResources().getColor(android.R.color.white));
			// Slots in columns 4-7 of each row (i%4 of 2 or 3) get middle_tag_bg, and columns 0-3
			// get the blue background. Colour therefore follows position in the list, not which
			// tag sits there.
			if (i%4>1)
				tv1.setBackgroundColor(getResources().getColor(R.color.middle_tag_bg));
			else
				tv1.setBackgroundColor(getResources().getColor(R.color.middle_tag_bg_blue));
			tv1.setOnClickListener(middleTagClickListener);//设置标签点击监听事件
			GridLayout.LayoutParams params=new GridLayout.LayoutParams();
			params.width=cell_width*2;
			params.height=cell_height;
			params.leftMargin=cell_margin;params.topMargin=cell_margin;
			params.rightMargin=cell_margin;params.bottomMargin=cell_margin;
			// i/4 gives row 2 or 3, and i%4 gives the two-column slot; for example, i=6 is row 3,
			// columns 4-5. The cap of eight keeps the tags within these two rows.
			params.rowSpec=GridLayout.spec(i/4+2,1);
			params.columnSpec=GridLayout.spec((i%4)*2,2);
			main_container.addView(tv1,params);
		}
		middleRow=2;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
		case R.id.title_ib_write://写网名
			// No extras are passed to the editor here. Request codes 5 and 7 keep the editor and
			// login results apart.
			if (MainService.user!=null){
				Intent intent=new Intent(this,WriteWangmingActivity.class);
				this.startActivityForResult(intent,5);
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
