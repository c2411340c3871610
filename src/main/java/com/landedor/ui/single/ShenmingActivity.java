/*
 * Displays one fixed string resource in a text view, and closes with the animationForOld
 * transition when the back image button is tapped.
 */
package com.landedor.ui.single;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landedor.model.Task;
import com.landedor.ui.base.BaseActivity;
import com.landedor.zipai.ui.R;

public class ShenmingActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shenming);
		TextView text = (TextView) this.findViewById(R.id.text_shenming);
		text.setText(R.string.shenmingtext);
		this.findImageButtonById(R.id.shenming_ib_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shenming_ib_back:
			finish();
			animationForOld();
			break;

		}
	}

	/**
	 * This method stays empty because this screen sends no tasks, so no replies arrive.
	 */
	@Override
	public void refresh(Task task) {

	}

}
