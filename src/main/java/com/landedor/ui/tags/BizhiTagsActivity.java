/*
 * Adds a write action to the tag screen inherited from TagsActivity. A click on the title write
 * button opens WriteShaituActivityNew with the current actID, type and typeName when
 * MainService.user is set, and LoginActivity otherwise.
 */
package com.landedor.ui.tags;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.landedor.logic.MainService;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.write.WriteShaituActivityNew;
import com.landedor.zipai.ui.R;

@SuppressWarnings("deprecation")
public class BizhiTagsActivity extends TagsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Left empty, so middleTags and smallTags are not reordered or replaced here.
	 */
	@Override
	public void operateTagsList() {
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
		default:;
		}
	}
}
