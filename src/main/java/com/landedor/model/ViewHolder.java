/*
 * Plain public fields for the widgets of one list row. They are filled after inflating the row
 * layout and read back when the row is reused. A field that a row's layout never fills stays null,
 * so callers check before use.
 */
package com.landedor.model;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landedor.view.CircularImage;

/**
 * 列表条目的控件
 */
public class ViewHolder {
	public CircularImage avatarCiv;

	public Button commentBt;
	public Button followBt;
	public Button moreBtLeft;
	public Button moreBtRight;
	public Button writeBt;

	/**
	 * Flower, egg and favorite each have a CheckBox here and a matching LinearLayout and TextView
	 * below. Each comes in two sets, the second with the suffix 1, named after Item's three
	 * counters.
	 */
	public CheckBox flowerCb;
	public CheckBox flowerCb1;
	public CheckBox eggCb;
	public CheckBox eggCb1;
	public CheckBox favoriteCb;
	public CheckBox favoriteCb1;

	public FrameLayout avatarFl;
	public FrameLayout newFl;

	public ImageView dividerIv;
	public ImageView hotIv;
	public ImageView iv_qingming_love;
	public ImageView loverIv;
	public ImageView newIv;
	public ImageView shadowIv;
	public ImageView zhuanti_tuijianIv;

	public LinearLayout avatarLl;
	public LinearLayout commentLl;
	public LinearLayout contentLl;
	public LinearLayout firstLl;
	public LinearLayout flowerLl;
	public LinearLayout flowerLl1;
	public LinearLayout eggLl;
	public LinearLayout eggLl1;
	public LinearLayout favoriteLl;
	public LinearLayout favoriteLl1;
	public LinearLayout imageLl;
	public LinearLayout imageLl1;
	/**
	 * The Left, Mid and Right image containers and itemLeft and itemRight are separate slots
	 * within the same row.
	 */
	public LinearLayout imageLlLeft;
	public LinearLayout imageLlMid;
	public LinearLayout imageLlRight;
	public LinearLayout itemLeft;
	public LinearLayout itemRight;
	public LinearLayout leftShowLl;
	public LinearLayout RightShowLl;

	public ProgressBar imagePb;

	public RelativeLayout secondRl;

	public TextView commentTv;
	public TextView contentText;
	public TextView contentTextQl;
	public TextView flowerTv;
	public TextView flowerTv1;
	public TextView eggTv;
	public TextView eggTv1;
	public TextView favoriteTv;
	public TextView favoriteTv1;
	public TextView fromTv;
	public TextView labelTv;
	public TextView messageTv;
	public TextView musicTv;
	public TextView newTv;
	public TextView nickTv;
	public TextView noneTv;
	public TextView timeTv;
	public TextView titleTv;
	public TextView xuanyanTv;
}
