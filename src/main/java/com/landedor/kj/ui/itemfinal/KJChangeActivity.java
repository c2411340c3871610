/*
 * Base screen for editing one text value. Subclasses call the four-argument onCreate with a length
 * limit and supply submit. The editor starts with the "change" extra, and a counter shows the
 * current count against the limit. Cancel returns the original text with "isChange" false, using
 * the "changeType" extra as the result code.
 */
package com.landedor.kj.ui.itemfinal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.landedor.kj.ui.base.KJBaseActivity;
import com.landedor.utils.StringUtils;
import com.landedor.zipai.ui.R;

public abstract class KJChangeActivity extends KJBaseActivity
{
	public static final String OLD = "old";
	public static final String CHANGE = "change";
	public static final String IS_CHANGE = "isChange";
	public static final String CHANGE_TYPE = "changeType";
	
	protected int type;
	protected String changeText;
	protected EditText changeEt;
	protected TextView changeTv;
	
	/**
	 * The "change" extra and the extras bundle must be present, since length() and getInt are
	 * called on them.
	 */
	public void onCreate(Bundle savedInstanceState, final int maxTextCount, int lines, boolean hasText) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.kj_change);
		
		changeText = getIntent().getStringExtra(CHANGE);
		type = getIntent().getExtras().getInt(CHANGE_TYPE);
		
		changeEt = (EditText)findViewById(R.id.change_et);
		changeTv = (TextView)findViewById(R.id.change_tv_info);
		changeTv.setVisibility(hasText?View.VISIBLE:View.GONE);
		changeEt.addTextChangedListener(new TextWatcher()
		{
			private int maxCount = maxTextCount;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{	
				String str = s.toString();
				String temp = str;
				// Counts come from StringUtils.getTextCount as floats and are rounded only for
				// display.
				float textCount = StringUtils.getTextCount(temp);
				// Trim the input when it exceeds the allowed count
				if(textCount > maxCount)
				{
					str = StringUtils.getSubStringIfCountOut(str, maxCount);
					// setText fires this watcher again with the trimmed text, which is within the
					// limit, so the second pass only updates the counter.
					changeEt.setText(str);
					changeEt.setSelection(str.length());
				}
				temp = str;
				textCount = StringUtils.getTextCount(temp);
				changeTv.setText(Math.round(textCount) + "/" + maxCount);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
			}
		});
		
		findButtonById(R.id.change_bt_cancel).setOnClickListener(this);
		findButtonById(R.id.change_bt_submit).setOnClickListener(this);
		
		// Setting the starting text runs the watcher once, so the counter is filled before the
		// keyboard is forced visible.
		changeEt.setText(changeText);
		changeEt.setSelection(changeText.length());
		changeEt.requestFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public void onClick(View v) 
	{
		Intent intent;
		switch(v.getId())
		{
			case R.id.change_bt_cancel:
				 intent = new Intent();
				intent.putExtra(CHANGE, changeText);
				intent.putExtra(IS_CHANGE, false);
				// The result code is the change type, not RESULT_OK, so the caller can tell which
				// field the result belongs to.
				setResult(type, intent);
		        finish();
		        animationForOld();
				break;
			case R.id.change_bt_submit:
				submit();
				break;
		}
	}
	
	protected abstract void submit(); 
	
	
}
