/*
 * Moves the incoming middle tags to the front of the small tags and puts four fixed middle tags in
 * their place. The title write button opens WritePifuActivity with actID, type and typeName for a
 * signed-in user, or LoginActivity with request code 7 otherwise.
 */
package com.landedor.ui.tags;

import android.content.Intent;
import android.view.View;

import com.landedor.logic.MainService;
import com.landedor.model.Tag;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.write.WritePifuActivity;
import com.landedor.zipai.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤
 */
@SuppressWarnings("deprecation")
public class PifuTagsActivity extends TagsActivity {

	@Override
	public void operateTagsList() {
		List<Tag> temps;
		if (middleTags == null) {
			temps = new ArrayList<Tag>();
			// With no middle tags, a fresh list is created so that the clear and the adds below
			// have a target.
			middleTags = new ArrayList<Tag>();
		} else {
			temps = new ArrayList<Tag>(middleTags);
		}
		if (smallTags != null) {
			temps.addAll(smallTags);
			smallTags = temps;
		}

		middleTags.clear();
		middleTags.add(new Tag("今日最新", ""));
		middleTags.add(new Tag("本周精选", ""));
		middleTags.add(new Tag("本月精选", ""));
		middleTags.add(new Tag("全部皮肤", ""));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_ib_write:
			if (MainService.user != null) {
				Intent intent = new Intent(this, WritePifuActivity.class);
				intent.putExtra("actID", actID);
				intent.putExtra("type", type);
				intent.putExtra("typeName", typeName);
				// Codes 5 and 7 come back in onActivityResult, where results from the write screen
				// and the login screen can be told apart.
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
