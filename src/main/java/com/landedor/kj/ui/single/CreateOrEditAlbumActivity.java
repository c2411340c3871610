/*
 * Lets the user create a new album, or rename, change the visibility of, or delete an existing
 * one, depending on the integer "type" extra. A type of 0 starts a blank form. A type of 1 fills
 * the form from a serialized Album extra and shows the delete button. onClick turns the form into
 * a request registered with FInterfaceManager, shows the progress dialog first, and passes one of
 * the three callback objects built in onCreate. Every callback outcome calls toastMsg, which posts
 * to UIHandler, so the dialog is closed on success, error and timeout alike; success also returns
 * RESULT_OK and finishes.
 */
package com.landedor.kj.ui.single;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.landedor.kj.model.Album;
import com.landedor.kj.ui.base.KJBaseActivity;
import com.landedor.zipai.ui.R;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

public class CreateOrEditAlbumActivity extends KJBaseActivity {

	private TextView tv;
	private EditText et;
	/**
	 * Read once from the "type" extra with -1 as the default; with -1 neither form branch runs and
	 * the confirm button registers no request.
	 */
	private int type;  //0 创建 1 编辑
	private Album album;
	private RadioGroup rg;
	/**
	 * Server value for the chosen visibility, set from the checked radio button at submit time; if
	 * no button is checked it keeps whatever an earlier submit set.
	 */
	private String privacy = "";
	/**
	 * What-codes for UIHandler; in this class only toastMsg sends messages, and it always uses
	 * TOAST.
	 */
	private static final int SHOW_AD = 0;
	private static final int CANCEL_AD = 1;
	private static final int TOAST = 2;//吐司
	private AlertDialog ad;
	private UIHandler uiHandler;
	private FInterfaceCallBack createTask, deleteTask, editTask; 
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kj_album_create_or_edit);
		type = getIntent().getIntExtra("type", -1);
		uiHandler = new UIHandler();
		ad = super.getAlertDialog();
		// Starts hidden; it is shown only once a request is sent, and closed when the TOAST
		// message for that request's outcome arrives.
		ad.cancel();
		tv = findTextViewById(R.id.kj_album_create_tv_wordcount);
		et = findEditTextById(R.id.kj_album_create_textedit_et);
		rg = (RadioGroup)findViewById(R.id.kj_album_create_rg);
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only a counter: typing "abcd" shows 4/10, and nothing here stops a name longer
				// than 10.
				tv.setText(s.length() + "/10");
			}
		});
		
		if (type != -1) {
			if (type == 0) {  //创建
				this.findTextViewById(R.id.kj_album_create_tv_wordcount).setText("0/10");
				rg.check(R.id.kj_album_create_rb_all);
			} else if (type == 1) { //编辑
				// Edit mode depends on the "album" extra: its name fills the text field, its
				// privacy string picks the radio button, and its id goes into the edit and delete
				// requests.
				album = (Album)getIntent().getSerializableExtra("album");
				this.findTextViewById(R.id.kj_album_create_tv_title).setText("编辑相册");
				this.findEditTextById(R.id.kj_album_create_textedit_et).setText(album.getName());
				this.findButtonById(R.id.kj_album_create_bt_delete).setVisibility(View.VISIBLE);
				
				// Maps server privacy strings back to buttons, the reverse of the mapping in
				// onClick; any other string leaves the radio group as the layout set it.
				if ("all".equals(album.getPrivacy())) {
					rg.check(R.id.kj_album_create_rb_all);
				} else if ("fans".equals(album.getPrivacy())) {
					rg.check(R.id.kj_album_create_rb_fans);
				} else if ("none".equals(album.getPrivacy())) {
					rg.check(R.id.kj_album_create_rb_self);
				}
			}
		}
		this.findImageButtonById(R.id.kj_album_create_ib_return).setOnClickListener(this);
		this.findButtonById(R.id.kj_album_create_sure_bt).setOnClickListener(this);
		this.findButtonById(R.id.kj_album_create_bt_delete).setOnClickListener(this);
		// Each callback method only logs and posts text through toastMsg; on success it also
		// returns RESULT_OK to the starting activity and closes this screen.
		createTask = new FInterfaceCallBack() {
			
			@Override
			public void RequestTimedOut(long arg0) throws Exception {
				debug("create request time out");
				toastMsg("创建失败，请重试");
			}
			
			@Override
			public void RequestSuccessful(FDataPacket arg0) throws Exception {
				debug("create request success");
				try {
					toastMsg("创建成功");
					setResult(RESULT_OK);
					finish();
					animationForOld();
				} catch (Exception e) {
					Log.e("album", "album error", e);
				}
			}
			
			@Override
			public void RequestError(FInterfaceDataError error) throws Exception {
				debug("create request error");
				debug(error.getInterfaceDataError());
				toastMsg(error.getInterfaceDataError());
			}
		};
		
		editTask = new FInterfaceCallBack() {
			
			@Override
			public void RequestTimedOut(long arg0) throws Exception {
				debug("edit request time out");
				toastMsg("编辑失败，请重试");
			}
			
			@Override
			public void RequestSuccessful(FDataPacket arg0) throws Exception {
				debug("edit request success");
				toastMsg("编辑成功");
				setResult(RESULT_OK);
				finish();
				animationForOld();
			}
			
			@Override
			public void RequestError(FInterfaceDataError error) throws Exception {
				debug("edit request error");
				toastMsg(error.getInterfaceDataError());
			}
		};
		
		deleteTask = new FInterfaceCallBack() {
			
			@Override
			public void RequestTimedOut(long arg0) throws Exception {
				debug("delete request time out");
				toastMsg("删除失败，请重试");
			}
			
			@Override
			public void RequestSuccessful(FDataPacket arg0) throws Exception {
				debug("delete request success");
				toastMsg("删除成功");
				setResult(RESULT_OK);
				finish();
				animationForOld();
			}
			
			@Override
			public void RequestError(FInterfaceDataError error) throws Exception {
				debug("delete request error");
				debug(error.getInterfaceDataError());
				toastMsg(error.getInterfaceDataError());
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kj_album_create_ib_return:
			this.finish();
			animationForOld();
			break;
			
		case R.id.kj_album_create_bt_delete:
			AlertDialog.Builder  dialog = new AlertDialog.Builder(CreateOrEditAlbumActivity.this)
			.setTitle("确认删除").setMessage("确认要删除相册吗？")
			.setPositiveButton("是", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ad.show();
					FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.ALBUM_DELALBUM, deleteTask,   
							new FParameter("albumId", "" + album.getId()));
				}
			}).setNegativeButton("否", null);
			dialog.show();
			break;
		case R.id.kj_album_create_sure_bt:
			// Only an empty name is refused; a name made only of spaces has a length above zero
			// and is sent.
			if (et.getText().toString().length() == 0) {
				toast("相册名称不能为空");
				break;
			}
			switch (rg.getCheckedRadioButtonId()) {
			case R.id.kj_album_create_rb_all:
				privacy = "all";
				break;
			case R.id.kj_album_create_rb_fans:
				privacy = "fans";
				break;
			case R.id.kj_album_create_rb_self:
				privacy = "none";
				break;
			}
			// Shown before the request is registered, so the dialog is already up when any
			// callback posts the TOAST message that closes it.
			ad.show();
			if (type == 0) {  //创建
				FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.ALBUM_SAVEALBUM,  
						createTask, 	new FParameter("name", et.getText().toString()), new FParameter("allow_visit",privacy));
			} else if (type == 1) {
				// Edit sends the album id along with the same name and allow_visit fields that
				// create sends.
				FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.ALBUM_EDITALBUM,  
						editTask, 	new FParameter("albumId", Long.toString(album.getId())), new FParameter("name", et.getText().toString()), 
						new FParameter("allow_visit", privacy));
			}
			break;
			
		}
	}
	
	/**
	 * Routes the text through uiHandler instead of toasting directly, so the dialog and toast are
	 * handled on the thread that built the handler in onCreate, whichever thread runs the
	 * callback.
	 */
	private void toastMsg(String text) {
		Message msg = uiHandler.obtainMessage(TOAST);
		msg.obj = text;
		uiHandler.sendMessage(msg);
	}
	
	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_AD:
				ad.show();
				break;
			case CANCEL_AD:
				ad.cancel();
				break;
			// Each outcome message first cancels the progress dialog, then shows its text.
			case TOAST:
				ad.cancel();
				toast((String)msg.obj);
				break;
			}
		}
	}
	
	/**
	 * Opens HomeActivity on the album fragment: FLAG_ACTIVITY_CLEAR_TOP removes activities above
	 * an existing HomeActivity, and the type extra is read by its onCreate or onNewIntent.
	 */
	private void backToAlbum() {
		Intent it = new Intent();
		it.setClass(this, HomeActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("type", HomeActivity.FRAGMENT_TYPE_ALBUM);
		this.startActivity(it);
		animationForOld();
	}
}
