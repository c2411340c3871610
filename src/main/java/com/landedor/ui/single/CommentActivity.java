/*
 * Lets the user write a comment, or a reply to another user, on the item whose type and id come
 * from the launching intent. Input is capped at maxCount units of StringUtils.getTextCount, and a
 * counter shows how many remain. An emoji grid inserts face names at the caret, and a back button
 * deletes the selection or one character. A draft is kept in SharedPreferences under a key built
 * from itemType and itemId. It is saved when the user confirms leaving and cleared after a
 * successful send. Submit creates a Task of type 35; refresh passes that task's data to
 * writeCommentFinish, which returns the new comment id and text to the caller.
 */
package com.landedor.ui.single;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landedor.model.Task;
import com.landedor.ui.adapter.gexing.FaceAdapter;
import com.landedor.ui.base.BaseActivity;
import com.landedor.utils.FaceUtils;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class CommentActivity extends BaseActivity {

	/**
	 * Emoji panel: the face button shows it, while a tap on the text field, the input button or
	 * submit hides it.
	 */
	private LinearLayout faceLl;

	private Button faceBt;
	private Button inputBt;
	private Button backBt;
	private GridView gv;

	private TextView textCountTv;
	private EditText commentEt;

	private TextView titleTv;

	private String faceText;
	/**
	 * Limit in StringUtils.getTextCount units; it defaults to -1 when the MAX_COUNT extra is
	 * absent.
	 */
	private int maxCount;

	private boolean isReply;
	private long replyUserId;
	/**
	 * After onCreate this holds the whole reply prefix "回复 name:", not the bare nickname, and
	 * submit matches and strips that exact prefix.
	 */
	private String replyUserNickName;

	private String itemType;
	private long itemId;

	public static final String COMMENT_ID = "comment_id";
	public static final String COMMENT_TEXT = "comment_text";

	public static final String IS_REPLY = "is_reply";
	public static final String REPLY_USER_ID = "reply_user_id";
	public static final String REPLY_USER_NICKNAME = "reply_user_nickname";

	public static final String ITEM_TYPE = "item_type";
	public static final String ITEM_ID = "item_id";
	public static final String MAX_COUNT = "max_count";

	private AlertDialog myDialog;

	/**
	 * Preferences file holding drafts; each draft's key is COMMENT_SAVE + "_" + itemType + "_" +
	 * itemId, so every item keeps its own draft.
	 */
	public static final String SETTINT_INFOS_COMMENT = "setting_infos_comment";
	public static final String COMMENT_SAVE = "comment";

	/**
	 * Text actually sent, with any reply prefix removed; writeCommentFinish returns it to the
	 * caller as COMMENT_TEXT.
	 */
	private String commentText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.textedit);

		// 取到上一页的数据
		Intent intent = getIntent();
		isReply = intent.getBooleanExtra(IS_REPLY, false);
		replyUserId = intent.getLongExtra(REPLY_USER_ID, -1);
		replyUserNickName = intent.getStringExtra(REPLY_USER_NICKNAME);
		itemType = intent.getStringExtra(ITEM_TYPE);
		itemId = intent.getLongExtra(ITEM_ID, -1);
		maxCount = intent.getIntExtra(MAX_COUNT, -1);

		faceBt = findButtonById(R.id.textedit_bt_face);
		inputBt = findButtonById(R.id.textedit_bt_input);
		backBt = findButtonById(R.id.textedit_bt_back);
		findImageViewById(R.id.textedit_iv_delete).setOnClickListener(this);// 文本清除按钮
		faceBt.setOnClickListener(this);// 表情按钮
		backBt.setOnClickListener(this);// 文本回退按钮
		inputBt.setOnClickListener(this);// 返回输入按钮
		findButtonById(R.id.textedit_bt_cancel).setOnClickListener(this);// 取消按钮
		findButtonById(R.id.textedit_bt_submit).setOnClickListener(this);// 发布评论按钮

		debug("replyUserId:" + replyUserId);
		debug("replyUserNickName:" + replyUserNickName);

		commentEt = findEditTextById(R.id.textedit_et);
		// Runs on every edit, including this class's own setText calls, so the limit and counter
		// also apply to replies, drafts, faces and deletions.
		commentEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				debug("start:" + start);
				debug("before:" + before);
				debug("count:" + count);
				String str = s.toString();
				debug("str:" + str);
				// 检测是否超出上限
				float textCount = StringUtils.getTextCount(str);
				if (textCount > maxCount) {
					str = StringUtils.getSubStringIfCountOut(str, maxCount);
					// setText fires this listener again with the shortened text before the caret
					// is moved to its end.
					commentEt.setText(str);
					commentEt.setSelection(str.length());
				} else {
					// A non-zero before means characters were removed or replaced, so the caret
					// goes after any replacement text. Otherwise it goes after the inserted text: typing 2 chars at
					// start 3 puts it at 5.
					if (before != 0) {// 如果是删除文本
						commentEt.setSelection(start + count);
					} else {
						commentEt.setSelection(start + count);
					}
				}
				// 更新剩余字数显示
				textCount = StringUtils.getTextCount(str);
				// The float count is cut to an int, so a limit of 140 with a count of 10.5 shows
				// 129.
				textCountTv.setText(""
						+ (int) (maxCount - textCount));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		commentEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 文本输入框的选中事件
				faceBt.setVisibility(View.VISIBLE);
				inputBt.setVisibility(View.GONE);
				backBt.setVisibility(View.GONE);
				faceLl.setVisibility(View.GONE);
			}
		});
		// Must be found before the setText calls below, because each one fires onTextChanged,
		// which writes to this view.
		textCountTv = findTextViewById(R.id.textedit_tv_textcount);
		textCountTv.setText(""+ maxCount);

		// 如果是评论回复，则在评论前加上回复信息
		if (isReply) {
			replyUserNickName = "回复 " + replyUserNickName + ":";
			// For nickname "A" the field starts as "回复 A:", and the user types after it.
			commentEt.setText(replyUserNickName);
		}

		faceLl = findLinearLayoutById(R.id.shaitu_final_ll_face);
		gv = (GridView) findViewById(R.id.nm_gv_face);
		FaceAdapter adapter = new FaceAdapter(this,
				FaceUtils.getFaceResource());// setAdapter
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 插入表情
				insertFace(position, Integer.parseInt(parent.getItemAtPosition(
						position).toString()));
			}
		});

		// 查询是否有上次保留的内容
		SharedPreferences settings = getSharedPreferences(SETTINT_INFOS_COMMENT,
				0);
		// A non-empty saved draft replaces the reply prefix set above; an empty string counts as
		// no draft.
		String comment_save = settings.getString(COMMENT_SAVE + "_" + itemType
				+ "_" + itemId, "");
		if (comment_save.length() > 0) {
			commentEt.setText(comment_save);
		}

		titleTv = findTextViewById(R.id.textedit_tv_title);
		titleTv.setText("添加评论");
	}

	/** 插入表情 */
	protected void insertFace(int position, int drawResID) {
		faceText = (String) FaceUtils.getFaceNameResource().get(position);
		String text = commentEt.getText().toString();
		// Replaces the current selection with the face name: text "abc" with selection 1..2 and
		// face name "F" becomes "aFc" with the caret at 2.
		String textStart = text.substring(0, commentEt.getSelectionStart())
				+ faceText;
		commentEt
				.setText(textStart + text.substring(commentEt.getSelectionEnd()));
		// setText can be cut by the watcher's limit, so the caret is clamped to the resulting
		// length.
		commentEt.setSelection(Math.min(textStart.length(),
				commentEt.getText().length()));// 移动光标焦点
	}

	/** 关闭软键 */
	private void input(View view) {
		// Hides the keyboard of commentEt's window; the view argument is not used for this.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentEt.getWindowToken(), 0); // 隐藏键盘
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textedit_bt_cancel:// 取消
			// With only blank text the screen closes at once and no draft is written; otherwise
			// the user must confirm leaving.
			if (StringUtils.isNotBlank(commentEt.getText().toString())) {
				input(null);
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("退出评论发布");
				ab.setMessage("您有未发布的评论，是否要退出评论发布");
				ab.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// 保存这次输入的未发送字符
								SharedPreferences settings = getSharedPreferences(
										SETTINT_INFOS_COMMENT, 0);
								// commit writes synchronously, so the draft is stored before
								// finish.
								settings.edit()
										.putString(
												COMMENT_SAVE + "_" + itemType
														+ "_" + itemId,
												commentEt.getText().toString())
										.commit();

								finish();
								animationForOld();
							}
						});
				// Declining closes only the dialog and leaves the text in place.
				ab.setNegativeButton("取消", null);
				ab.create().show();

			} else {
				input(null);
				finish();
				animationForOld();
			}
			break;

		case R.id.textedit_bt_submit:// 发布评论
			// Returns the layout to text mode: keyboard and face panel hidden, face button shown.
			input(commentEt);
			faceLl.setVisibility(View.GONE);
			faceBt.setVisibility(View.VISIBLE);
			inputBt.setVisibility(View.GONE);
			backBt.setVisibility(View.GONE);

			commentText = commentEt.getText().toString();
			RequestParams params = new RequestParams();
			if (StringUtils.isNotBlank(commentText)) {
				params.put("action", "send_comment");
				params.put("id", Long.toString(itemId));
				params.put("type", itemType);
				// A reply is sent only while the text still starts with the prefix: "回复 A:hi"
				// sends data "hi" with to_uid. Once the prefix has been edited away, the text goes
				// as a plain comment without to_uid.
				if (isReply && commentText.startsWith(replyUserNickName)) {// 如果是回复，判断是否是从回复开始的
					commentText = commentText
							.substring(replyUserNickName.length());
					params.put("data", commentText);
					params.put("to_uid", Long.toString(replyUserId));
				} else {
					params.put("data", commentText);
				}

				// Kept so writeCommentFinish can cancel it when the response arrives.
				myDialog = getAlertDialog();

				UrlUtils.addCookie(params);

				// 发送评论
				new Task(actID, 35, params,
						UrlUtils.getPostUrlForComment());
			} else {
				toast("写点什么吧");
			}
			break;

		case R.id.textedit_iv_delete:// 全部清除按钮
			deleteText();
			break;

		case R.id.textedit_bt_face:// 表情按钮
			input(v);
			faceLl.setVisibility(View.VISIBLE);
			faceBt.setVisibility(View.GONE);
			inputBt.setVisibility(View.VISIBLE);
			backBt.setVisibility(View.VISIBLE);
			break;

		case R.id.textedit_bt_input:// 弹出键盘按钮
			faceLl.setVisibility(View.GONE);
			faceBt.setVisibility(View.VISIBLE);
			inputBt.setVisibility(View.GONE);
			backBt.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(commentEt, 0);
			break;

		case R.id.textedit_bt_back: {// 回退按钮
			debug("backBt click");
			int start = commentEt.getSelectionStart();
			int end = commentEt.getSelectionEnd();
			String text = commentEt.getText().toString();
			// With no selection, one character before the caret is removed: "abcd" with the caret
			// at 2 becomes "acd" with the caret at 1. A selection 1..3 becomes "ad". At position 0
			// with no selection nothing changes.
			if (start == end && start > 0) {
				start--;
			}
			String textStart = text.substring(0, start);
			commentEt.setText(textStart + text.substring(end));
			commentEt.setSelection(textStart.length());
			break;
		}

		default:
			break;
		}
	}

	/** 删除全部的输入 */
	private void deleteText() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("是否要清除所有输入的文字");
		ab.setMessage("是否要清除所有输入的文字？");
		ab.setPositiveButton("清除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing fires the watcher, which resets the counter to maxCount.
				commentEt.setText("");
			}
		});
		ab.setNegativeButton("取消", null);
		ab.create().show();
	}

	@Override
	public void refresh(Task task) {

		// Only type 35, the comment send, is handled; other task types are ignored.
		switch (task.getTaskType()) {
		case 35: {
			writeCommentFinish((String) task.getData());
			break;
		}

		default:
			break;
		}
	}

	private void writeCommentFinish(String json) {
		try {
			// Cancelled first so the dialog closes on every outcome, including a parse failure.
			myDialog.cancel();
			JSONObject jo = new JSONObject(json);
			if (jo.getString("result").equals("ok")) {

				Intent data = new Intent();
				// The new comment's id is read as a long from the "data" field.
				data.putExtra(COMMENT_ID, jo.getLong("data"));
				data.putExtra(COMMENT_TEXT, commentText);
				setResult(RESULT_OK, data);

				// 清空没发送的东西
				SharedPreferences settings = getSharedPreferences(
						SETTINT_INFOS_COMMENT, 0);
				// Writing an empty string leaves no draft, since onCreate loads only non-empty
				// values.
				settings.edit()
						.putString(COMMENT_SAVE + "_" + itemType + "_" + itemId,
								"").commit();

				finish();
				animationForOld();
			} else {
				// Any result other than "ok" shows the server text from the "massage" field and
				// keeps the screen open.
				toast(jo.getString("massage"));
			}
		} catch (Exception e) {
			// Reached on any exception here, such as unparsable JSON or a missing field.
			toast("评论发送失败了");
			exception(e);
		}
	}
}
