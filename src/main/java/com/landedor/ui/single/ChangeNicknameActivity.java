/*
 * Nickname editor built on ChangeActivity. submit rejects a blank name, reports an unchanged name
 * as no change, and accepts the name held on entry without asking the server. Any other name is
 * checked with a type-23 task, and refresh reads the server's JSON reply to accept the name or
 * show the server's message.
 */
package com.landedor.ui.single;

import android.app.AlertDialog;
import android.os.Bundle;

import com.landedor.model.Task;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称. A new name other than the one held on entry (OLD) is checked with the server first.
 */
public class ChangeNicknameActivity extends ChangeActivity {

	private String newNickname;

	private AlertDialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 16, 1, true);
	}

	@Override
	protected void submit() {
		// Spaces at either end are trimmed, so "  ab " is treated as "ab".
		newNickname = changeEt.getText().toString().trim();
		if (!StringUtils.isNotBlank(newNickname)) {
			toast("昵称不能为空");
		} else if (newNickname.equals(changeText)) {
			isChange(false, newNickname);
		} else if (newNickname.equals(getIntent().getStringExtra(OLD))) {
			isChange(true, newNickname);
		} else {
			alertDialog = getAlertDialog();
			// The name is URL-encoded so characters such as Chinese or spaces survive in the query
			// string.
			new Task(actID, 23, UrlUtils.checkNickName(URLEncoder.encode(newNickname)));
		}
	}

	@Override
	public void refresh(Task task) {
		switch (task.getTaskType()) {
		case 23:
			// The dialog is closed before parsing, so it goes away even when the reply is not
			// valid JSON.
			alertDialog.cancel();
			try {
				JSONObject nickNameJson = new JSONObject((String) task.getData());
				// Only a "result" of "ok" accepts the name. Any other value shows the server's
				// "message" text.
				if (nickNameJson.getString("result").equals("ok")) {
					isChange(true, newNickname);
				} else {
					toast(nickNameJson.getString("message"));
				}
			} catch (JSONException e) {
				exception(e);
			}
			break;
		}
	}
}
