/*
 * Declaration editor built on ChangeActivity. It needs no server check, and submit reports a
 * change whenever the text differs from changeText.
 */
package com.landedor.ui.single;

import android.os.Bundle;

import com.landedor.model.Task;

/**
 * 修改宣言
 */
public class ChangeXuanyanActivity extends ChangeActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 70, 4, true);
	}

	@Override
	protected void submit() {
		// The text is not trimmed, so adding only a trailing space still counts as a change.
		String xuanyan = changeEt.getText().toString();
		isChange(!xuanyan.equals(changeText), xuanyan);
	}

	/**
	 * This page starts no tasks.
	 */
	@Override
	public void refresh(Task task) {
	}
}
