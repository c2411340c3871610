/*
 * Collects a feedback text limited to 120 counted units, shows a live counter, and shows the
 * active submit button only when there is text. Submitting posts the text as a form body along
 * with the device brand, system and model from MainService, plus the cookie. The reply comes back
 * through refresh as task type 125, which either shows a thank-you dialog or closes the screen.
 */
package com.landedor.ui.single;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landedor.logic.MainService;
import com.landedor.model.Task;
import com.landedor.ui.base.BaseActivity;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAdviceActivity extends BaseActivity {
	private EditText infoEt;
	private TextView infoTv;
	/**
	 * These two submit buttons are swapped by the text watcher: bt_notext shows while the field is
	 * empty, and bt_text shows otherwise. Only bt_text is wired to onClick, so a post can be sent
	 * only once text exists.
	 */
	private Button bt_notext;
	private Button bt_text;
	/**
	 * This dialog is created in onClick when a post starts, and refresh cancels it first when the
	 * reply arrives.
	 */
	private AlertDialog alertDialog;
	private LinearLayout infoLl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useradvice);
		infoLl = (LinearLayout) this
				.findViewById(R.id.useradvice_write_ll_info);
		infoTv = (TextView) this.findViewById(R.id.useradvice_write_tv_info);
		infoTv.setText("0/120");
		infoEt = (EditText) this.findViewById(R.id.useradvice_write_et_info);
		bt_notext = (Button) findViewById(R.id.user_advice_submit_notext);
		bt_text = (Button) findViewById(R.id.user_advice_submit_text);

		bt_text.setOnClickListener(this);
		infoEt.addTextChangedListener(new TextWatcher() {
			// The limit is in units of StringUtils.getTextCount, which returns a float, so it need
			// not equal the character count.
			private int maxCount = 120;

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString();

				float textCount = StringUtils.getTextCount(str);
				if (textCount > maxCount) {
					// Over the limit, the text is cut down and written back. setText calls this
					// watcher again with the shorter text, and setSelection puts the cursor back
					// at the end.
					str = StringUtils.getSubStringIfCountOut(str, maxCount);

					infoEt.setText(str);
					infoEt.setSelection(str.length());
				}
				// The text is recounted after any cut, so the counter shows the kept text, rounded
				// half up: a count of 45.5 shows as "46/120".
				textCount = StringUtils.getTextCount(str);
				infoTv.setText(Math.round(textCount) + "/" + maxCount);
				if (textCount != 0) {
					bt_notext.setVisibility(View.GONE);
					bt_text.setVisibility(View.VISIBLE);
				} else {
					bt_notext.setVisibility(View.VISIBLE);
					bt_text.setVisibility(View.GONE);
				}
			}
		});
		findImageButtonById(R.id.userinfo_more_back).setOnClickListener(this);
	}

	private void alertCancel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("已收录，感谢你的意见反馈");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				UserAdviceActivity.this.animationForOld();
			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The back key is swallowed, so the thank-you dialog is closed through its button,
				// which also finishes the screen.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		builder.create().show();
	}

	@Override
	public void refresh(Task task) {
		switch (task.getTaskType()) {
		// advice post result
		case 125:
			String request = (String) task.getData();
			// The dialog is cancelled before parsing, so it closes even when the reply is not
			// valid JSON. A parse error goes to exception and leaves the screen open.
			alertDialog.cancel();
			try {
				JSONObject jsonObject;
				jsonObject = new JSONObject(request);
				String result = jsonObject.getString("result");
				if (result.equals("ok")) {
					alertCancel();
				} else {
					finish();
					animationForOld();
				}

			} catch (JSONException e) {
				this.exception(e);
			}
			break;
		}
	}

	private void finishThis() {
		finish();
		overridePendingTransition(R.anim.alpha0to1_translatexf100to0,
				R.anim.alpha1to0_translatex0to100);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userinfo_more_back:
			finish();
			animationForOld();
			break;
		case R.id.user_advice_submit_text:
			String adviceStr = infoEt.getText().toString();
			// The form body has the fields brand, system, models and content. Only content is
			// URL-encoded; the device values are appended as they are.
			StringBuilder sb = new StringBuilder();
			sb.append("brand=" + MainService.manufacturer);
			sb.append("&system=" + MainService.release);
			sb.append("&models=" + MainService.model);
			sb.append("&content=" + URLEncoder.encode(adviceStr));
			// the cookie part is kept out of the debug output
			String postWithoutCookie = sb.toString();
			// The cookie is appended after the snapshot, so the debug line shows the body without
			// it.
			sb.append(UrlUtils.addCookie());
			debug("post:" + postWithoutCookie);
			alertDialog = getAlertDialog();
			// The body is sent as bytes to the feedback URL, and the reply is handled in refresh
			// case 125.
			new Task(actID, 125, sb.toString().getBytes(),
					UrlUtils.getPostUrlForTuchao());
			break;
		}
	}
}
