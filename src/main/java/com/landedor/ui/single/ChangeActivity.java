/*
 * Base screen for editing one text value passed in the CHANGE extra, with a live character counter
 * and length limit. Subclasses call the four-argument onCreate with the limit, line count and
 * counter visibility, and implement submit. They report the outcome through isChange, which
 * returns the new value and IS_CHANGE to the caller only when something changed.
 */
package com.landedor.ui.single;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.landedor.ui.base.BaseActivity;
import com.landedor.utils.StringUtils;
import com.landedor.zipai.ui.R;

public abstract class ChangeActivity extends BaseActivity {

	public static final String CHANGE = "change";
	
	public static final String OLD = "old";
	
	public static final String IS_CHANGE = "isChange";
	
	protected String changeText;

	protected EditText changeEt;

	protected TextView changeTv;

	/**
	 * Subclasses call this instead of the standard onCreate. The CHANGE extra must be present,
	 * because its length is read at the end.
	 */
	public void onCreate(Bundle savedInstanceState, final int maxTextCount, int lines, boolean hasText) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change);

		changeText = this.getIntent().getStringExtra(CHANGE);

		changeEt = (EditText) findViewById(R.id.change_et);
		changeEt.setLines(lines);

		changeTv = (TextView) findViewById(R.id.change_tv_info);
		changeTv.setVisibility(hasText ? View.VISIBLE : View.GONE);
		changeEt.addTextChangedListener(new TextWatcher() {
			private int maxCount = maxTextCount;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				float textCount = StringUtils.getTextCount(str);
				// When the text exceeds the limit, it is cut to maxCount and put back. That
				// setText runs this watcher again, but the second pass is within the limit, so it
				// stops.
				if (textCount > maxCount) {
					str = StringUtils.getSubStringIfCountOut(str, maxCount);
					changeEt.setText(str);
					changeEt.setSelection(str.length());
				}
				textCount = StringUtils.getTextCount(str);
				// The count may be fractional and is rounded for display. For example, 3.5 against
				// a limit of 10 shows "4/10".
				changeTv.setText(Math.round(textCount)  + "/" + maxCount);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		// The initial text is set after the watcher is attached, so the watcher fires at once: the
		// counter is filled and overlong text is cut.
		changeEt.setText(changeText);
		changeEt.setSelection(changeText.length());

		findButtonById(R.id.change_bt_cancel).setOnClickListener(this);
		findButtonById(R.id.change_bt_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.change_bt_cancel:
				finish();
				animationForOld();
				break;
			case R.id.change_bt_submit:
				submit();
				break;
			default:
				break;
		}
	}

	/**
	 * When change is false, no result is set, so the caller receives the default RESULT_CANCELED.
	 */
	protected void isChange(boolean change, String newChange) {
		if (change) {
			Intent intent = new Intent();
			intent.putExtra(CHANGE, newChange);
			intent.putExtra(IS_CHANGE, true);
			setResult(RESULT_OK, intent);
		}
		finish();
		animationForOld();
	}

	protected abstract void submit();
}
