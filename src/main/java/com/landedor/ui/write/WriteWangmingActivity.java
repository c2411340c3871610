/*
 * Lets the user write a "wangming" text, plus an optional second "lover" text, pick category
 * labels, and submit them. onCreate sets up the two 12-count inputs, restores saved drafts and
 * starts a type 9 Task for the labels. refresh handles Task results. Type 9 builds the label
 * checkbox rows through labelView and checkBoxView. Type 118 handles the publish reply for the
 * Wangming that onClick built at submit time. Cancelling or pressing back with text asks first and
 * saves a draft. The draft is cleared only after a successful publish.
 */
package com.landedor.ui.write;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.TextView;

import com.landedor.logic.MainService;
import com.landedor.manager.SendObjManager;
import com.landedor.model.Task;
import com.landedor.model.Wangming;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加标签的发贴操作的模板
 * Write帖子时的重写
 * 添加标签，帖子内容输入框，
 */
public class WriteWangmingActivity extends WriteActivity {

	private RadioButton wm_bt;
	
	private RadioButton wm_bt_ql;

	// 网名输入
	private LinearLayout infoLl;
	private EditText infoEt;
	private TextView infoTv;
	
	private LinearLayout infoLl_ql;
	private EditText infoEt_ql;
	private TextView infoTv_ql;

	private ImageView wm_love;

