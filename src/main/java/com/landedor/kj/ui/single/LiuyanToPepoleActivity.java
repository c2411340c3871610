/*
 * Lets the user write a message to the user whose id arrives in the "uid" intent extra, with an
 * emoji panel, a privacy checkbox and a send button. onCreate wires the views, a length-limiting
 * text watcher and the emoji grid, which inserts face names at the caret through insertFace.
 * Sending calls loadDate, which registers a LIUYAN_SEND request whose callback `call` posts result
 * codes to uiHandler. uiHandler then cancels the progress dialog, shows a toast and, on success,
 * closes the screen.
 */
package com.landedor.kj.ui.single;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landedor.kj.ui.base.KJBaseActivity;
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

public class LiuyanToPepoleActivity extends KJBaseActivity{
	
	/**
	 * Recipient id read once in onCreate and sent unchanged as the "to_uid" parameter.
	 */
	private String to_uid;
	private GridView gv;
	/**
	 * Either 0 or 1, copied from the privacy checkbox on each click and sent as a string such as
	 * "1".
	 */
	private int is_privacy = 0;
	/**
	 * Caret position and face name used only inside insertFace; both are overwritten on each emoji
	 * pick.
	 */
	private int index;
	private String faceText;
	/**
	 * Flipped only by the face button, and decides whether that button hides or shows the panel.
	 */
	private boolean isFace = false;
	private EditText etext;
	private ImageButton backIb,faceIb;
	private CheckBox private_cb;
	private TextView textcount_tv;
	private LinearLayout faceLl;
	private UIHandler uiHandler;
	/**
	 * Shared by all three callback methods, each of which replaces it with a freshly obtained
	 * message before sending.
	 */
	private Message msg;
	/**
	 * Assigned when a send starts; uiHandler cancels it for result codes 0, 2 and 3.
	 */
	private AlertDialog alertDialog;
	public void onCreate(Bundle savedInstanceState)	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kj_liuyan_create);
		to_uid = this.getIntent().getStringExtra("uid");
		etext = findEditTextById(R.id.kj_liuyan_create_textedit_et);
		backIb = findImageButtonById(R.id.kj_liuyan_create_ib_return);
		faceIb = findImageButtonById(R.id.kj_liuyan_create_ib_face);
		private_cb = findCheckBoxById(R.id.kj_liuyan_create_cb_private);
		textcount_tv = findTextViewById(R.id.kj_liuyan_create_tv_textcount);
		faceLl  = findLinearLayoutById(R.id.kj_liuyan_create_ll_face);
		backIb.setOnClickListener(this);
		faceIb.setOnClickListener(this);
		private_cb.setOnClickListener(this);
		
		findButtonById(R.id.kj_liuyan_create_bt_sure).setOnClickListener(this);;
		// Focusing the editor hides the emoji panel, and losing focus hides the keyboard and shows
		// the panel, so the two never cover the screen together.
		etext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					faceLl.setVisibility(View.GONE);
				} else{
					input(v);
					faceLl.setVisibility(View.VISIBLE);
				}
			}
		});
		// Limit measured with StringUtils.getTextCount rather than raw length; text over 120 is
		// cut and the caret is moved to the end. The setText call runs this watcher again.
		etext.addTextChangedListener(new TextWatcher() {
			private int maxCount = 120;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				float textCount = StringUtils.getTextCount(str);
				if (textCount > maxCount) {
					str = StringUtils.getSubStringIfCountOut(str, maxCount);
					etext.setText(str);
					etext.setSelection(str.length());
				}
				
				float current = StringUtils.getTextCount(str);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the raw character count against 200, for example "12/200", independent of
				// the 120-unit limit above.
				textcount_tv.setText(s.length() + "/" + 200);
			}
		});
		gv = (GridView) findViewById(R.id.kj_liuyan_create_gv_face);
		FaceAdapter faceadapter = new FaceAdapter(this, FaceUtils.getFaceResource());
		gv.setAdapter(faceadapter);
		// Each grid item's value is parsed as an int drawable id, and its position picks the face
		// name that insertFace writes.
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				insertFace(position, Integer.parseInt(parent.getItemAtPosition(position).toString()));
			}
		});
		uiHandler = new UIHandler();
		
	}
	

	/**
	 * Registers the send task; images is always sent as an empty JSON array, and the outcome
	 * arrives in `call`.
	 */
	private void loadDate(String content) {
		FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.LIUYAN_SEND, call, new FParameter("to_uid",to_uid),new FParameter("content",content),new FParameter("images","[]"),new FParameter("is_privacy",is_privacy + ""));
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kj_liuyan_create_ib_return:
			finish();
			animationForOld();
			break;
		case R.id.kj_liuyan_create_bt_sure:
			//对内容进行判断检查是否可以发送信息
			if(!etext.getText().toString().trim().equals("") )
			{
				// The dialog must exist before the request starts, because every handler case
				// except 1 cancels it.
				alertDialog = getAlertDialog();
				loadDate(etext.getText().toString());
			}
			else {
				toast("写点什么吧");
			}
			
		
			break;
		case R.id.kj_liuyan_create_ib_face:
			
			if(isFace)
				{
				faceLl.setVisibility(View.GONE);
				}
			else{
				input(v);
				faceLl.setVisibility(View.VISIBLE);
			}
			isFace = !isFace;
			break;
		case R.id.kj_liuyan_create_cb_private:
			if(private_cb.isChecked()){
				is_privacy = 1;
			}
			else{
				is_privacy = 0;
			}
			break;
			
		default:
			break;
		}
	}
	/**
	 * Created in onCreate, so it handles messages on the main thread; that lets the network
	 * callbacks change views through it.
	 */
	class UIHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				toast("留言成功");
				alertDialog.cancel();
				finish();
				animationForOld();
				break;

			case 1:
				toast("没有更多数据....");
				break;
			case 2:
				// Error text comes from the "err" string that RequestError puts into the message's
				// Bundle.
				alertDialog.cancel();
				toast(""+msg.getData().get("err"));
				break;
				
			case 3:
				alertDialog.cancel();
				toast("请求超时");
				break;
			default:
				break;
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press only closes a visible emoji panel, and a later press closes the
		// screen; the event is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(faceLl.getVisibility()== View.VISIBLE)
			{
				faceLl.setVisibility(View.GONE);
			}
			else{
				finish();
				animationForOld();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;

	}
	
	/**
	 * Without a caret inside the text the face name is appended; otherwise the text is rebuilt
	 * around it. For example, "abc" with the caret at 1 and face "[x]" becomes "a[x]bc". Each
	 * append fires the text watcher.
	 */
	protected void insertFace(int position, int drawResID) {
		faceText = (String) FaceUtils.getFaceNameResource().get(position);
		index = etext.getSelectionStart();

		Editable etb = etext.getText();
		int length = etb.length();
		if (index < length) {
			CharSequence cs = etb.subSequence(0, length);
			etext.setText(null);
			etext.append(cs.subSequence(0, index));
			etext.append(faceText);
			etext.append(cs.subSequence(index, length));
		} else {
			etext.append(faceText);
		}
	}
	private void input(View view) {
		// Hides the keyboard using the editor's window token, whatever view is passed in.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 

		imm.hideSoftInputFromWindow(etext.getWindowToken(), 0);
	}
		
	
	/**
	 * Success posts case 0, timeout case 3 and error case 2 to uiHandler.
	 */
	FInterfaceCallBack call = new FInterfaceCallBack() {
		
		@Override
		public void RequestTimedOut(long arg0) {
			debug("request time out");
			msg = uiHandler.obtainMessage();
			msg.what = 3;
			uiHandler.sendMessage(msg);
		}
		
		@Override
		public void RequestSuccessful(FDataPacket jason) {
			msg = uiHandler.obtainMessage();
			msg.what = 0;
			uiHandler.sendMessage(msg);
			debug("request successful");
		
			
		}
		
		@Override
		public void RequestError(FInterfaceDataError arg0) {
			debug("request error");
			msg = uiHandler.obtainMessage();
			msg.what = 2;
			// The toast text is fixed, and the details in arg0 are not passed on.
			Bundle data = new Bundle();
			data.putString("err", "留言失败");
			msg.setData(data);
			uiHandler.sendMessage(msg);
		}
	};
};
