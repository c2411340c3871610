/*
 * Replaces the received middle tags with four fixed entries. When a small tag list exists, the
 * received middle tags are moved in front of the small tags. The write button opens
 * WriteTouxiangActivity with actID for a signed-in user, or the login screen otherwise.
 */
package com.landedor.ui.tags;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.landedor.logic.MainService;
import com.landedor.model.Tag;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.write.WriteTouxiangActivity;
import com.landedor.zipai.ui.R;

import java.util.ArrayList;
import java.util.List;

public class TouxiangTagsActivity extends TagsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }
	
	@Override
	public void operateTagsList(){//重新定制标签
		List<Tag> temps;
		// The received tags are copied before clear() empties middleTags in place. If smallTags is
		// null, the copy is not stored anywhere, so those tags are dropped.
		if (middleTags==null){
			temps=new ArrayList<Tag>();
			middleTags=new ArrayList<Tag>();
		}else temps=new ArrayList<Tag>(middleTags);
		if (smallTags!=null) {
			temps.addAll(smallTags);
			smallTags=temps;
		}
		middleTags.clear();
		middleTags.add(new Tag("单张精选",""));
		middleTags.add(new Tag("本月精选",""));
		middleTags.add(new Tag("热门收藏",""));		
		middleTags.add(new Tag("专题",""));	
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
		case R.id.title_ib_write://写头像
			if (MainService.user!=null){
				Intent intent=new Intent(this,WriteTouxiangActivity.class);
				intent.putExtra("actID", actID);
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
