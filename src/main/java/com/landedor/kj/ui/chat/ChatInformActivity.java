/*
 * Form screen that reports a chat entry: the entry's id arrives as the "text_id" extra, the user
 * types a reason, and confirming registers a ROOM_SESSION_REPORT_MOOD request while a progress
 * dialog is shown. The request callback dismisses the dialog and, on success or the
 * already-reported error, posts a message to uiHandler. The handler shows a toast and closes the
 * screen.
 */
package com.landedor.kj.ui.chat;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.landedor.kj.ui.base.KJBaseActivity;
import com.landedor.zipai.ui.R;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

public class ChatInformActivity extends KJBaseActivity {
	
	private EditText edittext;
	private TextView counttv;
	private Message msg;
	private long text_id;
	private String informText;
	private AlertDialog alertDialog;
	private UIHandler uiHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kj_chat_inform);
		// Defaults to -1 when the extra is absent, and that value is then sent as mood_id
		// unchanged.
		text_id = getIntent().getLongExtra("text_id", -1);
		findButtonById(R.id.kj_chat_inform_bt_sure).setOnClickListener(this);
		this.findImageButtonById(R.id.kj_chat_inform_ib_return).setOnClickListener(this);
		edittext = findEditTextById(R.id.kj_chat_inform_textedit_et);
		counttv = findTextViewById(R.id.kj_chat_inform_tv_textcount);
		
		edittext.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Refreshes the counter after every edit, so 12 typed characters show "12/50".
				counttv.setText(s.length()+"/50");				
			}});
		uiHandler = new UIHandler();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kj_chat_inform_ib_return:
			finish();
			animationForOld();
			break;
		case R.id.kj_chat_inform_bt_sure:
			// Input that is blank after trimming is replaced by the fixed prompt text. Otherwise
			// the untrimmed input is sent.
			if(edittext.getText().toString().trim().equals("")){
				informText = "你可以输入具体的举报理由";
			}else{
				informText = edittext.getText().toString();
			}
			FInterfaceManager.getInstance().RegistrationInterfaceTasks(
					FInterfaceEnumerate.ROOM_SESSION_REPORT_MOOD, informCall,
					new FParameter("mood_id", ""+text_id),new FParameter("content",informText));
			// The dialog is assigned after the request is registered, and every callback method
			// cancels it.
			alertDialog = getAlertDialog();
			break;

		default:
			break;
	}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes this form with the reverse animation instead of using the base
		// class's menu toggle.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			animationForOld();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Callbacks do not update the UI themselves. They post to uiHandler, which was created in
	 * onCreate on the main thread.
	 */
	FInterfaceCallBack informCall = new FInterfaceCallBack(){

		@Override
		public void RequestTimedOut(long time) {
			debug("request time out");
			alertDialog.cancel();
		}

		@Override
		public void RequestSuccessful(FDataPacket packet) {
			alertDialog.cancel();
			msg = uiHandler.obtainMessage();
			msg.what = 0x00;
			uiHandler.sendMessage(msg);
			debug("request successful");
		}

		@Override
		public void RequestError(FInterfaceDataError error) {
			alertDialog.cancel();
			// Only this exact server message is shown to the user. Any other error just closes the
			// dialog and is logged, leaving the form open.
			if(error.ErrorMessage.equals("你已经举报过这条聊天")){
				msg = uiHandler.obtainMessage();
				msg.what = 0x04;
				Bundle buddle = new Bundle();
				buddle.putString("err", error.ErrorMessage);
				msg.setData(buddle);
				uiHandler.sendMessage(msg);
			}
			debug("request error");
		}
		
	};
	
    /**
     * Code 0x00 means the report succeeded and 0x04 carries the error text under "err". Both show
     * a toast and finish with the reverse animation.
     */
    class UIHandler extends Handler{
    	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x00:
				toast("举报成功");
				finish();
				animationForOld();
				break;
			case 0x04:
				toast(""+msg.getData().get("err"));
				finish();
				animationForOld();
				break;

			default:
				break;
			}
		}
    }
}