	/**
	 * Decides whether the lover text is required at submit and whether it is sent as data_ql and
	 * stored on the Wangming.
	 */
	private boolean isLover = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wangming_write);
		// Both lists must exist before the type 9 result reaches labelView, which appends
		// checkboxes into them.
		checkBoxs = new ArrayList<CheckBox>();
		checkBoxs1 = new ArrayList<CheckBox>();
		// 控件初始化
		infoLl = (LinearLayout) findViewById(R.id.wm_write_ll_info);
		infoTv = (TextView) findViewById(R.id.wm_write_tv_info);
		// The initial counter uses the same 12 limit as maxCount in the text watchers.
		infoTv.setText("0/" + 12);
		infoEt = (EditText) findViewById(R.id.wm_write_et_info);
		infoLl_ql = (LinearLayout) findViewById(R.id.wm_write_ll_info_ql);
		infoTv_ql = (TextView) findViewById(R.id.wm_write_tv_info_ql);
		infoTv_ql.setText("0/" + 12);
		infoEt_ql = (EditText) findViewById(R.id.wm_write_et_info_ql);
		wm_love = (ImageView) findViewById(R.id.image_qm_love);
		wm_bt = (RadioButton) findViewById(R.id.wm_write_rb_normal);
		wm_bt.setChecked(true);
		wm_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isLover = false;
				infoLl.setVisibility(View.VISIBLE);
				infoLl_ql.setVisibility(View.GONE);
				// Normal mode hides the lover input and the heart image; lover mode only shows
				// them and leaves infoLl visible, so both inputs appear together.
				wm_love.setVisibility(View.GONE);
			}
		});
		wm_bt_ql = (RadioButton) findViewById(R.id.wm_write_rb_lover);
		wm_bt_ql.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isLover = true;
				infoLl_ql.setVisibility(View.VISIBLE);
				wm_love.setVisibility(View.VISIBLE);
			}
		});
		infoEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Swaps the frame background so the focused input is highlighted.
				if (hasFocus)
					infoLl.setBackgroundDrawable(getThemeDrawable(R.drawable.edit_bg_press));
				else
					infoLl.setBackgroundDrawable(getThemeDrawable(R.drawable.edit_bg));
			}
		});
		infoEt.addTextChangedListener(new TextWatcher() {
			private int maxCount = 12;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				float textCount = StringUtils.getTextCount(str);
				// When over the limit, the text is truncated and set back, which calls
				// onTextChanged again with the shorter text. The cursor is then placed at the end
				// of the kept text.
				if (textCount > maxCount) {
					str = StringUtils.getSubStringIfCountOut(str, maxCount);
					infoEt.setText(str);
					infoEt.setSelection(str.length());
				}
				// Recounts after any truncation; Math.round turns a count of 11.5 into "12/12".
				textCount = StringUtils.getTextCount(str);
				infoTv.setText(Math.round(textCount) + "/" + maxCount);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		infoEt_ql.setOnFocusChangeListener(new OnFocusChangeListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					infoLl_ql.setBackgroundDrawable(getThemeDrawable(R.drawable.edit_bg_press));
				else
					infoLl_ql.setBackgroundDrawable(getThemeDrawable(R.drawable.edit_bg));
			}
		});
		infoEt_ql.addTextChangedListener(new TextWatcher() {
			private int maxCount = 12;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				float textCount = StringUtils.getTextCount(str);
				// Same truncation and counting as the normal input, applied to the lover input and
				// its counter.
				if (textCount > maxCount) {
					str = StringUtils.getSubStringIfCountOut(str, maxCount);
					infoEt_ql.setText(str);
					infoEt_ql.setSelection(str.length());
				}
				textCount = StringUtils.getTextCount(str);
				infoTv_ql.setText(Math.round(textCount) + "/" + maxCount);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		SharedPreferences settings = getSharedPreferences(SETTINT_INFOS_WM,
				Activity.MODE_PRIVATE);
		// Drafts written by alertCancel; setText also fires the watchers, so the counters show the
		// restored length.
		String wm_save = settings.getString(WM_SAVE, "");
		String wm_save_ql = settings.getString(WM_SAVE_QL, "");
		infoEt.setText(wm_save);
		infoEt_ql.setText(wm_save_ql);

		findButtonById(R.id.wm_write_bt_cancel).setOnClickListener(this);
		findButtonById(R.id.wm_write_bt_submit).setOnClickListener(this);
		// The progress dialog opened here is cancelled in refresh case 9.
		alertDialogShow();
		// Type code 9 is the one refresh treats as the label result.
		new Task(actID, 9, UrlUtils.getWriteLabel("wangming"));
		((TextView) findViewById(R.id.lable_view_title_text)).setText("给网名添加分类");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 刷新标签
			case R.id.label_view_bt_refresh:
				alertDialogShow();
				new Task(actID, 9, UrlUtils.getWriteLabel("wangming"));
				break;
			// 取消
			case R.id.wm_write_bt_cancel:
				// Only the normal text decides whether to ask; when it is blank, the activity
				// finishes and no draft is saved.
				if (StringUtils.isNotBlank(infoEt.getText().toString())) {
					alertCancel();
				} else {
					finish();
				}
				break;
			// 提交网名的内容
			case R.id.wm_write_bt_submit:
				/**
				 * 1、要判断是否已经有一个字以上的输入 
				 * 2、获取标签的信息，
				 * 3、提交信息，
				 */
				String wangmingStr = infoEt.getText().toString();
				String wangmingStr_ql = infoEt_ql.getText().toString();
				// Checks run in order: normal text, then lover text only in lover mode, then a
				// chosen label.
				if (!StringUtils.isNotBlank(wangmingStr)) {
					toast("写点什么吧");
				} else if (isLover && !StringUtils.isNotBlank(wangmingStr_ql)) {
					toast("写点情侣内容吧");
				} else {
					// The first-level label is required; a second-level one is appended when
					// chosen, e.g. "A" and "B" give "A,B".
					label = getCheckLabel(checkBoxs);
					if (StringUtils.isNotBlank(label)) {
						String label1 = getCheckLabel(checkBoxs1);
						if (StringUtils.isNotBlank(label1))
							label += "," + label1;
						// 已经有内容输入要收集填写标签的数据
						RequestParams params = new RequestParams();
						params.put("action", "send_wangming");
						params.put("label", label);
						params.put("data", wangmingStr);
						if (isLover) {
							params.put("data_ql", wangmingStr_ql);
						}
						UrlUtils.addCookie(params);
						// 保存一下，如果发布成功就返回给用户是自己写的，
						wangming = new Wangming();
						wangming.setLabel(label);
						wangming.setText(wangmingStr);
						if (isLover) {
							wangming.setText_ql(wangmingStr_ql);
						}
						// 提交数据
						alertDialogShow();
						// Type code 118 matches the publish branch in refresh.
						new Task(actID, 118, params, UrlUtils.getPostUrlForPublish());
					} else {
						// 没有选择分类
						toast("至少要选择一个分类");
					}
				}
				break;
			default:
				break;
		}

	}

	/**
	 * setCheckBoxs keeps at most one box checked per list, so this returns that box's text. It
	 * returns "" when none is checked, which submit rejects or leaves out.
	 */
	private String getCheckLabel(ArrayList<CheckBox> checkBoxList) {
		for (int i = 0; i < checkBoxList.size(); i++) {
			CheckBox checkBox = checkBoxList.get(i);
			if (checkBox.isChecked()) {
				return checkBox.getText().toString();
			}
		}
		return "";
	}

	// 覆写
	@Override
	public void refresh(Task task) {
		switch (task.getTaskType()) {
			// 标签的信息获取到
			case 9:
				// The label map is keyed by first-level label, each with its list of second-level
				// labels.
				labelList = (HashMap<String, ArrayList<String>>) task.getData();
				if (labelList == null || labelList.size() == 0) {
					// 得到的数据为空
					labelLl = findLinearLayoutById(R.id.label_view_ll_label1);
					findTextViewById(R.id.lable_view_title_text).setVisibility(View.GONE);
					findLinearLayoutById(R.id.label_view_ll_refresh).setVisibility(View.VISIBLE);
					findButtonById(R.id.label_view_bt_refresh).setOnClickListener(this);
				}else{
					findTextViewById(R.id.lable_view_title_text).setVisibility(View.VISIBLE);
					findLinearLayoutById(R.id.label_view_ll_refresh).setVisibility(View.GONE);
					labelView();
				}
				// The dialog is cancelled whether or not labels arrived.
				alertDialog.cancel();
				break;
			// 发布结果
			case 118:
				String str = (String) task.getData();
				try {
					JSONObject jsonObj = new JSONObject(str);
					// A reply with "ok" must carry the new id under "data"; any other result shows
					// the text under "massage". A missing key throws JSONException and goes to
					// exception.
					String result = jsonObj.getString("result");
					if (result.equals("ok")) {
						// 发布成功
						long id = jsonObj.getLong("data");
						wangming.setId(id);
						// Stored in seconds, not milliseconds.
						wangming.setTime(System.currentTimeMillis() / 1000);
						wangming.setUser(MainService.user);
						toast("发布成功");
						// 记录发布的对象
						SendObjManager.getInstance().add(actID, wangming);
						// 结束
						Intent intent = new Intent();
						intent.putExtra("actID", actID);
						setResult(Activity.RESULT_OK, intent);
						// 清空存储的草稿
						SharedPreferences settings = getSharedPreferences(SETTINT_INFOS_WM,
								Activity.MODE_PRIVATE);
						// The draft is cleared only here; a failed publish keeps the fields and
						// the saved draft.
						settings.edit().putString(WM_SAVE, "").putString(WM_SAVE_QL,"").commit();
						finishThis();
					} else {
						// 发布失败
						toast(jsonObj.getString("massage"));
					}
				} catch (JSONException e) {
					// 数据异常
					exception(e);
				}
				// Runs after both success and failure, and after a JSON error.
				alertDialog.cancel();
				break;
			default:
				break;
		}
	}

	// label
	private LinearLayout labelLl;
	// label
	private LinearLayout labelLl2;
	// label
	protected LinearLayout labelLl3;
	private ArrayList<CheckBox> checkBoxs;
	private ArrayList<CheckBox> checkBoxs1;
	// 获取的label数据
	private HashMap<String, ArrayList<String>> labelList;
	// 表示选择的labels
	private String label;
	private String data;
	private String info;

	private Wangming wangming;

	// 标签的显示
	private void labelView() {
		// Keys come from a HashMap, so the order of first-level boxes is not fixed.
		Set<String> set = labelList.keySet();
		String[] arr = new String[set.size()];
		arr = set.toArray(arr);
		labelLl = (LinearLayout) findViewById(R.id.label_view_ll_label1);
		labelLl2 = (LinearLayout) findViewById(R.id.label_view_ll_label2);
		labelLl3 = findLinearLayoutById(R.id.label_view_ll_label3);
		checkBoxView(arr, labelLl, checkBoxs);
		for (int i = 0; i < checkBoxs.size(); i++) {
			CheckBox checkBox = checkBoxs.get(i);
			// Clicking a first-level box makes it the only checked one, then rebuilds the second
			// row from its list. removeAllViews and clear drop the previous boxes so getCheckLabel
			// cannot pick a stale one. With no list, checkBoxs1 is emptied and the second row is
			// hidden.
			checkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = setCheckBoxs(v, checkBoxs);
					String str = cb.getText().toString();
					ArrayList<String> list = labelList.get(str);
					if (null != list && list.size() > 0) {
						labelLl2.setVisibility(View.VISIBLE);
						labelLl3.removeAllViews();
						String[] arr = new String[list.size()];
						arr = list.toArray(arr);
						checkBoxs1.clear();
						checkBoxView(arr, labelLl3, checkBoxs1);
						for (int j = 0; j < checkBoxs1.size(); j++) {
							CheckBox checkBox = checkBoxs1.get(j);
							checkBox.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									setCheckBoxs(v, checkBoxs1);
								}
							});
						}
					} else {
						checkBoxs1.clear();
						labelLl2.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * Unchecks every box and then checks the clicked one, so the list acts like a radio group.
	 * Clicking the box that is already checked leaves it checked.
	 */
	private CheckBox setCheckBoxs(View v, ArrayList<CheckBox> checkBoxList){
		for (int j = 0; j < checkBoxList.size(); j++) {
			CheckBox checkBox1 = checkBoxList.get(j);
			checkBox1.setChecked(false);
		}
		CheckBox cb = (CheckBox) v;
		cb.setChecked(true);
		return cb;
	}
	
	
	/**
	 * Wraps labels into rows inflated from label_ll, adding up the estimated widths from getWidth.
	 * When the running sum reaches the screen width, a new row starts and the sum resets to that
	 * label's width. A label wider than the screen still gets a row of its own.
	 */
	private void checkBoxView(String[] arr, LinearLayout ll,ArrayList<CheckBox> list) {
		LinearLayout labelLl = (LinearLayout) inflate(R.layout.label_ll);
		ll.addView(labelLl);
		int llWidth = 0;
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins((int) (5 * MainService.density), (int) (5 * MainService.density), 0,
				(int) (5 * MainService.density));
		for (int i = 0; i < arr.length; i++) {
			String str = arr[i];
			int width = getWidth(str);
			llWidth += width;
			// Example at density 1 with screenWidth 480 and 4-character labels of width 90: five
			// labels total 450 and share a row, and the sixth brings the sum to 540 and starts a
			// new row.
			if (llWidth < MainService.screenWidth) {
				CheckBox checkBox = (CheckBox) inflate(R.layout.checkbox_label);
				checkBox.setText(str);
				labelLl.addView(checkBox, lp);
				list.add(checkBox);
			} else {
				labelLl = (LinearLayout) inflate(R.layout.label_ll);
				ll.addView(labelLl);
				llWidth = 0;
				llWidth += width;
				CheckBox checkBox = (CheckBox) inflate(R.layout.checkbox_label);
				checkBox.setText(str);
				labelLl.addView(checkBox, lp);
				list.add(checkBox);
			}
		}
	}

	/**
	 * The width estimate is 17 per character with a 1.1 factor, plus 6 and 10, scaled by density.
	 * For 2 characters at density 2 this is (37.4+16)*2 = 106.8, truncated to 106.
	 */
	private int getWidth(String text) {
		// 17字的大小*字数+margin*2（字两边的间隔）+space（两个checkbox的间隔）
		return (int) ((17 * text.length() * 1.1 + 3 * 2 + 5 * 2) * MainService.density);
	}

	/**
	 * Finishes with the slide and fade transition; back with empty text uses animationForOld
	 * instead.
	 */
	private void finishThis() {
		finish();
		overridePendingTransition(R.anim.alpha0to1_translatexf100to0,
				R.anim.alpha1to0_translatex0to100);
	}

	// 在输入的时候需要有警告提示，如果没有输入就不予以提示
	private void alertCancel() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("退出网名发布");
		ab.setMessage("是否真的退出网名发布？");
		ab.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 把草稿存放进本地
				SharedPreferences settings = getSharedPreferences(SETTINT_INFOS_WM,
						Activity.MODE_PRIVATE);
				// Saves both texts, including the lover text even in normal mode, for onCreate to
				// restore.
				settings.edit().putString(WM_SAVE, infoEt.getText().toString()).putString(WM_SAVE_QL, infoEt_ql.getText().toString()).commit();
				finishThis();
			}
		});
		// A null listener just closes the dialog and keeps the user editing.
		ab.setNegativeButton("取消", null);
		ab.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming back while the dialog is showing means only its two buttons can close
				// it.
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				return false;
			}
		});
		ab.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only for back, which is always handled here; other keys return false
		// without calling super.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = true;
			if (StringUtils.isNotBlank(infoEt.getText().toString())) {
				alertCancel();
			} else {
				finish();
				animationForOld();
			}
		}
		return flag;
	}

	// 网名key值
	public final static String SETTINT_INFOS_WM = "setting_infos_wangming";
	// 网名内容key值
	public final static String WM_SAVE = "wangming";
	// 情侣网名内容key值
	public final static String WM_SAVE_QL = "wangmingql";

}
