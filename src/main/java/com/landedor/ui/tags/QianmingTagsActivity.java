/*
 * Lays out the tag grid in its own shape and routes the title write button. addBigTags fills rows
 * 0 to 5, with two stacked big tags on the left and up to six list-driven middle tags on the
 * right, then sets bigRow to 6. addMiddleTags adds four fixed labels in row 6 and a spacer in row
 * 7, then sets middleRow to 1. Both use cell_width, cell_height, cell_margin and main_container
 * inherited from TagsActivity. operateTagsList does nothing, so middleTags reaches the layout as
 * supplied. A write click opens WriteQianmingActivity for a signed-in user, and LoginActivity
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
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.write.WriteQianmingActivity;
import com.landedor.zipai.ui.R;

/**
 * 个性签名
 */
@SuppressWarnings("deprecation")
public class QianmingTagsActivity extends TagsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Empty, so middleTags reaches addBigTags unchanged; the four fixed labels are drawn directly
	 * in addMiddleTags instead.
	 */
	@Override
	public void operateTagsList() {
	}

	/**
	 * Fills rows 0 to 5: two big tags stacked in columns 0 to 3, each spanning three rows, and up
	 * to six middle tags in columns 4 to 7 beside them.
	 */
	@Override
	protected void addBigTags() {
		// -----------------------------------大标签
		TextView big1 = new TextView(this);
		big1.setText("今日精选");
		// 设置大标签文本大小
		big1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tag_text_size));
		// 居中
		big1.setGravity(Gravity.CENTER);
		big1.setTextColor(getResources().getColor(R.color.big_tag_text));
		// 大标签背景
		big1.setBackgroundColor(getResources().getColor(R.color.big_tag_bg));
		// Size is four cells plus two margins wide and 1.5 cells high; with cell_width and
		// cell_height 100 and cell_margin 10, that is 420 by 165.
		big1.setOnClickListener(bigTagClickListener);
		// 设置布局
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
		// 该子组件起始行为0，参与排列的行数为3
		params.rowSpec = GridLayout.spec(0, 3);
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
		// Sits under big1 in rows 3 to 5 of the same columns. Its height adds cell_margin instead
		// of 3*cell_margin/2, giving 160 instead of 165 with the numbers above.
		big2.setOnClickListener(bigTagClickListener);
		// 设置布局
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
		// 该子组件起始行为3，参与排列的行数为3
		params1.rowSpec = GridLayout.spec(3, 3);
		// 该子组件起始列为0，占据4列
		params1.columnSpec = GridLayout.spec(0, 4);
		// 添加到GridLayout中
		main_container.addView(big2, params1);

		// ---------------------------------中标签，最多6个
		if (middleTags != null && middleTags.size() != 0) {
			// Draws at most six middle tags, and nothing when the list is null or empty. Index i
			// takes column pair i/3*2+4 and row pair i%3*2, so tags 0 to 2 stack down columns 4
			// and 5, and tags 3 to 5 stack down columns 6 and 7. For example, i=4 lands at rows 2
			// to 3, columns 6 to 7.
			for (int i = 0; i < (middleTags.size() > 6 ? 6 : middleTags.size()); i++) {
				TextView middle = new TextView(this);
				middle.setText(middleTags.get(i).getName());
				middle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tag_text_size));
				middle.setGravity(Gravity.CENTER);
				middle.setTextColor(getResources().getColor(R.color.middle_tag_text));
				middle.setBackgroundColor(getResources().getColor(R.color.middle_tag_bg_blue));
				// The link is stored on the view, where the shared middleTagClickListener can read
				// it from the clicked view.
				middle.setTag(middleTags.get(i).getLink());
				middle.setOnClickListener(middleTagClickListener);
				GridLayout.LayoutParams params2 = new GridLayout.LayoutParams();
				// 中标签每标签占2列
				params2.width = 2 * cell_width;
				// 每个中标签占2行
				params2.height = cell_height;
				// 边距
				params2.leftMargin = cell_margin;
				params2.topMargin = cell_margin;
				params2.rightMargin = cell_margin;
				params2.bottomMargin = cell_margin;
				// 每列排3个，每个占2行
				params2.rowSpec = GridLayout.spec(i % 3 * 2, 2);
				// 该子组件起始列4列，因为大标签占4列，每次间隔是2列，每个占2列
				params2.columnSpec = GridLayout.spec(i / 3 * 2 + 4, 2);
				// 添加到gridlayout中
				main_container.addView(middle, params2);
			}
		}
		// Six rows covers both big tags and the middle-tag columns, even when fewer than six
		// middle tags were drawn.
		this.bigRow = 6;
	}

	/**
	 * Draws four fixed labels across row 6, two columns each, starting at columns 0, 2, 4 and 6,
	 * then a spacer in row 7. Unlike the list-driven tags above, none of these views gets a link
	 * set with setTag.
	 */
	@Override
	protected void addMiddleTags() {
		TextView middleTagTv1 = new TextView(this);
		middleTagTv1.setText("本周精选");
		middleTagTv1.setGravity(Gravity.CENTER);
		middleTagTv1.setTextColor(getResources().getColor(R.color.middle_tag_text));
		middleTagTv1.setBackgroundColor(getResources().getColor(R.color.middle_tag_bg));
		// Text size here comes from getDimensionPixelSize, which rounds to whole pixels, while the
		// big tags use getDimension.
		middleTagTv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.tag_text_size));
		middleTagTv1.setOnClickListener(middleTagClickListener);
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		// 占2列
		params.width = 2 * cell_width;
		// 高度占1倍
		params.height = 1 * cell_height;
		// 边距
		params.leftMargin = cell_margin;
		params.topMargin = cell_margin;
		params.rightMargin = cell_margin;
		params.bottomMargin = cell_margin;
		// Row 6 is the first row after the big block, which fills rows 0 to 5.
		params.rowSpec = GridLayout.spec(6, 1);
		params.columnSpec = GridLayout.spec(0, 2);
		main_container.addView(middleTagTv1, params);

		TextView middleTagTv2 = new TextView(this);
		middleTagTv2.setText("本月精选");
		middleTagTv2.setGravity(Gravity.CENTER);
		middleTagTv2.setTextColor(getResources().getColor(R.color.middle_tag_text));
		middleTagTv2.setBackgroundColor(getResources().getColor(R.color.middle_tag_bg));
		middleTagTv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.tag_text_size));
		middleTagTv2.setOnClickListener(middleTagClickListener);
		GridLayout.LayoutParams params1 = new GridLayout.LayoutParams();
		// 占2列
		params1.width = 2 * cell_width;
		// 高度占1倍
		params1.height = 1 * cell_height;
		// 边距
		params1.leftMargin = cell_margin;
		params1.topMargin = cell_margin;
		params1.rightMargin = cell_margin;
		params1.bottomMargin = cell_margin;
		// 第6行
		params1.rowSpec = GridLayout.spec(6, 1);
		// 第3列（从0开始排）
		params1.columnSpec = GridLayout.spec(2, 2);
		main_container.addView(middleTagTv2, params1);

		TextView middleTagTv3 = new TextView(this);
		middleTagTv3.setText("热门收藏");
		middleTagTv3.setGravity(Gravity.CENTER);
		middleTagTv3.setTextColor(getResources().getColor(R.color.middle_tag_text));
		middleTagTv3.setBackgroundColor(getResources().getColor(R.color.middle_tag_bg));
		middleTagTv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.tag_text_size));
		middleTagTv3.setOnClickListener(middleTagClickListener);
		GridLayout.LayoutParams params2 = new GridLayout.LayoutParams();
		// 占2列
		params2.width = 2 * cell_width;
		// 高度占1倍
		params2.height = 1 * cell_height;
		// 边距
		params2.leftMargin = cell_margin;
		params2.topMargin = cell_margin;
		params2.rightMargin = cell_margin;
		params2.bottomMargin = cell_margin;
		// 第6行
		params2.rowSpec = GridLayout.spec(6, 1);
		// 第5列
		params2.columnSpec = GridLayout.spec(4, 2);
		main_container.addView(middleTagTv3, params2);

		TextView middleTagTv4 = new TextView(this);
		middleTagTv4.setText("专题");
		middleTagTv4.setGravity(Gravity.CENTER);
		middleTagTv4.setTextColor(getResources().getColor(R.color.middle_tag_text));
		middleTagTv4.setBackgroundColor(getResources().getColor(R.color.middle_tag_bg));
		middleTagTv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.tag_text_size));
		middleTagTv4.setOnClickListener(middleTagClickListener);
		GridLayout.LayoutParams params3 = new GridLayout.LayoutParams();
		// 占2列
		params3.width = 2 * cell_width;
		// 高度占1倍
		params3.height = 1 * cell_height;
		// 边距
		params3.leftMargin = cell_margin;
		params3.topMargin = cell_margin;
		params3.rightMargin = cell_margin;
		params3.bottomMargin = cell_margin;
		// 第6行
		params3.rowSpec = GridLayout.spec(6, 1);
		// 第7列
		params3.columnSpec = GridLayout.spec(6, 2);
		main_container.addView(middleTagTv4, params3);

		// -----------
		Space middle_small_space = new Space(this);
		// A Space across all eight columns in row 7 leaves a gap of two margins below the fixed
		// labels.
		GridLayout.LayoutParams params4 = new GridLayout.LayoutParams();
		params4.width = 8 * cell_width;// 全行宽
		params4.height = 2 * cell_margin;// 高度为两倍边距
		params4.rowSpec = GridLayout.spec(7, 1);// 第7行
		params4.columnSpec = GridLayout.spec(0, 8);
		main_container.addView(middle_small_space, params4);
		// Counts only row 6, which holds the four labels; the spacer row 7 is not included.
		this.middleRow = 1;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_ib_write:
			// Opens WriteQianmingActivity with no extras, and only the login branch calls
			// animationForNew.
			if (MainService.user != null) {
				Intent intent = new Intent(this, WriteQianmingActivity.class);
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
