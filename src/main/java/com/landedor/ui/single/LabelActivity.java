/*
 * Shows a list of labels for one content type and turns a tapped or typed label into a search on a
 * favorites screen. onCreate reads the type and flags from the intent and starts a Task that loads
 * the label list. The framework hands the result to refresh, which fills the list. Clicks go
 * through onClick. searchLabel either returns the label to the caller as a result or, when newPage
 * is set, opens the favorites activity that matches type.
 */
package com.landedor.ui.single;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.landedor.manager.ActivityManager;
import com.landedor.model.Label;
import com.landedor.model.Task;
import com.landedor.ui.adapter.gexing.LabelAdapter;
import com.landedor.ui.base.BaseActivity;
import com.landedor.ui.favorite.BizhiFavriteActivity;
import com.landedor.ui.favorite.GroupFavriteActivity;
import com.landedor.ui.favorite.PifuFavriteActivity;
import com.landedor.ui.favorite.QianmingFavriteActivity;
import com.landedor.ui.favorite.RijiFavriteActivity;
import com.landedor.ui.favorite.ShaituFavriteActivity;
import com.landedor.ui.favorite.TouxiangFavriteActivity;
import com.landedor.ui.favorite.TouxiangSingleFavriteActivity;
import com.landedor.ui.favorite.WangmingFavriteActivity;
import com.landedor.ui.favorite.ZipaiFavriteActivity;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;

import java.util.ArrayList;

/**
 * 标签分类
 * 
 */
