/*
 * Static help screen that shows two FAQ images and closes when its back button is pressed.
 */
package com.landedor.ui.single;

import android.os.Bundle;
import android.view.View;

import com.landedor.model.Task;
import com.landedor.ui.base.BaseActivity;
import com.landedor.zipai.ui.R;

/**
 * 常见问题
 */
public class FAQActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq);
		findImageButtonById(R.id.userinfo_more_back).setOnClickListener(this);
		// Both images are applied as view backgrounds when the screen is created.
		findImageViewById(R.id.faq_iv_image2).setBackgroundResource(R.drawable.faq_image2);
		findImageViewById(R.id.faq_iv_image1).setBackgroundResource(R.drawable.faq_image1);
	}

	@Override
	public void refresh(Task task) {
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so any other id does nothing.
		switch (v.getId()) {
		case R.id.userinfo_more_back:
			finish();
			break;
		default:
			break;
		}
	}
}
