/*
 * Lets the user write a diary entry with a title, choose a category from labels fetched from the
 * server, and publish it. onCreate starts a type 9 Task for the labels, and refresh() builds the
 * label check boxes from the result. The submit button starts a type 115 Task, and refresh()
 * handles its JSON reply. The title and body are kept as a draft in SharedPreferences when the
 * user leaves with text, and the draft is cleared after an empty exit or a successful publish.
 * WriteRijiEtActivity is a larger editor that returns its text through onActivityResult.
 */
package com.landedor.ui.write;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landedor.logic.MainService;
import com.landedor.manager.SendObjManager;
import com.landedor.model.Riji;
import com.landedor.model.Task;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class WriteRijiActivity extends WriteActivity {

	/**
	 * Name of the SharedPreferences file that holds the draft title and body under RJ_SAVE_TITLE
	 * and RJ_SAVE.
	 */
	public static final String SETTINT_INFOS_RJ = "setting_infos_riji";
	/** 缓存的 日记 */
	public static final String RJ_SAVE = "riji";
	public static final String RJ_SAVE_TITLE = "rijititle";

	private TextView titleTv, infoTv;
	private EditText titleEt, infoEt;
	private String type;
	/**
	 * Label map from the server: each top-level category maps to its sub-categories; an empty or
	 * null list means the category has none.
	 */
	private HashMap<String, ArrayList<String>> labelList;
	/**
	 * checkBoxs holds the top-level category boxes; checkBoxs1 holds the sub-category boxes of the
	 * category currently picked.
	 */
	private ArrayList<CheckBox> checkBoxs, checkBoxs1;
	private String info;
	private RelativeLayout titleRl;
	private String rijiStr;// 日记内容
	protected LinearLayout labelLl3;
	private LinearLayout labelLl, labelLl2, infoLl;
	private String title, label;
	private String message;
	private boolean allowSend = true;
	private Riji riji;
	/**
	 * Request code for WriteRijiEtActivity; onActivityResult switches on the result code, not on
	 * this value.
	 */
	public static final int EDIT_RIJI = 0; // 编辑日记页面

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.riji_write);
		type = this.getIntent().getStringExtra("type");

		// 联网获取全部的标签
		alertDialogShow();
		// Type 9 is the label request; refresh() closes the loading dialog opened by
		// alertDialogShow() just above.
		new Task(actID, 9, UrlUtils.getWriteLabel(type));

		((TextView) findViewById(R.id.lable_view_title_text)).setText("给日记添加分类");

		checkBoxs = new ArrayList<CheckBox>();
		checkBoxs1 = new ArrayList<CheckBox>();
		titleTv = (TextView) findViewById(R.id.riji_write_tv_title);
		infoTv = (TextView) findViewById(R.id.riji_write_tv_info);
		// 设置默认的文字个数
		titleTv.setText(1 * 16 + "");
		infoTv.setText(10000 + "");

		// 编辑框
		titleEt = (EditText) findViewById(R.id.riji_write_et_title);
		infoEt = (EditText) findViewById(R.id.riji_write_et_info);

		// 添加监听器，监听标题框输入框的内容
		titleEt.addTextChangedListener(new TextWatcher() {
			private int maxCount = 16;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String str = s.toString();
				float textCount = StringUtils.getTextCount(str);
				// Over the limit, the text is cut and written back; setText runs this watcher
				// again, and that second pass is within the limit and only updates the counter.
				if (textCount > maxCount) {
					str = StringUtils.getSubStringIfCountOut(str, maxCount);
					titleEt.setText(str);
					titleEt.setSelection(str.length());
				}
				textCount = StringUtils.getTextCount(str);
				// Shows how many characters are left, e.g. a count of 5.4 rounds to 5 and shows
				// 11.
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

		// 恢复上次保存的内容
		SharedPreferences settings = getSharedPreferences(SETTINT_INFOS_RJ,
				Context.MODE_PRIVATE);
		// The draft is restored after the watchers are attached, so restored text is also
		// truncated and the counters update.
		String rj_save_title = settings.getString(RJ_SAVE_TITLE, "");
		String rj_save = settings.getString(RJ_SAVE, "");
		titleEt.setText(rj_save_title);
		infoEt.setText(rj_save);

		findButtonById(R.id.riji_write_bt_cancel).setOnClickListener(this);
		findButtonById(R.id.riji_write_bt_submit).setOnClickListener(this);
		findButtonById(R.id.riji_write_bt_write).setOnClickListener(this);
		findButtonById(R.id.label_view_bt_refresh).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the full editor replaces both fields; a cancelled editor leaves them
		// unchanged.
		switch (resultCode) {
		case RESULT_OK:
			String rijititle = data.getStringExtra("rijititle");
			String rijiinfo = data.getStringExtra("rijiinfo");
			titleEt.setText(rijititle);
			infoEt.setText(rijiinfo);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.riji_write_bt_write:

			Intent intent = new Intent(this, WriteRijiEtActivity.class);
			intent.putExtra("rijititle", titleEt.getText().toString());
			intent.putExtra("rijiinfo", infoEt.getText().toString());
			startActivityForResult(intent, EDIT_RIJI);
			break;

		case R.id.riji_write_bt_cancel:
			// With any non-blank text, the exit dialog asks for confirmation and saves a draft;
			// with none, the stored draft is erased before finishing.
			if (StringUtils.isNotBlank(titleEt.getText().toString())
					|| StringUtils.isNotBlank(infoEt.getText().toString())) {

				alertCancel();

			} else {

				SharedPreferences settings = getSharedPreferences(
						SETTINT_INFOS_RJ, Context.MODE_PRIVATE);
				settings.edit().putString(RJ_SAVE, "")
						.putString(RJ_SAVE_TITLE, "").commit();
				finish();
				animationForOld();
			}
			break;
		case R.id.riji_write_bt_submit:

			// A top-level category is required; a chosen sub-category is appended with a comma,
			// e.g. "A" and "B" give "A,B".
			label = getCheckLabel(checkBoxs);
			if (!StringUtils.isNotBlank(label)) {
				toast("至少要选择一个分类");
				return;
			}

			String label1 = getCheckLabel(checkBoxs1);

			if (StringUtils.isNotBlank(label1)) {

				label = label + "," + label1;
			}

			title = titleEt.getText().toString();
			rijiStr = infoEt.getText().toString();
			// Newlines become <br/> for the server before the blank check, so a body of only line
			// breaks is not treated as blank.
			rijiStr = rijiStr.replace("\n", "<br/>");
			if (!StringUtils.isNotBlank(rijiStr)) {
				toast("需要输入日记内容");
				return;
			}

			RequestParams parms = new RequestParams();
			parms.put("action", "send_riji");
			parms.put("title", title);
			parms.put("label", label);
			parms.put("data", rijiStr);
			UrlUtils.addCookie(parms);

			// The Riji is built now and receives its id, time and user only when the type 115
			// reply says "ok".
			riji = new Riji();// 日记
			riji.setTitle(title);
			riji.setLabel(label);
			riji.setText(rijiStr);

			alertDialogShow();
			new Task(actID, 115, parms,
					UrlUtils.getPostUrlForPublish());
			break;
		case R.id.label_view_bt_refresh:
			alertDialogShow();
			new Task(actID, 9, UrlUtils.getWriteLabel(type));
			break;
		}
	}

	/**
	 * 获得被选中 的标签
	 */
	private String getCheckLabel(ArrayList<CheckBox> checkBoxs) {

		// Returns the text of the first checked box, or "" if none is checked; setCheckBoxs keeps
		// at most one box checked per list.
		for (int i = 0; i < checkBoxs.size(); i++) {
			CheckBox checkBox = (CheckBox) checkBoxs.get(i);
			if (checkBox.isChecked()) {
				String label = checkBox.getText().toString();
				return label;
			}
		}
		return "";
	}

	@Override
	public void refresh(final Task task) {

		switch (task.getTaskType()) {
		case 9:

			labelList = (HashMap<String, ArrayList<String>>) task.getData();

			// No labels: hide the prompt and show the refresh row, whose button repeats the type 9
			// request.
			if (labelList == null || labelList.size() == 0) {

				labelLl = findLinearLayoutById(R.id.label_view_ll_label1);

				findTextViewById(R.id.lable_view_title_text)
						.setVisibility(View.GONE);
				findLinearLayoutById(R.id.label_view_ll_refresh).setVisibility(
						View.VISIBLE);
				findButtonById(R.id.label_view_bt_refresh)
						.setOnClickListener(this);

			} else {

				findTextViewById(R.id.lable_view_title_text).setVisibility(
						View.VISIBLE);
				findLinearLayoutById(R.id.label_view_ll_refresh).setVisibility(
						View.GONE);
				labelView();
			}
			alertDialog.cancel();
			break;

		case 115:

			String request = (String) task.getData();

			try {
				JSONObject json = new JSONObject(request);

				// An "error" result shows its "message". Any result other than "ok" then shows the
				// "massage" value; if that key is absent, getString throws and exception()
				// receives it.
				String result = json.getString("result");
				if (result.equals("error")) {

					message = json.getString("message");
					toast(message);
				}

				if (result.equals("ok")) {

					long rijiID = json.getLong("data");
					riji.setId(rijiID);
					// The time is stored in seconds since the epoch.
					riji.setTime(System.currentTimeMillis() / 1000);
					riji.setUser(MainService.user);
					toast("发布成功");
					// The published entry is handed to SendObjManager under actID, and the same
					// actID goes back to the caller in the result intent.
					SendObjManager.getInstance().add(actID, riji);

					Intent data = new Intent();
					data.putExtra("actID", actID);
					setResult(RESULT_OK, data);

					SharedPreferences settings = getSharedPreferences(
							SETTINT_INFOS_RJ, Context.MODE_PRIVATE);
					settings.edit().putString(RJ_SAVE, "")
							.putString(RJ_SAVE_TITLE, "").commit();
					finishThis();
				} else {
					toast(json.getString("massage"));
				}

			} catch (JSONException e) {

				exception(e);
			}

			// Reached after finishThis() as well, so the dialog is dismissed in every branch,
			// including after a JSON failure.
			alertDialog.cancel();// 数据加载完毕，对话框消失
			break;
		}
	}

	private void labelView() {

		// Categories come out in the HashMap's iteration order, not in server order.
		Set<String> keys = labelList.keySet();

		String[] keys2 = new String[keys.size()];
		keys2 = keys.toArray(keys2);

		labelLl = (LinearLayout) this.findViewById(R.id.label_view_ll_label1);
		labelLl2 = (LinearLayout) this.findViewById(R.id.label_view_ll_label2);
		labelLl3 = findLinearLayoutById(R.id.label_view_ll_label3);

		this.checkBoxView(keys2, labelLl, checkBoxs);

		// 给标签添加单选监听器，设定多选时，选中一个标签，清除其他标签的选中状态
		for (int i = 0; i < checkBoxs.size(); i++) {
			CheckBox checkBox = checkBoxs.get(i);
			checkBox.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Selecting a category makes it the only checked box and rebuilds the
					// sub-category row from its list; checkBoxs1 is cleared first so the old boxes
					// no longer count in getCheckLabel.
					CheckBox c = setCheckBoxs(v, checkBoxs);
					String key = c.getText().toString();
					ArrayList<String> value = labelList.get(key);

					if (value != null && value.size() > 0) {
						labelLl2.setVisibility(View.VISIBLE);
						labelLl3.removeAllViews();
						String[] value2 = new String[value.size()];
						value2 = value.toArray(value2);
						checkBoxs1.clear();
						checkBoxView(value2, labelLl3, checkBoxs1);
						for (int j = 0; j < checkBoxs1.size(); j++) {
							CheckBox checkBox = (CheckBox) checkBoxs1.get(j);
							checkBox.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									setCheckBoxs(v, checkBoxs1);
								}
							});
						}
					} else {
						// A category without sub-categories hides the second row and empties
						// checkBoxs1, so submit sends only the top-level label.
						labelLl2.setVisibility(View.GONE);
						checkBoxs1.clear();
					}
				}
			});
		}
	}

	/**
	 * Unchecks every box in the list, then checks the clicked one, so a click always leaves
	 * exactly that box selected and a second click cannot clear it.
	 */
	private CheckBox setCheckBoxs(View v, ArrayList<CheckBox> checkBoxs) {
		for (int j = 0; j < checkBoxs.size(); j++) {
			CheckBox c2 = checkBoxs.get(j);
			c2.setChecked(false);
		}
		CheckBox c = (CheckBox) v;
		c.setChecked(true);
		return c;
	}

	/**
	 * 用来装载标签，使标签对齐
	 */
	private void checkBoxView(String[] keys2, LinearLayout labelLl,
			ArrayList<CheckBox> checkBoxs) {
		// length adds up the estimated widths in the current row; when the total reaches
		// MainService.screenWidth, a new row is started and that label opens it.
		int length = 0;
		int ip = 0; // 如果在原有基础上 +10 以上的数字是选项之间的距离
		LinearLayout ll1 = (LinearLayout) inflate(R.layout.label_ll);
		labelLl.addView(ll1);

		// One LayoutParams object is shared by every box; its right margin is ip, which is 0.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins((int) (5 * MainService.density),
				(int) (5 * MainService.density),
				(int) (ip * MainService.density),
				(int) (5 * MainService.density));

		for (int i = 0; i < keys2.length; i++) {

			String key = keys2[i];

			// Example with density 2 and screen width 720: a two-character label is 106 px wide,
			// so six fit in a row (636) and the seventh (742) wraps.
			int width = getWidth(key);
			length += width;

			if (length < MainService.screenWidth) {

				CheckBox checkBox = (CheckBox) inflate(R.layout.checkbox_label);
				checkBox.setText(key);
				ll1.addView(checkBox, lp);
				checkBoxs.add(checkBox);

			} else {

				ll1 = (LinearLayout) inflate(R.layout.label_ll);
				labelLl.addView(ll1);
				length = 0;
				length += width;

				CheckBox checkBox = (CheckBox) inflate(R.layout.checkbox_label);
				checkBox.setText(key);
				ll1.addView(checkBox, lp);
				checkBoxs.add(checkBox);
			}
		}
	}

	/**
	 * 计算标签文字的宽度
	 */
	private int getWidth(String key) {

		int width = 0;

		// Estimate: 17 per character, times 1.1, plus 16, scaled by density; the compound
		// assignment truncates to int, e.g. (37.4 + 16) * 2 = 106.8 gives 106.
		width += (17 * key.length() * 1.1 + 6 + 10) * MainService.density; // 需要根据字体的大小更改

		return width;
	}

	private void finishThis() {
		finish();
		overridePendingTransition(R.anim.alpha0to1_translatexf100to0,
				R.anim.alpha1to0_translatex0to100);
	}

	/**
	 * 输入日记后，提示用户点击取消时日记内容问题
	 */
	private void alertCancel() {
		AlertDialog.Builder ab = new AlertDialog.Builder(WriteRijiActivity.this);
		ab.setTitle("退出日记发布");
		ab.setMessage("是否真的退出日记发布？");
		ab.setPositiveButton("退出",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming exit stores the raw field text as the draft, newlines
						// included, not the <br/> form used for sending.
						SharedPreferences settings = getSharedPreferences(
								SETTINT_INFOS_RJ, Context.MODE_PRIVATE);
						settings.edit()
								.putString(RJ_SAVE,
										infoEt.getText().toString())
								.putString(RJ_SAVE_TITLE,
										titleEt.getText().toString()).commit();
						finishThis();
					}
				});
		ab.setNegativeButton("取消", null);
		// Consumes the back key so the dialog closes only through its buttons.
		ab.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		AlertDialog dialog = ab.create();// 对话框对象
		dialog.show();// 显示对话框
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (StringUtils.isNotBlank(titleEt.getText().toString())
					|| StringUtils.isNotBlank(infoEt.getText().toString())) {

				alertCancel();

			} else {

				SharedPreferences settings = getSharedPreferences(
						SETTINT_INFOS_RJ, Context.MODE_PRIVATE);
				settings.edit().putString(RJ_SAVE, "")
						.putString(RJ_SAVE_TITLE, "").commit();
				finish();
				animationForOld();
			}
			return true;
		}
		return false;
	}

}
