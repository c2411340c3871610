/*
 * Shows the signed-in user's favorites menu as eight category rows, each labelled with its
 * collection count, reusing the follow-list layout with its empty text, progress bar and refresh
 * button hidden. The counts are read once in onCreate from MainService.user, so they do not change
 * while the screen stays open. Tapping a row opens the matching favorites screen, and most rows
 * pass their category key and label as extras through startFavoriteAct.
 */
package com.landedor.ui.single;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.logic.MainService;
import com.landedor.model.Task;
import com.landedor.model.User;
import com.landedor.ui.base.BaseActivity;
import com.landedor.ui.favorite.QianmingFavriteActivity;
import com.landedor.ui.favorite.RijiFavriteActivity;
import com.landedor.ui.favorite.ShaituFavriteActivity;
import com.landedor.ui.favorite.TouxiangFavriteActivity;
import com.landedor.ui.favorite.TouxiangSingleFavriteActivity;
import com.landedor.ui.favorite.WangmingFavriteActivity;
import com.landedor.zipai.ui.R;

/**
 * 收藏夹_收藏夹主界面
 */
public class FavoriteActivity extends BaseActivity {
	private ListView listView;
	private TextView noneTv;
	private TextView titleTv;
	private LinearLayout progressLl;
	private ImageButton refreshIb;

	/**
	 * Holds one count per row, index-aligned with the label array built in onCreate; getView reads
	 * num[position] next to list[position], so both arrays must keep the same order and length.
	 */
	private int[] num;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow);
		findImageButtonById(R.id.follow_ib_return).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.follow_lv);
		noneTv = (TextView) findViewById(R.id.follow_tv_none);
		noneTv.setVisibility(View.GONE);
		titleTv = (TextView) findViewById(R.id.follow_tv_title);
		titleTv.setText("我的收藏");
		progressLl = findLinearLayoutById(R.id.follow_ll_progress);
		progressLl.setVisibility(View.GONE);
		refreshIb = findImageButtonById(R.id.follow_ib_refresh);
		refreshIb.setVisibility(View.GONE);

		User user = MainService.user;

		final String[] list = new String[] {"美图", "自拍", "壁纸", "日记", "个性头像", "单张头像", "个性签名", "个性网名"};

		// With no signed-in user every row shows zero, so the first row reads 美图 （0）.
		if (user != null) {
			num = new int[] {
					user.getShaitu_collection_count(), 
					user.getZipai_collection_count(),
					user.getBizhi_collection_count(), 
					user.getRiji_collection_count(),
					user.getTouxiang_collection_count(), 
					user.getSingle_touxiang_collection_count(), 
					user.getQianming_collection_count(),
					user.getWangming_collection_count()
			};
		} else {
			num = new int[] {
					0, 0, 0, 0, 0, 0, 0, 0
			};
		}

		listView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View itemView;
				// A recycled view is reused only if it holds the item TextView; otherwise a fresh
				// favorite_list row is inflated, so a row from another layout never reaches the
				// setText below.
				if (convertView != null && convertView.findViewById(R.id.favorite_list_tv_item) != null) {
					itemView = convertView;
				} else {
					itemView = inflate(R.layout.favorite_list);
				}
				TextView itemTv = (TextView) itemView.findViewById(R.id.favorite_list_tv_item);
				itemTv.setText(list[position] + " （" + num[position] + "）");
				return itemView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public int getCount() {
				// The row count comes from the label array, so num must be at least this long or
				// getView would index past its end.
				return list.length;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the label array order; rows 0 to 2 all open
				// ShaituFavriteActivity and differ only by the type extra.
				switch (position) {
				case 0:// 美图
					startFavoriteAct(ShaituFavriteActivity.class, "shaitu", "美图");
					break;
				case 1:// 自拍
					startFavoriteAct(ShaituFavriteActivity.class, "zipai", "自拍");
					break;
				case 2:// 壁纸
					startFavoriteAct(ShaituFavriteActivity.class, "bizhi", "壁纸");
					break;
				case 3:// 日记
					startFavoriteAct(RijiFavriteActivity.class, "riji", "日记");
					break;
				case 4:// 个性头像
					startFavoriteAct(TouxiangFavriteActivity.class, "touxiang", "个性头像");
					break;
				case 5:// 单张头像
					// The single-avatar row is the only one not routed through startFavoriteAct:
					// it sends just an is_favorite flag and uses startActivityForNew instead of
					// startActivity plus animationForNew.
					Intent intent = new Intent(FavoriteActivity.this, TouxiangSingleFavriteActivity.class);
					intent.putExtra("is_favorite", true);
					startActivityForNew(intent);
					break;
				case 6:// 个性签名
					startFavoriteAct(QianmingFavriteActivity.class, "qianming", "个性签名");
					break;
				case 7:// 个性网名
					startFavoriteAct(WangmingFavriteActivity.class, "wangming", "个性网名");
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Starts the given favorites screen with the category key under type and the display label
	 * under typeName, then plays the forward transition.
	 */
	protected void startFavoriteAct(@SuppressWarnings("rawtypes") Class favoriteActClass, String type, String typeName) {
		Intent intent = new Intent(this, favoriteActClass);
		intent.putExtra("type", type);
		intent.putExtra("typeName", typeName);
		startActivity(intent);
		animationForNew();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.follow_ib_return:// 返回
			this.finish();
			animationForOld();
			break;
		default:
			break;
		}
	}

	/**
	 * This screen creates no Task, so there is no result to handle here.
	 */
	@Override
	public void refresh(Task task) {

	}

}
