/*
 * Lets the user pick one of seven fixed topic labels and returns the choice. Rows come from two
 * index-aligned arrays; tapping a row looks up the type code at that position and returns it as
 * the "type" extra with RESULT_OK. The screen then closes with a slide-down animation.
 * ZhuantiActivity starts it for a result and reads that extra.
 */
package com.landedor.ui.zhuanti;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.model.Task;
import com.landedor.model.ViewHolder;
import com.landedor.ui.base.BaseActivity;
import com.landedor.zipai.ui.R;

public class ZhuantiLabelActivity extends BaseActivity {
	
	private ListView listView;
	private String type;
	private boolean newPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏窗口顶部的标题条
		setContentView(R.layout.label);
		
		findViewById(R.id.label_ll_progress).setVisibility(View.GONE);
		findViewById(R.id.label_ll_noitem).setVisibility(View.GONE);
		findImageButtonById(R.id.label_ib_return).setOnClickListener(this);
		
		listView = (ListView)findViewById(R.id.label_lv);
		listView.setAdapter(new BaseAdapter() {
			// A single holder shared by all rows; its fields are reassigned on every getView call,
			// so it only ever refers to the last row built.
			ViewHolder viewHolder = new ViewHolder();
			
			// types and typeNames must stay index-aligned, and getCount's 7 must match their
			// length.
			String[] types ={"hot","new","shaitu","riji","touxiang","qianming","wangming"};
			String[] typeNames ={"最热门","最新","美图","日记","头像","签名","网名"};
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				// A recycled view is reused only if it already contains the label text view;
				// otherwise a new row is inflated.
				if(convertView == null|| convertView.findViewById(R.id.label_list_item_tv_label) == null)
				{
					view = inflate(R.layout.label_list_item);
				}else{
					view = convertView;
				}
				findLinearLayoutById(R.id.label_list_item_ll,view).setOnClickListener(ZhuantiLabelActivity.this);
				
				viewHolder.dividerIv = (ImageView)view.findViewById(R.id.label_list_item_iv_divider);
				// Only position 2, the "shaitu" label, gets the blue divider.
				if(position == 2){
					viewHolder.dividerIv.setBackgroundDrawable(getThemeDrawable(R.drawable.label_divider_blue));
				}else{
					viewHolder.dividerIv.setBackgroundDrawable(getThemeDrawable(R.drawable.login_line));
				}
				viewHolder.labelTv = (TextView)view.findViewById(R.id.label_list_item_tv_label);
				viewHolder.labelTv.setText(typeNames[position]+"专题");
				return view;
			}
			
			public long getItemId(int position) {
				return position;
			}
			
			public Object getItem(int position) {
				return types[position];
			}
			
			public int getCount() {
				return 7;
			}
		});
		
	}
	
	/**
	 * No tasks are started here, so there is nothing to refresh.
	 */
	public void refresh(Task task) {
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.label_ib_return:
			finishThis();
			break;
		case R.id.label_list_item_ll:
			// The click listener sits on the row's inner layout, so the position is found from
			// that view rather than through an item click listener.
			int position = listView.getPositionForView(v);
			String newType = ((String)((BaseAdapter) listView.getAdapter()).getItem(position));
			Intent intent = new Intent();
			intent.putExtra("type", newType);
			setResult(RESULT_OK, intent);
			finishThis();
			break;
		default:
			break;
		}
	}
	
	private void finishThis() {
		finish();
		// Leaves with a fade and slide-down, mirroring the slide-up used when ZhuantiActivity
		// opens this screen.
		this.overridePendingTransition(R.anim.alpha0to1, 
				R.anim.alpha1to0_translatey0tof100);
	}
}
