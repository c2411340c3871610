/*
 * Shows a fixed about text in the shenming layout and closes when its back image button is
 * pressed. refresh does nothing, because this screen loads no task data.
 */
package com.landedor.ui.single;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landedor.model.Task;
import com.landedor.ui.base.BaseActivity;
import com.landedor.zipai.ui.R;

public class AboutActivity extends BaseActivity {
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shenming);
		
		TextView mTextView = (TextView)findViewById(R.id.text_shenming);
		mTextView.setText(R.string.about);
		
		findImageButtonById(R.id.shenming_ib_back).setOnClickListener(this);
		
	}
	
	@Override
	public void refresh(Task task) {
	}

	@Override
	public void onClick(View view) {
		// Only the back button is registered with this listener, so any other id falls through and
		// does nothing.
		switch (view.getId()) {
			case R.id.shenming_ib_back:
				finish();
				break;
			default:
				break;
		}
		
	}
}
