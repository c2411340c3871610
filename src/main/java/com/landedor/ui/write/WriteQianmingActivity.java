/*
 * Runs the screen for writing and publishing a signature post, with an optional lover text, and
 * for tagging it with one category and an optional subcategory. onCreate wires both editors with a
 * 50-unit counter, restores drafts from shared preferences and issues a type 9 task for the label
 * map. refresh handles each result by its task type. Type 9 builds the checkbox rows. Type 47
 * finishes the Qianming object that onClick created at submit. Drafts are written when the user
 * confirms leaving and are cleared after a successful publish.
 */
package com.landedor.ui.write;

import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.landedor.logic.MainService;
import com.landedor.manager.SendObjManager;
import com.landedor.model.Qianming;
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

public class WriteQianmingActivity extends WriteActivity {
	private String label;
	private LinearLayout labelLl;
	private LinearLayout infoLl;
	private TextView infoTv;
	private EditText infoEt;
	private LinearLayout infoLl_ql;
	private TextView infoTv_ql;
	private EditText infoEt_ql;
	private ImageView qm_love;
	/**
	 * checkBoxs holds the top-level category boxes; checkBoxs1 holds the subcategory boxes of the
	 * currently chosen category and is rebuilt on every category click.
	 */
	private ArrayList<CheckBox> checkBoxs;
	private ArrayList<CheckBox> checkBoxs1;
	private String data;
	private String info;

	public static final String SETTINT_INFOS_QM = "setting_infos_qianming";