public class LabelActivity extends BaseActivity {
	private String type;
	private int labelTaskType;
	private String typeName;
	private boolean newPage;
	private LinearLayout progressLl;
	private LinearLayout noneLl;
	private ListView listView;
	/**
	 * Number of special rows placed before the labels in the list. refresh sets it to 1 for the
	 * touxiang type, so label data starts at row indextId + 2.
	 */
	private int indextId = 0;
	private ArrayList<Label> array;
	/**
	 * Id of an activity held by ActivityManager, read from the actID extra; -1 means none was
	 * passed.
	 */
	private int intentAct;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.label);
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		typeName = intent.getStringExtra("typeName");
		labelTaskType = intent.getIntExtra("labelTaskType", -1);
		newPage = intent.getBooleanExtra("newPage", false);
		intentAct = intent.getIntExtra("actID", -1);
		debug("actID:" + intentAct);
		progressLl = (LinearLayout) findViewById(R.id.label_ll_progress);
		noneLl = (LinearLayout) findViewById(R.id.label_ll_noitem);
		findImageButtonById(R.id.label_ib_return).setOnClickListener(this);
		findButtonById(R.id.label_bt_retry).setOnClickListener(this);
		// The Task carries this activity's actID, so its result comes back through refresh.
		// labelTaskType is -1 when the extra is missing.
		new Task(actID, labelTaskType, UrlUtils.labelList(type));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_bt_search:
			EditText labelEt = findEditTextById(R.id.search_et_label);
			String searchLabel = labelEt.getText().toString();
			if (StringUtils.isNotBlank(searchLabel)) {
				Label label = new Label();
				label.setMethod("tag");
				label.setTag(searchLabel);
				label.setText(searchLabel);
				searchLabel(label);
			} else {
				toast("写个标签吧");
			}
			break;
		case R.id.label_list_item_ll:
			// Row mapping with indextId 1: row 1 opens the touxiang single screen, row 2 opens the
			// zhuanti screen, and row 3 maps to array index 0. With indextId 0, row 1 opens
			// zhuanti and row 2 maps to array index 0.
			int position = listView.getPositionForView(v);
			if (position == indextId && indextId != 0) {
				// 头像图标
				startTouxiangSingleAct();
			} else if (position == indextId + 1) {
				// 分类主题
				startZhuantiMainAct();
			} else {
				Label label = array.get(position - (indextId + 2));
				searchLabel(label);
			}

			break;
		case R.id.label_ib_return:
			finishThis();
			break;
		case R.id.label_bt_retry:
			// Shows the spinner again and repeats the same load as onCreate; refresh hides the
			// spinner when data arrives.
			progressLl.setVisibility(View.VISIBLE);
			new Task(actID, labelTaskType, UrlUtils.labelList(type));
			break;
		default:
			break;
		}
	}

	private void startZhuantiMainAct() {
		Intent intent = new Intent(LabelActivity.this, ZhuantiMainActivity.class);
		startActivityForNew(intent);
		// Finishing after the start keeps the label list off the back stack.
		finish();
	}

	private void startTouxiangSingleAct() {
		// Without newPage the activity only closes, returning to the screen that opened it without
		// a result.
		if (newPage) {
			Intent intent = new Intent(LabelActivity.this, TouxiangSingleFavriteActivity.class);
			startActivityForNew(intent);
		}
		finish();
	}

	protected void searchLabel(Label label) {
		if (label.getText().equals(label)) {
			finishThis();
		} else {
			Intent intent = null;
			// When newPage is false, an intent with no target is built only to carry the label
			// extras back through setResult.
			if (!newPage) {
				// 如果再当前Activity，则标签老数据回传
				intent = new Intent();
			} else if (type.equals("shaitu")) {
				// 晒图
				intent = new Intent(LabelActivity.this, ShaituFavriteActivity.class);
			} else if (type.equals("bizhi")) {
				// 壁纸
				intent = new Intent(LabelActivity.this, BizhiFavriteActivity.class);
			} else if (type.equals("zipai")) {
				intent = new Intent(LabelActivity.this, ZipaiFavriteActivity.class);
			} else if (type.equals("touxiang")) {
				// 头像
				intent = new Intent(LabelActivity.this, TouxiangFavriteActivity.class);
			} else if (type.equals("riji")) {
				// 日记
				intent = new Intent(LabelActivity.this, RijiFavriteActivity.class);
			} else if (type.equals("qianming")) {
				// 签名
				intent = new Intent(LabelActivity.this, QianmingFavriteActivity.class);
			} else if (type.equals("wangming")) {
				// 网名
				intent = new Intent(LabelActivity.this, WangmingFavriteActivity.class);
			} else if (type.equals("fenzu")) {
				// 好友分组
				intent = new Intent(LabelActivity.this, GroupFavriteActivity.class);
			}else if (type.equals("qqpifu")) {
				// QQ皮肤
				intent = new Intent(LabelActivity.this, PifuFavriteActivity.class);
			}

			
			// 都传类型
			intent.putExtra("method", label.getMethod());
			// label and titleName both carry the label text. For a typed search, tag also holds
			// that same text, as set in onClick.
			intent.putExtra("label", label.getText());
			intent.putExtra("tag", label.getTag());
			intent.putExtra("titleName", label.getText());

			intent.putExtra("type", type);
			intent.putExtra("typeName", typeName);

			if (newPage) {
				// For bizhi and zipai, the activity registered under intentAct is closed before
				// the new favorites screen starts, so it is replaced rather than stacked.
				if ((type.equals("bizhi") || type.equals("zipai")) && intentAct != -1) {
					// 关闭其他activity
					ActivityManager.getInstance().getActivity(intentAct).finish();
				}
				startActivity(intent);
			} else {
				setResult(RESULT_OK, intent);
			}

			// Both branches leave through the same exit animation, after the result or the new
			// activity has been set.
			finishThis();
		}
	}

	public void refresh(Task task) {
		// Data is cast to a list of Label. A null or empty list shows the empty-state view, and
		// the list is still bound with that value.
		array = (ArrayList<Label>) task.getData();
		progressLl.setVisibility(View.GONE);
		noneLl.setVisibility(View.GONE);
		if (array == null || array.size() <= 0) {
			noneLl.setVisibility(View.VISIBLE);
		}
		// 分组中的好友印象屏蔽掉
		if (type.equals("fenzu") && array != null) {
			for (int i = 0; i < array.size(); i++) {
				if (array.get(i).getText().equals("好友印象")) {
					array.remove(i);
				}
			}
		}
		listView = (ListView) findViewById(R.id.label_lv);
		LabelAdapter adapter = new LabelAdapter(LabelActivity.this, array);
		// For touxiang the adapter is flagged and indextId is set to 1, which shifts the row
		// mapping used in onClick by one.
		if (type.equals("touxiang")) {
			adapter.isTouxiang = true;
			indextId = 1;
		}
		listView.setAdapter(adapter);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so it uses the same exit animation as the return button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finishThis();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void finishThis() {
		this.finish();
		this.overridePendingTransition(R.anim.alpha0to1, R.anim.alpha1to0_translatey0tof100);
	}

}
