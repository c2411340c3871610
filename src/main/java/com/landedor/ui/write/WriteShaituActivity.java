/*
 * Lets the user publish a post for an image that the launching screen handed over through
 * SendObjManager under the intent's actID. onCreate starts two background tasks, one for the label
 * tree (type 9) and one for the image upload (type 10). refresh receives the results of both tasks
 * and the publish task (type 11), all sharing the activity's fields. The label result becomes a
 * two-level single-choice checkbox picker. The raw upload response is kept in data and forwarded
 * unchanged on submit. A successful publish stores a Shaitu back in SendObjManager under the same
 * actID and finishes with RESULT_OK.
 */
package com.landedor.ui.write;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landedor.app.MyApplication;
import com.landedor.logic.MainService;
import com.landedor.manager.SendObjManager;
import com.landedor.model.Shaitu;
import com.landedor.model.Task;
import com.landedor.ui.base.BaseActivity;
import com.landedor.utils.BeanUtils;
import com.landedor.utils.StringUtils;
import com.landedor.utils.TimeUtils;
import com.landedor.utils.TypeUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteShaituActivity extends BaseActivity {
	private String label;
	private String title;
	private String info;
	private String type;
	private EditText titleEt;
	private TextView titleCountTv;
	private TextView infoTv;
	private EditText infoEt;
	private LinearLayout labelLl;
	private LinearLayout labelLl2;
	protected LinearLayout labelLl3;
	private Bitmap bitmap;
	private ListView lv;
	/**
	 * Top-level label name mapped to its sub-labels, from the type 9 result; the keys become the
	 * first checkbox level.
	 */
	private HashMap<String, ArrayList<String>> labelList;
	private RelativeLayout titleRl;
	private LinearLayout infoLl;
	private boolean hasMeasured = false;
	private int width = 0;
	/**
	 * First-level checkboxes; checkBoxs1 holds the second level and is rebuilt whenever a
	 * first-level box is clicked.
	 */
	private ArrayList<CheckBox> checkBoxs;
	private ArrayList<CheckBox> checkBoxs1;
	/**
	 * alertDialog covers the upload and myDialog covers publishing; refresh cancels each one when
	 * its task returns.
	 */
	private AlertDialog alertDialog;
	private AlertDialog myDialog;
	private LinearLayout imageLl;
	/**
	 * Raw upload response text, sent as the "data" parameter when publishing.
	 */
	private String data;
	/**
	 * Upload start time and elapsed time; the elapsed time picks the analytics event tag.
	 */
	long starttime = 0;
	long durationtime = 0;
	private String message;
	/**
	 * Starts true and is cleared when the upload reports "error" or its reply cannot be parsed,
	 * which blocks submit.
	 */
	private boolean allowSend = true;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shaitu_write);

		Intent intent = getIntent();
		int actID = intent.getIntExtra("actID", -1);
		type = intent.getStringExtra("type");
		String typeName = intent.getStringExtra("typeName");
		SendObjManager sendObj = SendObjManager.getInstance();
		// -1 is the default when the extra is absent, and then no bitmap is taken from
		// SendObjManager.
		if (actID != -1) {
			bitmap = (Bitmap) sendObj.get(actID);
		}

		// The bitmap must already be loaded here, because sendPic uploads it right away.
		new Task(this.actID, 9, UrlUtils.getWriteLabel(type));
		sendPic();

		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);

		imageLl = (LinearLayout) findViewById(R.id.shaitu_write_ll_image);
		int hight = 150;
		// Scales the preview to a fixed height of 150 and keeps the aspect ratio, e.g. a 300x200
		// image gives 150*300/200 = 225 wide.
		int width = hight * bitmapDrawable.getIntrinsicWidth() / bitmapDrawable.getIntrinsicHeight();
		ImageView iv = new ImageView(WriteShaituActivity.this);
		iv.setImageDrawable(bitmapDrawable);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, hight);
		imageLl.addView(iv, lp);

		checkBoxs = new ArrayList<CheckBox>();
		checkBoxs1 = new ArrayList<CheckBox>();
		TextView titleTv = findTextViewById(R.id.shaitu_write_tv_title);
		titleTv.setText("发表新" + typeName);
		titleRl = (RelativeLayout) findViewById(R.id.shaitu_write_rl_title);
		infoLl = (LinearLayout) findViewById(R.id.shaitu_write_ll_info);
		titleCountTv = (TextView) findViewById(R.id.shaitu_write_tv_title_count);
		infoTv = (TextView) findViewById(R.id.shaitu_write_tv_info);
		// The initial counters match the limits used by the two text watchers below.
		titleCountTv.setText("0/16");
		infoTv.setText("0/200");
		titleEt = (EditText) findViewById(R.id.shaitu_write_et_title);
		infoEt = (EditText) findViewById(R.id.shaitu_write_et_info);
		titleEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					titleRl.setBackgroundResource(R.drawable.edit_bg_press);
				else
					titleRl.setBackgroundResource(R.drawable.edit_bg);
			}
		});
		infoEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					infoLl.setBackgroundResource(R.drawable.edit_bg_press);
				else
					infoLl.setBackgroundResource(R.drawable.edit_bg);
			}

		});
		titleEt.addTextChangedListener(new TextWatcher() {
			private int maxCount = 16;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				float textCount = StringUtils.getTextCount(str);
				if (textCount > maxCount) {
					str = StringUtils.getSubStringIfCountOut(str, maxCount);
					titleEt.setText(str);
					titleEt.setSelection(str.length());
				}

				textCount = StringUtils.getTextCount(str);
				titleCountTv.setText(Math.round(textCount) + "/" + maxCount);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		infoEt.addTextChangedListener(new TextWatcher() {
			private int maxCount = 200;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				float textCount = StringUtils.getTextCount(str);
				if (textCount > maxCount) {
					str = StringUtils.getSubStringIfCountOut(str, maxCount);
					infoEt.setText(str);
					infoEt.setSelection(str.length());
				}

				textCount = StringUtils.getTextCount(str);
				infoTv.setText(Math.round(textCount) + "/" + maxCount);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Both buttons are handled in onClick at the end of this class.
		findButtonById(R.id.shaitu_write_bt_cancel).setOnClickListener(this);
		findButtonById(R.id.shaitu_write_bt_submit).setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			alertCancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void sendPic() {
		// The dialog is kept so that refresh case 10 can cancel it whatever the upload outcome.
		alertDialog = getAlertDialog();
		starttime = System.currentTimeMillis();
		MobclickAgent.onEvent(MyApplication.getInstance(), "upload_image_count");
		new Task(this.actID, 10, bitmap, UrlUtils.uploadImage("shaitu"));
	}

	private void alertCancel() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("退出晒图发布");
		ab.setMessage("是否真的退出晒图发布？");
		ab.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishThis();
			}
		});
		ab.setNegativeButton("取消", null);
		// Returning true for the back key keeps the confirmation open, so only its two buttons can
		// close it.
		ab.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
			}
		});
		ab.create().show();
	}

	/**
	 * The image views are removed before the bitmap is recycled so no ImageView still holds it.
	 * The null check covers launches without an actID.
	 */
	private void finishThis() {
		imageLl.removeAllViews();
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
		finish();
		animationForOld();
	}

	/**
	 * Returns the text of the first checked box, or "" when none is checked. setCheckBoxs keeps at
	 * most one box checked per list.
	 */
	private String getCheckLabel(ArrayList<CheckBox> list) {
		String s = "";
		for (int i = 0; i < list.size(); i++) {
			CheckBox checkBox = list.get(i);
			if (checkBox.isChecked()) {
				s = checkBox.getText().toString();
				break;
			}
		}
		return s;
	}

	@Override
	public void refresh(Task task) {
		// Dispatches on the task type set when each Task was created in this class.
		switch (task.getTaskType()) {
		case 9:
			labelList = (HashMap<String, ArrayList<String>>) task.getData();
			labelView();
			break;
		case 10:
			data = (String) task.getData();
			durationtime = System.currentTimeMillis() - starttime;
			// The progress dialog is closed before parsing, so it also closes when parsing fails.
			alertDialog.cancel();
			try {
				// Expects an array whose first object has "result". On "error" the server message
				// is kept and sending is disabled; any other value counts as success and is tagged
				// by TimeUtils' bucket for the duration.
				JSONArray jsonArray = new JSONArray(data);
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				if (jsonObject.getString("result").equals("error")) {
					MobclickAgent.onEvent(MyApplication.getInstance(), "upload_image_failed");
					allowSend = false;
					message = jsonObject.getString("message");
				} else {
					MobclickAgent.onEvent(MyApplication.getInstance(), "upload_image_" + TimeUtils.getTag(durationtime));
					MobclickAgent.onEvent(MyApplication.getInstance(), "upload_image_success");
				}
			} catch (JSONException e) {
				exception(e);
				allowSend = false;
			}
			break;
		case 11://发布晒图
			// Expects a single object. "error" closes the dialog and toasts the server message,
			// "ok" builds the post, and any other result only closes the dialog.
			String request = (String) task.getData();
			try {
				JSONObject jsonObject = new JSONObject(request);
				String result = jsonObject.getString("result");
				if (result.equals("error")) {
					myDialog.cancel();
					message = jsonObject.getString("message");
					toast(message);
				}
				if (result.equals("ok")) {
					// The fields that are known locally (title, label, time in seconds, current
					// user, image count 1) are set on the bean built from the server's "data"
					// object.
					Shaitu shaitu = (Shaitu) BeanUtils.jsonObjectToBean(Shaitu.class, jsonObject.getJSONObject("data"));
					shaitu.setTitle(title);
					shaitu.setLabel(label);
					long time = System.currentTimeMillis() / 1000;
					System.out.println("time:" + time);
					shaitu.setTime(System.currentTimeMillis() / 1000);
					shaitu.setUser(MainService.user);
					shaitu.setImage_count(1);
					myDialog.cancel();
					toast("发布成功");
					// The caller gets the new post back through SendObjManager under the same
					// actID, which is also put in the result intent.
					SendObjManager.getInstance().add(actID, shaitu);
					Intent intent = new Intent();
					intent.putExtra("actID", actID);
					setResult(RESULT_OK, intent);
					finishThis();
				} else if (!result.equals("error")) {
					myDialog.cancel();
				}
			} catch (JSONException e) {
				exception(e);
				myDialog.cancel();
			}
		}
	}

	private void labelView() {
		// The first-level order follows the HashMap's key iteration order, which is unspecified.
		Set<String> keySet = labelList.keySet();
		String[] data = new String[keySet.size()];
		data = keySet.toArray(data);
		TextView tv = findTextViewById(R.id.lable_view_title_text);
		tv.setText("给" + TypeUtils.getTypeName(type) + "添加分类");
		labelLl = (LinearLayout) findViewById(R.id.label_view_ll_label1);
		labelLl2 = (LinearLayout) findViewById(R.id.label_view_ll_label2);
		labelLl3 = (LinearLayout) findLinearLayoutById(R.id.label_view_ll_label3);

		checkBoxView(data, labelLl, checkBoxs);
		for (int i = 0; i < checkBoxs.size(); i++) {
			final CheckBox checkBox = checkBoxs.get(i);
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each click first makes this the only checked first-level box, then rebuilds
					// the second level for its label.
					setCheckBoxs(v, checkBoxs);
					CheckBox cb = (CheckBox) v;
					String labelName = cb.getText().toString();
					ArrayList<String> arrayList = labelList.get(labelName);
					if (arrayList != null && arrayList.size() > 0) {
						labelLl2.setVisibility(View.VISIBLE);
						// Clearing both the row container and checkBoxs1 drops the previous
						// label's sub-choices, so a stale sub-label cannot be submitted.
						labelLl3.removeAllViews();
						String[] temp = new String[arrayList.size()];
						String[] subLabelNames = arrayList.toArray(temp);
						checkBoxs1.clear();
						checkBoxView(subLabelNames, labelLl3, checkBoxs1);
						for (int j = 0; j < checkBoxs1.size(); j++) {
							CheckBox checkBox = checkBoxs1.get(j);
							checkBox.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									setCheckBoxs(v, checkBoxs1);
								}
							});
						}
					} else {
						// With no sub-labels the second level is hidden and emptied, so submit
						// appends nothing.
						labelLl2.setVisibility(View.GONE);
						checkBoxs1.clear();
					}
				}
			});
		}
	}

	/**
	 * Unchecks every box and then checks the clicked one, so the clicked box ends up checked even
	 * if the click toggled it off.
	 */
	private void setCheckBoxs(View v, ArrayList<CheckBox> checkBoxs2) {
		for (int j = 0; j < checkBoxs2.size(); j++) {
			CheckBox checkBox2 = checkBoxs2.get(j);
			checkBox2.setChecked(false);
		}
		CheckBox cb = (CheckBox) v;
		cb.setChecked(true);
	}

	/**
	 * Wraps labels into rows using the estimated widths from getWidth. E.g. with screenWidth 720
	 * and each label 181 wide, the running total goes 181, 362, 543, and the fourth label reaches
	 * 724 ≥ 720, so it starts a new row and the total resets to 181.
	 */
	private void checkBoxView(String[] strArr, LinearLayout linearLayout, ArrayList<CheckBox> checkBoxlist) {
		LinearLayout labelLimit = (LinearLayout) inflate(R.layout.label_ll);// 创建一个标签行
		linearLayout.addView(labelLimit);
		int llWidth = 0;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Left, top and bottom margins of 5, scaled by screen density.
		lp.setMargins((int) (5 * MainService.density), (int) (5 * MainService.density), 0, (int) (5 * MainService.density));
		for (int i = 0; i < strArr.length; i++) {
			String label = strArr[i];
			int labelWidth = getWidth(label);
			llWidth = llWidth + labelWidth;
			if (llWidth < MainService.screenWidth) {
				CheckBox tv = (CheckBox) inflate(R.layout.checkbox_label);
				tv.setText(label);
				labelLimit.addView(tv, lp);
				checkBoxlist.add(tv);
			} else {
				labelLimit = (LinearLayout) inflate(R.layout.label_ll);//创建一个标签行
				linearLayout.addView(labelLimit);
				llWidth = 0;
				llWidth = llWidth + labelWidth;
				CheckBox tv = (CheckBox) inflate(R.layout.checkbox_label);
				tv.setText(label);
				labelLimit.addView(tv, lp);
				checkBoxlist.add(tv);
			}
		}
	}

	private int getWidth(String label) {
		// E.g. a 4-character label at density 2 gives (4*17*1.1 + 6 + 10)*2 = 181.6, truncated to
		// 181.
		return (int) ((label.length() * 17 * 1.1 + 3 * 2 + 5 * 2) * MainService.density);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shaitu_write_bt_cancel:
			alertCancel();
			break;
		case R.id.shaitu_write_bt_submit:
			// Submitting is refused once the upload has failed, because the publish request needs
			// the upload's data.
			if (allowSend) {
				label = getCheckLabel(checkBoxs);
				// A first-level label is required. A chosen sub-label is appended after a comma,
				// e.g. "A,B".
				if(StringUtils.isNotBlank(label)){
					String check1Label = getCheckLabel(checkBoxs1);
					if(StringUtils.isNotBlank(check1Label))
						label += ","+check1Label;
					title = titleEt.getText().toString();
					info = infoEt.getText().toString();
					RequestParams params = new RequestParams();
					params.put("action", "send_shaitu");
					params.put("type", type);
					params.put("title", title);
					params.put("label", label);
					params.put("data", data);
					params.put("description", info);
					params.put("size", "522");
					UrlUtils.addCookie(params);
					// Kept so that refresh case 11 can cancel it when the publish task returns.
					myDialog = getAlertDialog();
					new Task(actID, 11, params, UrlUtils.getPostUrlForPublish());
				}else{
					toast("至少要选择一个分类");
				}
			} else {
				toast("图片上传失败");
			}
			break;
		}
	}

}
