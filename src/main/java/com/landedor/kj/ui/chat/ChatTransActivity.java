/*
 * Lets the user write a short text, with faces picked from a grid, and repost the chat whose id
 * arrives in the "chatId" intent extra. The confirm button sends the text as "content" with
 * "dialogue_id" through FInterfaceManager and opens a dialog. The callback forwards the outcome to
 * UIHandler as what 0 (success), 1 (timeout) or 2 (error). The handler cancels that dialog and
 * shows a toast; on success it also sets result code 10 and finishes. Focus changes, the face
 * button and the back key show or hide faceLl so the face panel and the soft keyboard are not both
 * up.
 */
package com.landedor.kj.ui.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landedor.kj.ui.base.KJBaseActivity;
import com.landedor.kj.ui.itemfinal.ChatFinalActivity;
import com.landedor.ui.adapter.gexing.FaceAdapter;
import com.landedor.utils.FaceUtils;
import com.landedor.utils.StringUtils;
import com.landedor.zipai.ui.R;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

/**
 * 转发加载界面
 * */
public class ChatTransActivity extends KJBaseActivity{
	
	/**
	 * Holds -1 when the extra is missing; it is sent as its decimal string, for example 42 becomes
	 * "42".
	 */
	private Long chatId;
	private EditText etext;
	private ImageButton backIb;
	private ImageButton faceIb;
	private TextView textcount;
	private AlertDialog alertDialog;
	private LinearLayout faceLl;
	/**
	 * Flipped only by the face button; focus changes and the back key change faceLl without
	 * touching it.
	 */
	private boolean isFace = false; // 默认表情框不弹出
	private GridView gv; 			// 表情控件
	private String faceText; 		// 选中表情的文字
	private int index; 				// 光标位置
	/**
	 * Shared by both request callbacks, each of which reassigns it before sending.
	 */
	private Message msg;	
	private UIHandler uiHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kj_chat_lauch);
		chatId=getIntent().getLongExtra("chatId", -1);
		etext=findEditTextById(R.id.kj_lauch_chat_textedit_et);
		backIb=findImageButtonById(R.id.kj_lauch_chat_ib_return);
		faceIb=findImageButtonById(R.id.kj_lauch_chat_ib_face);
		textcount=findTextViewById(R.id.kj_lauch_chat_tv_textcount);
		faceLl=findLinearLayoutById(R.id.kj_lauch_chat_ll_face);
		// Overrides the layout's own parameters so the face container wraps its content in both
		// directions.
		findLinearLayoutById(R.id.kj_chat_lauch_llay_face).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		backIb.setOnClickListener(this);
		faceIb.setOnClickListener(this);
		findTextViewById(R.id.kj_lauch_chat_tv_title).setText("转发会话");
		findButtonById(R.id.kj_lauch_chat_bt_sure).setOnClickListener(this);
		// The request built in loadDate carries only text and the chat id, so the picture area is
		// hidden.
		findLinearLayoutById(R.id.kj_chat_lauch_ll_uploadpic).setVisibility(View.GONE);

		etext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// 获得焦点弹出输入法，隐藏表情
				if (hasFocus) {
					faceLl.setVisibility(View.GONE);
				}
				// 表情
				else {
					// On losing focus the keyboard is hidden first, then the face panel is shown
					// in its place.
					input(v);
					faceLl.setVisibility(View.VISIBLE); // 使用View.GONE则会不显示表情框
				}
			}
		});
		
		etext.addTextChangedListener(new TextWatcher() {
			// The limit is measured with StringUtils.getTextCount, not with String.length.
			private int maxCount = 120;
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				float textCount = StringUtils.getTextCount(str);
				// When over the limit, the text is cut back and set again; setText calls this
				// watcher again with the shorter text, and the selection is moved to its end.
				if(textCount > maxCount) {
					str = StringUtils.getSubStringIfCountOut(str, maxCount);
					etext.setText(str);
					etext.setSelection(str.length());
				}
				StringUtils.getTextCount(str);
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			public void afterTextChanged(Editable s) {
				// Shows the raw character count, so five characters read "5/200".
				textcount.setText(s.length()+"/200");
			}
		});
		
		gv = (GridView) findViewById(R.id.kj_lauch_chat_gv_face);
		FaceAdapter faceadapter = new FaceAdapter(this, FaceUtils.getFaceResource());
		gv.setAdapter(faceadapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid item is parsed as an int; insertFace looks the face text up by position
				// only.
				insertFace(position, Integer.parseInt(parent.getItemAtPosition(position).toString()));
			}
		});
		uiHandler=new UIHandler();
	}
	
	FInterfaceCallBack call = new FInterfaceCallBack() {
		// Each callback passes its result to uiHandler so the views are changed on the thread that
		// created the handler.
		public void RequestTimedOut(long requestInfo)
		{
			debug("request time out");
			uiHandler.sendEmptyMessage(1);
		}
		
		public void RequestSuccessful(FDataPacket pkg) {
			// obtainMessage reuses a pooled Message already targeted at uiHandler; the Bundle
			// carries the server text under "message".
			msg=uiHandler.obtainMessage();
			msg.what=0;
			Bundle buddle=new Bundle();
			buddle.putString("message", pkg.JsonMessage);
			msg.setData(buddle);
			uiHandler.sendMessage(msg);
			debug("request successful");
		}
		
		public void RequestError(FInterfaceDataError err)
		{
			msg=uiHandler.obtainMessage();
			msg.what=2;
			Bundle buddle=new Bundle();
			buddle.putString("message", err.ErrorMessage);
			msg.setData(buddle);
			uiHandler.sendMessage(msg);
			debug("request error");
		}
	};
	
	/**
	 * Registers the repost task; the reply arrives later through call.
	 */
	private void loadDate(final String content){
		FInterfaceManager.getInstance()
		.RegistrationInterfaceTasks(FInterfaceEnumerate.ROOM_SESSION_REPOST_MOOD,
									call,
									new FParameter("content", content),
									new FParameter("dialogue_id",chatId+""));
	}
	
	public void onClick(View v){
		switch(v.getId()){
		case  R.id.kj_lauch_chat_ib_return:
			finish();
			animationForOld();
			break;
		case R.id.kj_lauch_chat_bt_sure:
			// The request is registered before alertDialog is assigned, and the handler cancels
			// that dialog when a reply comes in.
			loadDate(etext.getText().toString());
			alertDialog=getAlertDialog();
			break;
		case R.id.kj_lauch_chat_ib_face:
			if (isFace) {
				faceLl.setVisibility(View.GONE);
			} else {
				// 防止弹出键盘
				input(v);
				faceLl.setVisibility(View.VISIBLE);
			}
			isFace = isFace ? false : true;
			break;
		}
	}
	
	// 退出时加动画效果
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes a visible face panel and only a second press finishes; true consumes
		// the key, while other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (faceLl.getVisibility() == View.VISIBLE) {
				faceLl.setVisibility(View.GONE);
			} else {
				finish();
				animationForOld();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	/**
	 * 插入表情
	 * */
	protected void insertFace(int pos, int faceId) {
		
		// The name list must line up index for index with the resource list given to the grid
		// adapter.
		faceText = (String) FaceUtils.getFaceNameResource().get(pos);
		// index>=0时光标已选好位置
		index = etext.getSelectionStart();
		Editable etb = etext.getText();
		int length = etb.length();
		if (index < length) {
			// The text is copied before clearing, then rebuilt from the part before the cursor,
			// the face, and the rest.
			CharSequence cs = etb.subSequence(0, length);
			etext.setText(null);
			etext.append(cs.subSequence(0, index));
			etext.append(faceText);
			etext.append(cs.subSequence(index, length));
		} else {
			// Cursor at the end, so a plain append is enough.
			etext.append(faceText);
		}
	}
	
	/**
	 * 防止表情框弹出时键盘弹出
	 * @param view
	 */
	private void input(View view) {
		// Always hides the keyboard of etext's window, whatever view is passed.
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etext.getWindowToken(), 0);
	}
	
	/**
	 * Created in onCreate, so it handles messages on the activity's main thread.
	 */
	class UIHandler extends Handler {
		public UIHandler(){
		}
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 0:{
				alertDialog.cancel();
				toast(msg.getData().get("message")+"");
				Intent intent=new Intent(ChatTransActivity.this, ChatFinalActivity.class);
				// Returns code 10 to the caller with an intent naming ChatFinalActivity, then
				// closes with the back animation.
				setResult(10, intent);
				finish();
				animationForOld();
			}
			break;
			case 1:
				// Timeout and error both only close the dialog and keep the screen open so the
				// text can be sent again.
				alertDialog.cancel();
				toast("请求超时");
				break;
			case 2:
				alertDialog.cancel();
				toast(msg.getData().get("message")+"");
				break;
			}
		}
	}
}
