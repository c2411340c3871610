/*
 * Full-screen editor for a diary title and body: it is started with the current text as extras,
 * applies the same 16 and 10000 character limits, and on submit returns both texts with RESULT_OK.
 * Leaving any other way sets no result, so the caller keeps its own text.
 */
package com.landedor.ui.write;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.landedor.model.Task;
import com.landedor.ui.base.BaseActivity;
import com.landedor.utils.StringUtils;
import com.landedor.zipai.ui.R;

public class WriteRijiEtActivity extends BaseActivity {

	private TextView titleTv, infoTv;
	private EditText titleEt, infoEt;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Resize the window above the soft keyboard so the long body field and the submit button
		// stay visible.
		getWindow().setSoftInputMode(

				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.riji_write_final);
		titleTv = (TextView) findViewById(R.id.riji_write_final_tv_title);
		infoTv = (TextView) findViewById(R.id.riji_write_final_tv_info);
		// 设置默认的文字个数
		titleTv.setText(1 * 16 + "");
		infoTv.setText(10000 + "");

		// 编辑框
		titleEt = (EditText) findViewById(R.id.riji_write_final_et_title);
		infoEt = (EditText) findViewById(R.id.riji_write_final_et_info);

		// The caller's text is set after the counters get their defaults but before the watchers
		// are attached, so the counters still show 16 and 10000 until the first edit.
		String rijititle = getIntent().getStringExtra("rijititle");
		String rijiinfo = getIntent().getStringExtra("rijiinfo");
		titleEt.setText(rijititle);
		infoEt.setText(rijiinfo);

		// 添加监听器，监听标题框输入框的内容
		titleEt.addTextChangedListener(new TextWatcher() {
			private int maxCount = 16;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String str = s.toString();
				float textCount = StringUtils.getTextCount(str);
				// Over the limit, the text is cut and written back; setText runs this watcher
				// again, and that second pass only updates the remaining-count label.
				if (textCount > maxCount) {
					str = StringUtils.getSubStringIfCountOut(str, maxCount);
					titleEt.setText(str);
					titleEt.setSelection(str.length());
				}
				textCount = StringUtils.getTextCount(str);
				titleTv.setText((maxCount - Math.round(textCount)) + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 添加监听器，监听日记输入框的内容
		infoEt.addTextChangedListener(new TextWatcher() {
			private int maxCount = 10000;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String str = s.toString();
				float textCount = StringUtils.getTextCount(str);
				if (textCount > maxCount) {
					str = StringUtils.getSubStringIfCountOut(str, maxCount);
					infoEt.setText(str);
					infoEt.setSelection(str.length());
				}
				textCount = StringUtils.getTextCount(str);
				infoTv.setText((maxCount - Math.round(textCount)) + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		findButtonById(R.id.riji_write_final_bt_submit).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.riji_write_final_bt_submit:
			Intent intent = new Intent();
			intent.putExtra("rijititle", titleEt.getText().toString());
			intent.putExtra("rijiinfo", infoEt.getText().toString());
			// Both fields go back under the keys WriteRijiActivity reads in onActivityResult.
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	public void refresh(Task task) {

	}

}
