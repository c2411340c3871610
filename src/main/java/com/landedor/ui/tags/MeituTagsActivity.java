/*
 * Rebuilds the tag lists before display and routes the title write button. The incoming middle
 * tags are moved to the front of the small tags, and four fixed middle tags take their place. A
 * write click opens WriteShaituActivityNew for a signed-in user, or LoginActivity otherwise.
 */
package com.landedor.ui.tags;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.landedor.logic.MainService;
import com.landedor.model.Tag;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.write.WriteShaituActivityNew;
import com.landedor.zipai.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 美图
 */
@SuppressWarnings("deprecation")
public class MeituTagsActivity extends TagsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void operateTagsList() {
		List<Tag> temps;
		if (middleTags == null) {
			temps = new ArrayList<Tag>();
			middleTags = new ArrayList<Tag>();
		} else {
			// Copies the current middle tags so they survive the clear below; for example, middle
			// [A,B] and small [C] become small [A,B,C].
			temps = new ArrayList<Tag>(middleTags);
		}
		// When smallTags is null, the copied middle tags are not kept anywhere.
		if (smallTags != null) {
			temps.addAll(smallTags);
			smallTags = temps;
		}

		middleTags.clear();
		middleTags.add(new Tag("本周精选", ""));
		middleTags.add(new Tag("本月精选", ""));
		middleTags.add(new Tag("专题", ""));
		middleTags.add(new Tag("全部美图", ""));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_ib_write:
			if (MainService.user != null) {
				Intent intent = new Intent(this, WriteShaituActivityNew.class);
				intent.putExtra("actID", actID);
				intent.putExtra("type", type);
				intent.putExtra("typeName", typeName);
				startActivityForResult(intent, 5);
				animationForNew();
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