	private LinearLayout labelLl2;
	protected LinearLayout labelLl3;
	private RadioButton qm_bt;
	private RadioButton qm_bt_ql;
	/**
	 * Toggled by the two radio buttons; when true, submit requires lover text and adds the data_ql
	 * parameter.
	 */
	private boolean isLover = false;
	public static final String QM_SAVE = "qianming";
	public static final String QM_SAVE_QL = "qianmingql";
	/**
	 * Created at submit and completed in refresh case 47 with id, time and user once the server
	 * answers ok.
	 */
	private Qianming qianming;
	/**
	 * Maps each category name to its subcategory names, filled from the type 9 task result.
	 */
	private HashMap<String, ArrayList<String>> labelList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qianming_write);
		checkBoxs = new ArrayList<CheckBox>();
		checkBoxs1 = new ArrayList<CheckBox>();
		infoLl = (LinearLayout) findViewById(R.id.qm_write_ll_info);
		infoTv = (TextView) findViewById(R.id.qm_write_tv_info);
		// The watcher below rewrites this counter on every change, including the draft restore
		// later in onCreate.
		infoTv.setText("0/50");
		infoEt = (EditText) findViewById(R.id.qm_write_et_info);
		infoLl_ql = (LinearLayout) findViewById(R.id.qm_write_ll_info_ql);
		infoTv_ql = (TextView) findViewById(R.id.qm_write_tv_info_ql);
		infoTv_ql.setText("0/50");
		infoEt_ql = (EditText) findViewById(R.id.qm_write_et_info_ql);
		qm_love=(ImageView) findViewById(R.id.image_qm_love);
		qm_bt = (RadioButton) findViewById(R.id.qianming_write_rb_normal);
		qm_bt.setChecked(true);
		qm_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isLover = false;
				infoLl.setVisibility(View.VISIBLE);
				infoLl_ql.setVisibility(View.GONE);
				qm_love.setVisibility(View.GONE);
			}
		});
		qm_bt_ql = (RadioButton) findViewById(R.id.qianming_write_rb_lover);
		qm_bt_ql.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Lover mode shows the lover editor and heart image but keeps the normal editor
				// visible, since both texts are submitted.
				isLover = true;
				infoLl_ql.setVisibility(View.VISIBLE);
				qm_love.setVisibility(View.VISIBLE);
			}
		});
		infoEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					infoLl.setBackgroundDrawable(getThemeDrawable(R.drawable.edit_bg_press));
				} else {
					infoLl.setBackgroundDrawable(getThemeDrawable(R.drawable.edit_bg));
				}
			}
		});
		infoEt.addTextChangedListener(new TextWatcher() {

			private int maxCount = 50;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString();
				// The count from StringUtils is a float that can differ from the string length.
				// When it exceeds 50, the text is cut and set again, which re-enters this callback
				// with the shorter text. The cursor is then moved to the end.
				float textCount = StringUtils.getTextCount(str);
				if (textCount > maxCount) {
					str = StringUtils.getSubStringIfCountOut(str, maxCount);
					infoEt.setText(str);
					infoEt.setSelection(str.length());
				}
				// Recounted so the counter reflects the possibly truncated text, rounded to a
				// whole number.
				textCount = StringUtils.getTextCount(str);
				infoTv.setText(Math.round(textCount) + "/" + maxCount);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		infoEt_ql.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					infoLl_ql.setBackgroundDrawable(getThemeDrawable(R.drawable.edit_bg_press));
				} else {
					infoLl_ql.setBackgroundDrawable(getThemeDrawable(R.drawable.edit_bg));
				}
			}
		});
		infoEt_ql.addTextChangedListener(new TextWatcher() {

			private int maxCount = 50;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString();
				float textCount = StringUtils.getTextCount(str);
				if (textCount > maxCount) {
					str = StringUtils.getSubStringIfCountOut(str, maxCount);
					infoEt_ql.setText(str);
					infoEt_ql.setSelection(str.length());
				}
				textCount = StringUtils.getTextCount(str);
				infoTv_ql.setText(Math.round(textCount) + "/" + maxCount);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		findButtonById(R.id.qm_write_bt_cancel).setOnClickListener(this);
		findButtonById(R.id.qm_write_bt_submit).setOnClickListener(this);

		// Restores drafts saved by alertCancel; setText fires the watchers, so counters and
		// truncation apply to restored text too.
		SharedPreferences settings = getSharedPreferences(SETTINT_INFOS_QM,
				MODE_PRIVATE);
		String qm_save = settings.getString(QM_SAVE, "");
		String qm_save_ql = settings.getString(QM_SAVE_QL, "");
		infoEt.setText(qm_save);
		infoEt_ql.setText(qm_save_ql);
		// The dialog shown here is cancelled in refresh when the type 9 result arrives.
		alertDialogShow();
		new Task(actID, 9,
				UrlUtils.getWriteLabel("qianming"));
		((TextView) findViewById(R.id.lable_view_title_text)).setText("给签名添加分类");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This button only gets this activity as listener when the label map came back null or
		// empty.
		case R.id.label_view_bt_refresh:
			alertDialogShow();
			new Task(actID, 9,
					UrlUtils.getWriteLabel("qianming"));
			break;

		case R.id.qm_write_bt_cancel:
			// Only the normal editor is checked; when it is blank the screen closes without
			// touching any stored draft.
			if (StringUtils.isNotBlank(infoEt.getText().toString())) {
				alertCancel();
			} else {
				finish();
			}
			break;

		case R.id.qm_write_bt_submit:
			String qianmingStr = infoEt.getText().toString();
			String qianmingStr_ql = infoEt_ql.getText().toString();
			if (StringUtils.isNotBlank(qianmingStr)) {
				// Passes whenever isLover is false; with isLover true and blank lover text, the
				// lover-content toast is shown instead.
				if ((isLover && StringUtils.isNotBlank(qianmingStr_ql))||(!isLover)) {
					// A category is required, a subcategory is optional; with both checked the
					// label becomes "category,subcategory".
					label = getCheckLabel(checkBoxs);
					if (StringUtils.isNotBlank(label)) {
						String checkLabel = getCheckLabel(checkBoxs1);
						if (StringUtils.isNotBlank(checkLabel)) {
							label += ","+checkLabel;
						}
						RequestParams params = new RequestParams();
						params.put("action", "send_qianming");
						params.put("label", label);
						params.put("data", qianmingStr);
						if (isLover) {	
							params.put("data_ql", qianmingStr_ql);		
						}
						UrlUtils.addCookie(params);
						
						qianming = new Qianming();
						qianming.setLabel(label);
						qianming.setText(qianmingStr);
						if (isLover) {	
							qianming.setText_ql(qianmingStr_ql);
						}
						alertDialogShow();
						// The Qianming object must exist before this task is issued, because
						// refresh case 47 writes into it.
						new Task(actID, 47, params,
								UrlUtils.getPostUrlForPublish());
						
					} else {
						toast("至少要选择一个分类");
					}
				}else {
					toast("写点情侣内容吧");
				}
			} else {
				toast("写点什么吧");

			}
			break;
		}
	}

	/**
	 * Returns the text of the first checked box, or an empty string for no checked box or an empty
	 * list; setCheckBoxs keeps at most one box checked.
	 */
	private String getCheckLabel(ArrayList<CheckBox> list) {
		for (int i = 0; i < list.size(); i++) {
			CheckBox checkBox = list.get(i);
			if (checkBox.isChecked()) {
				return checkBox.getText().toString();
			}
		}
		return "";
	}

	@Override
	public void refresh(Task task) {
		switch (task.getTaskType()) {
		case 9:
			// A null or empty map hides the title and shows the refresh row so the user can
			// request labels again.
			labelList = (HashMap<String, ArrayList<String>>) task.getData();
			if (labelList != null && labelList.size() != 0) {
				findTextViewById(R.id.lable_view_title_text).setVisibility(
						View.VISIBLE);
				findLinearLayoutById(R.id.label_view_ll_refresh).setVisibility(
						View.GONE);
				labelView();
			} else {
				labelLl = (LinearLayout) findLinearLayoutById(R.id.label_view_ll_label1);
				findTextViewById(R.id.lable_view_title_text).setVisibility(
						View.GONE);
				findLinearLayoutById(R.id.label_view_ll_refresh).setVisibility(
						View.VISIBLE);
				findButtonById(R.id.label_view_bt_refresh)
						.setOnClickListener(this);
			}
			// Closes the progress dialog in both branches, whether labels arrived or not.
			alertDialog.cancel();
			break;

		case 47:
			String str = (String) task.getData();
			try {
				JSONObject jsonObject = new JSONObject(str);
				// On "ok" the long "data" field becomes the post id and the time is set in seconds
				// since the epoch. A missing key throws JSONException, which the catch passes to
				// exception.
				if (jsonObject.getString("result").equals("ok")) {
					long data = jsonObject.getLong("data");
					qianming.setId(data);
					qianming.setTime(System.currentTimeMillis() / 1000);
					qianming.setUser(MainService.user);
					toast("发布成功");
					// The finished object is registered under actID, and actID is returned to the
					// caller in the result intent.
					SendObjManager.getInstance().add(actID, qianming);
					Intent intent = new Intent();
					intent.putExtra("actID", actID);
					setResult(RESULT_OK, intent);
					// 清空保存
					SharedPreferences settings = getSharedPreferences(
							SETTINT_INFOS_QM, MODE_PRIVATE);
					// Both drafts are emptied so the next open starts blank.
					settings.edit().putString(QM_SAVE, "")
							.putString(QM_SAVE_QL, "").commit();
					finishThis();
				} else {
					// Shows the server's "massage" field, spelled as the response uses it.
					toast(jsonObject.getString("massage"));
				}
			} catch (JSONException e) {
				exception(e);
			}
			// Runs after success, server failure and JSON errors alike, so the dialog never stays
			// open.
			alertDialog.cancel();
			break;

		default:
			break;
		}
	}

	/**
	 * Category order follows HashMap iteration. Clicking a category makes it the only checked box
	 * and then rebuilds the subcategory area from labelList. A category without subcategories
	 * hides that area and empties checkBoxs1, so no stale subcategory is submitted.
	 */
	private void labelView() {
		Set<String> keySet = labelList.keySet();
		String[] keys = new String[keySet.size()];
		final String[] labelKeys = keySet.toArray(keys);
		labelLl = (LinearLayout) findViewById(R.id.label_view_ll_label1);
		labelLl2 = (LinearLayout) findViewById(R.id.label_view_ll_label2);
		labelLl3 = (LinearLayout) findLinearLayoutById(R.id.label_view_ll_label3);
		checkBoxView(labelKeys, labelLl, checkBoxs);
		for (int i = 0; i < checkBoxs.size(); i++) {
			CheckBox checkBox = checkBoxs.get(i);
			checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox setCheckBoxs = setCheckBoxs(v,checkBoxs);
					
					String string = setCheckBoxs.getText().toString();
					ArrayList<String> arrayList = labelList.get(string);
					if (arrayList != null && arrayList.size() > 0) {
						labelLl2.setVisibility(View.VISIBLE);
						// Old subcategory views and list entries are dropped first; otherwise
						// boxes from the previous category would remain and could be picked by
						// getCheckLabel.
						labelLl3.removeAllViews();
						String[] arr = new String[arrayList.size()];
						String[] labelArray = arrayList.toArray(arr);
						checkBoxs1.clear();
						checkBoxView(labelArray, labelLl3,  checkBoxs1);
						for (int j = 0; j <  checkBoxs1.size(); j++) {
							CheckBox checkBox =  checkBoxs1.get(j);
							checkBox.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									setCheckBoxs(v,checkBoxs1);
								}
							});
						}
					}else {
						labelLl2.setVisibility(View.GONE);
						labelLl3.removeAllViews();
						checkBoxs1.clear();
					}
				}

			});
		}

	}

	/**
	 * Gives radio-like behaviour: every box is unchecked, then the clicked one is checked.
	 * Clicking an already checked box leaves it checked. The clicked box is returned.
	 */
	private CheckBox setCheckBoxs(View v, ArrayList<CheckBox> checkBoxList) {
		for (int j = 0; j < checkBoxList.size(); j++) {
			CheckBox checkBox =  checkBoxList.get(j);
			checkBox.setChecked(false);
		}
		CheckBox cb = (CheckBox) v;
		cb.setChecked(true);
		return cb;
	}

	/**
	 * Lays boxes out in wrapping rows of label_ll. A new row starts when the running width
	 * estimate reaches screenWidth. Example with density 2 and two-character labels, each 106
	 * wide, on a 720 screen: six fit (636), and the seventh reaches 742, so it opens a new row
	 * with a running width of 106. Margins are not counted in the estimate.
	 */
	private void checkBoxView(String[] arr, LinearLayout ll,
			ArrayList<CheckBox> checkBoxList) {
		LinearLayout labelLl = (LinearLayout) inflate(R.layout.label_ll);
		ll.addView(labelLl);
		int llWidth = 0;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins((int) (5 * MainService.density), (int) (5 * MainService.density), 0,
				(int) (5 * MainService.density));
		for (int i = 0; i < arr.length; i++) {
			final String categoryName = arr[i];
			int labelWidth = getWidth(categoryName);
			llWidth += labelWidth;
			if (llWidth < MainService.screenWidth) {
				CheckBox checkBox = (CheckBox) inflate(R.layout.checkbox_label);
				checkBox.setText(categoryName);
				labelLl.addView(checkBox, lp);
				checkBoxList.add(checkBox);
			} else {
				labelLl = (LinearLayout) inflate(R.layout.label_ll);
				ll.addView(labelLl);
				llWidth = 0;
				llWidth += labelWidth;
				CheckBox checkBox = (CheckBox) inflate(R.layout.checkbox_label);
				checkBox.setText(categoryName);
				labelLl.addView(checkBox, lp);
				checkBoxList.add(checkBox);
			}
		}
	}

	private int getWidth(String label) {
		// Estimate of 17 units per character times 1.1, plus 16, scaled by density. Two characters
		// at density 2 give (37.4 + 16) * 2 = 106.8, truncated to 106.
		return (int) (((label.length() * 17 * 1.1) + 6 + 10) * MainService.density);
	}

	/**
	 * Closes the screen with the slide-and-fade transition pair.
	 */
	private void finishThis() {
		finish();
		overridePendingTransition(R.anim.alpha0to1_translatexf100to0,
				R.anim.alpha1to0_translatex0to100);
	}

	private void alertCancel() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("退出签名发布");
		ab.setMessage("是否真的退出签名发布？");
		ab.setPositiveButton("退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences settings = getSharedPreferences(
						SETTINT_INFOS_QM, MODE_PRIVATE);
				// Confirming exit stores both editor texts as drafts, which onCreate restores next
				// time.
				settings.edit().putString(QM_SAVE, infoEt.getText().toString())
						.putString(QM_SAVE_QL, infoEt_ql.getText().toString()).commit();
				finishThis();
			}
		});

		ab.setNegativeButton("取消", null);
		// Consumes the back key so the dialog can only be closed with its buttons.
		ab.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		});
		AlertDialog ad = ab.create();
		ad.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the cancel button, except that the blank case uses animationForOld
		// instead of the transition in finishThis.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (StringUtils.isNotBlank(infoEt.getText().toString())) {
				alertCancel();
			} else {
				finish();
				animationForOld();
			}
			return true;
		}
		// Keys other than back return false here without being passed to the superclass.
		return false;
	}

}
