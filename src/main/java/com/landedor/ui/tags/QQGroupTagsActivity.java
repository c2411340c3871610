/*
 * Reshapes the tag lists and the grid for this screen. operateTagsList splices two fixed tags into
 * the incoming middle tags. addBigTags puts two big tags side by side in row 0, with a spacer in
 * row 1. addMiddleTags places up to seven middle tags, four per row, starting at row 2.
 * addSmallTags filters out one tag name before the base layout runs. The title write button opens
 * WriteQQGroupActivity for a signed-in user, and LoginActivity otherwise.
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
import com.landedor.ui.write.WriteQQGroupActivity;
import com.landedor.zipai.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * QQgroup
 */
@SuppressWarnings("deprecation")
public class QQGroupTagsActivity extends TagsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void addBigTags() {
		TextView big1 = new TextView(this);
		big1.setText("今日精选");
		// 设置大标签文本大小
		big1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tag_text_size));
		// 居中
		big1.setGravity(Gravity.CENTER);
		big1.setTextColor(getResources().getColor(R.color.big_tag_text));
		// 大标签背景
		big1.setBackgroundColor(getResources().getColor(R.color.big_tag_bg));
		big1.setOnClickListener(bigTagClickListener);
		// Width is four cells plus two margins, so cell_width 100 and cell_margin 10 give 420.
		// Height is 1.5 cells with integer division: 3*(100/2)+30/2 = 165.
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		// 大标签们占4列
		params.width = 4 * cell_width + 2 * cell_margin;
		// 高度占1.5倍行高
		params.height = 3 * (cell_height / 2) + 3 * cell_margin / 2;
		// 设置四边距
		params.leftMargin = cell_margin;
		params.topMargin = cell_margin;
		params.rightMargin = cell_margin;
		params.bottomMargin = cell_margin;
		// 该子组件起始行为0，参与排列的行数为1
		params.rowSpec = GridLayout.spec(0, 1);
		// 该子组件起始列为0，占据4列
		params.columnSpec = GridLayout.spec(0, 4);
		// 添加到GridLayout中
		main_container.addView(big1, params);

		TextView big2 = new TextView(this);
		big2.setText("今日最新");
		// 设置大标签文本大小
		big2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tag_text_size));
		// 居中
		big2.setGravity(Gravity.CENTER);
		big2.setTextColor(getResources().getColor(R.color.big_tag_text));
		// 大标签背景
		big2.setBackgroundColor(getResources().getColor(R.color.big_tag_bg));
		big2.setOnClickListener(bigTagClickListener);
		// Differs from big1 in two ways: it starts at column 4, and its height adds cell_margin
		// instead of 3*cell_margin/2, giving 160 instead of 165 with the numbers above.
		GridLayout.LayoutParams params1 = new GridLayout.LayoutParams();
		// 大标签们占4列
		params1.width = 4 * cell_width + 2 * cell_margin;
		// 高度占1.5倍行高
		params1.height = 3 * (cell_height / 2) + cell_margin;
		// 设置四边距
		params1.leftMargin = cell_margin;
		params1.topMargin = cell_margin;
		params1.rightMargin = cell_margin;
		params1.bottomMargin = cell_margin;
		// 该子组件起始行为0，参与排列的行数为1
		params1.rowSpec = GridLayout.spec(0, 1);
		// 该子组件起始列为4，占据4列
		params1.columnSpec = GridLayout.spec(4, 4);
		// 添加到GridLayout中
		main_container.addView(big2, params1);

		// An empty Space covers row 1 across all eight columns, leaving a gap of two margins
		// between the big tags and the middle tags that start at row 2.
		Space big_middle_space = new Space(this);
		GridLayout.LayoutParams params2 = new GridLayout.LayoutParams();
		params2.width = 8 * cell_width + 6 * cell_margin;// 全行宽
		params2.height = 2 * cell_margin;// 高度为两倍边距
		params2.rowSpec = GridLayout.spec(1, 1);// 第1行
		params2.columnSpec = GridLayout.spec(0, 8);
		main_container.addView(big_middle_space, params2);
		// Records that the big-tag block uses rows 0 and 1.
		bigRow = 2;// 占2行
	}

	@Override
	protected void addMiddleTags() {
		// Reads up to seven entries, as many as middleTags holds. operateTagsList yields
		// seven only when it starts from five or more source tags.
		for (int i = 0; i < 7 && i < middleTags.size(); i++) {
			TextView middle = new TextView(this);
			middle.setText(middleTags.get(i).getName());
			// Keeps the link on the view, where the shared middleTagClickListener can read it from
			// the clicked view.
			middle.setTag(middleTags.get(i).getLink());
			middle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tag_text_size));
			middle.setGravity(Gravity.CENTER);
			middle.setTextColor(getResources().getColor(android.R.color.white));
			// i % 4 is 2 or 3 for the right half of each row, which gets middle_tag_bg; positions
			// 0 and 1 get the blue background.
			if (i % 4 > 1) {
				middle.setBackgroundColor(getResources().getColor(R.color.middle_tag_bg));
			} else {
				middle.setBackgroundColor(getResources().getColor(R.color.middle_tag_bg_blue));
			}
			middle.setOnClickListener(middleTagClickListener);
			// Index i goes to row i/4+2 and column (i%4)*2, so i=5 lands at row 3, column 2. Seven
			// tags fill row 2 and three of the four slots in row 3.
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = 2 * cell_width;
			params.height = cell_height;
			params.leftMargin = cell_margin;
			params.topMargin = cell_margin;
			params.rightMargin = cell_margin;
			params.bottomMargin = cell_margin;
			// 从2行开始，每行4个，参与排列的行数为1
			params.rowSpec = GridLayout.spec(i / 4 + 2, 1);
			// 每个子组件占据2列
			params.columnSpec = GridLayout.spec((i % 4) * 2, 2);
			// 添加到GridLayout中
			main_container.addView(middle, params);
		}
		// Set to 2 whatever number of middle tags was drawn, including zero.
		middleRow = 2;
	}

	@Override
	public void operateTagsList() {
		// Builds a new list: the first two incoming tags, then two fixed tags, then incoming tags
		// three to five. For example, [A,B,C] becomes [A,B,fixed,fixed,C]. Incoming tags past the
		// fifth are dropped, and smallTags is not touched.
		List<Tag> temps = new ArrayList<Tag>();
		if (middleTags != null && middleTags.size() > 0) {
			temps.add(middleTags.get(0));
		}
		if (middleTags != null && middleTags.size() > 1) {
			temps.add(middleTags.get(1));
		}
		temps.add(new Tag("本周精选", ""));
		temps.add(new Tag("本月精选", ""));
		if (middleTags != null && middleTags.size() > 2) {
			temps.add(middleTags.get(2));
		}
		if (middleTags != null && middleTags.size() > 3) {
			temps.add(middleTags.get(3));
		}
		if (middleTags != null && middleTags.size() > 4) {
			temps.add(middleTags.get(4));
		}
		// Replaces the reference; a null middleTags ends up as a list holding just the two fixed
		// tags.
		middleTags = temps;
	}

	@Override
	protected void addSmallTags() {
		// Removes small tags named 好友印象 before super.addSmallTags lays out what remains.
		if (smallTags != null && smallTags.size() > 0) {
			for (int i = 0; i < smallTags.size(); i++) {
				if (smallTags.get(i).getName().equals("好友印象")) {
					smallTags.remove(i);
				}
			}
		}
		super.addSmallTags();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_ib_write:
			// Opens WriteQQGroupActivity with no extras, and only the login branch calls
			// animationForNew.
			if (MainService.user != null) {
				Intent intent = new Intent(this, WriteQQGroupActivity.class);
				startActivityForResult(intent, 5);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, 7);
				animationForNew();
			}
			break;
		default:
		}
	}

}
