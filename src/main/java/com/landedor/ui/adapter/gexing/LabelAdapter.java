/*
 * Adapter for a label list whose first rows are fixed. Position 0 is a search box with a
 * length-capped EditText, then a "单张精选" row when isTouxiang is true, then a "专题" row, then one row
 * per Label in array. Clicks on the search button and on every row go to the hosting context,
 * which must therefore implement View.OnClickListener. A single shared ViewHolder is used as
 * scratch space while each row is bound.
 */
package com.landedor.ui.adapter.gexing;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landedor.model.Label;
import com.landedor.model.ViewHolder;
import com.landedor.ui.adapter.base.GexingBaseAdapter;
import com.landedor.utils.StringUtils;
import com.landedor.zipai.ui.R;

import java.util.ArrayList;

/**
 * 
 * 头像和发布动态的标签Adapter
 * 
 */
public class LabelAdapter extends GexingBaseAdapter {
	// "单张精选"所在的位置，头像标签时为1
	private int indextId = 0;
	ViewHolder vh = new ViewHolder();
	// 用于获取标签列表
	private ArrayList<Label> array;
	// 头像标签时为true
	public boolean isTouxiang = false;
	private View searchView;
	
	public LabelAdapter(Context context, ArrayList<Label> arr) {
		super(context);
		this.array = arr;
	}

	@Override
	public int getCount() {
		// 头像标签多一行"单张精选"
		int fixedRows = isTouxiang ? 3 : 2;
		// Example: with 5 labels and isTouxiang true the list has 8 rows; with no labels only the
		// fixed rows appear.
		if (array != null && array.size() > 0)
			return array.size()+fixedRows;
		else
			return fixedRows;
	}

	@Override
	public Object getItem(int position) {
		return  array.get(position-2);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//搜索框
		View view = null;
		if(position == 0)
		{
			// The search row is inflated once and kept in searchView, so its text and listener
			// survive scrolling; convertView is ignored at position 0.
			if(searchView ==null)
			{
				searchView= inflate(R.layout.search);
				final EditText et = (EditText) searchView.findViewById(R.id.search_et_label);
				et.addTextChangedListener(new TextWatcher() {
					private int maxCount = 10;
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						String str = s.toString(); 
						float textCount = StringUtils.getTextCount(str);
						// When the text passes 10 as measured by StringUtils.getTextCount, it is
						// cut back and the cursor moves to the end; setText here fires this
						// listener again with the shortened text.
						if(textCount>maxCount)
						{
							str = StringUtils.getSubStringIfCountOut(str, maxCount);
							et.setText(str);
							et.setSelection(str.length());
						}
			
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				
				
				
			}
			Button searchBt = (Button) findButtonById(R.id.search_bt_search, searchView);
			searchBt.setOnClickListener((android.view.View.OnClickListener) context);
			view = searchView;
		}
		else
		{
			if(convertView != null && convertView.findViewById(R.id.label_list_item_tv_label) != null)
			{
				view = convertView;
			}
			else
			{
				view = inflate(R.layout.label_list_item);
			}
			
			// With isTouxiang, indextId becomes 1 and every later row shifts down one. Without it
			// indextId stays 0, which position 0 never reaches here, so "单张精选" is not shown.
			if(isTouxiang)
			{
				indextId=1;
			}
			if(position == indextId)
			{
				LinearLayout ll = findLinearLayoutById(R.id.label_list_item_ll, view);
				ll.setOnClickListener((android.view.View.OnClickListener) context);
				vh.dividerIv = (ImageView) view.findViewById(R.id.label_list_item_iv_divider);
				vh.dividerIv.setBackgroundDrawable(getDrawable(R.drawable.label_divider_blue));
				vh.labelTv = (TextView) view.findViewById(R.id.label_list_item_tv_label);
				vh.labelTv.setText("单张精选");
			}
			else if(position == (indextId+1))
			{
				LinearLayout ll = findLinearLayoutById(R.id.label_list_item_ll, view);
				ll.setOnClickListener((android.view.View.OnClickListener) context);
				vh.dividerIv = (ImageView) view.findViewById(R.id.label_list_item_iv_divider);
				vh.dividerIv.setBackgroundDrawable(getDrawable(R.drawable.label_divider_blue));
				vh.labelTv = (TextView) view.findViewById(R.id.label_list_item_tv_label);
				vh.labelTv.setText("专题");
			}
			else
			{
				LinearLayout ll = findLinearLayoutById(R.id.label_list_item_ll, view);
				ll.setOnClickListener((android.view.View.OnClickListener) context);
				// Label index examples: position 3 with isTouxiang gives 3-1-2 = 0; position 2
				// without it gives 2-0-2 = 0.
				Label l = (Label) array.get(position-indextId-2);
				vh.dividerIv = (ImageView) view.findViewById(R.id.label_list_item_iv_divider);
				// Labels flagged as first get the blue divider, as the fixed rows do; the others
				// get the plain line.
				if(l.isIs_first())
				{
					vh.dividerIv.setBackgroundDrawable(getDrawable(R.drawable.label_divider_blue));
				}
				else
				{
					vh.dividerIv.setBackgroundDrawable(getDrawable(R.drawable.login_line));
				}
				vh.labelTv = (TextView) view.findViewById(R.id.label_list_item_tv_label);
				vh.labelTv.setText(l.getText());
			}
		}
		
		return view;
	}

}
