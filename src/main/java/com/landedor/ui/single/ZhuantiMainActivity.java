/*
 * Topic-category menu. Each of seven tiles opens ZhuantiListActivity with that tile's type and
 * name, and the back button closes the screen with the return animation.
 */
package com.landedor.ui.single;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.landedor.model.Task;
import com.landedor.ui.base.BaseActivity;
import com.landedor.ui.zhuanti.ZhuantiListActivity;
import com.landedor.zipai.ui.R;

/**
 * 分类主题: one tile per topic type, each opening that type's topic list.
 */
public class ZhuantiMainActivity extends BaseActivity {

	// Tiles, their types and names are parallel arrays matched by index.
	private int[] tiles = { R.id.zhuanti_main_ll_hot, R.id.zhuanti_main_ll_new,
			R.id.zhuanti_main_ll_meitu, R.id.zhuanti_main_ll_riji,
			R.id.zhuanti_main_ll_touxiang, R.id.zhuanti_main_ll_qianming,
			R.id.zhuanti_main_ll_wangming };
	/**
	 * Entry i here matches tiles[i] and typeNames[i], so the three arrays must keep the same order
	 * and length.
	 */
	private String[] types = { "hot", "new", "shaitu", "riji", "touxiang", "qianming", "wangming" };
	private String[] typeNames = { "最热门", "最新", "美图", "日记", "头像", "签名", "网名" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuanti_main);
		findImageButtonById(R.id.zhuanti_main_ib_back).setOnClickListener(this);
		for (int i = 0; i < tiles.length; i++) {
			findLinearLayoutById(tiles[i]).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.zhuanti_main_ib_back) {
			finish();
			animationForOld();
			return;
		}
		for (int i = 0; i < tiles.length; i++) {
			// The tapped view's id picks the index. For example, the riji tile is index 3 and
			// sends "riji" with the name 日记.
			if (v.getId() == tiles[i]) {
				Intent intent = new Intent(this, ZhuantiListActivity.class);
				intent.putExtra("type", types[i]);
				intent.putExtra("typeName", typeNames[i]);
				startActivityForNew(intent);
			}
		}
	}

	/**
	 * This page starts no tasks.
	 */
	@Override
	public void refresh(Task task) {
	}
}
