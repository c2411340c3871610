/*
 * Renders QQGroup rows in the group_text layout. initText shows the ql info block and the love
 * icon only when getContent_ql() is a non-empty array, then hands the top and bottom content
 * layouts, the icon and both content arrays to InitQQGroupContent.
 */
package com.landedor.ui.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.landedor.inter.MoreView;
import com.landedor.model.QQGroup;
import com.landedor.ui.adapter.itemfinal.InitQQGroupContent;
import com.landedor.view.HeadListView;
import com.landedor.zipai.ui.R;

import java.util.LinkedHashSet;

public class QQGroupAdapter extends GroupTextItemAdapter<QQGroup> {

	public QQGroupAdapter(Context context, LinkedHashSet<QQGroup> qmSet,
			HeadListView listView, Boolean hasUser, MoreView moreView,
			String type) {
		// The fixed typeName 分组 becomes the suffix of every menu label and of the copy toast.
		super(context, qmSet, listView, type, QQGroup.class, "分组", hasUser,
				moreView);
	}

	//重写text初始化方法
	protected void initText() {
		RelativeLayout content_total_ll = (RelativeLayout) itemView
				.findViewById(R.id.group_text_list_item_content);
		//QL 内容的相关控件
		LinearLayout love_ll = (LinearLayout) content_total_ll.findViewById(R.id.qg_final_ll_info_ql);
		ImageView love_iv = (ImageView) content_total_ll.findViewById(R.id.qq_final_image_qg_love);
		// A null array and a zero-length array both hide the info block and the icon.
		if ((item.getContent_ql()!=null)&&(item.getContent_ql().length>0)) {
			love_ll.setVisibility(View.VISIBLE);
			love_iv.setVisibility(View.VISIBLE);
		}else{
			love_ll.setVisibility(View.GONE);
			love_iv.setVisibility(View.GONE);
		}
		//内容控件.
		LinearLayout layout_top = (LinearLayout) content_total_ll
				.findViewById(R.id.qqgroup_final_content_ll1);
		LinearLayout layout_bot = (LinearLayout) content_total_ll
				.findViewById(R.id.qqgroup_final_content_ll2);
		InitQQGroupContent iqg = new InitQQGroupContent(layout_top, layout_bot,
				love_iv, item.getContent(), item.getContent_ql(), context,
				false);
	}
}
