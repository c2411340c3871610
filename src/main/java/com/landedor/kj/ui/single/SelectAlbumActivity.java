/*
 * Shows the albums passed in the "albums" extra as a radio list and returns the chosen one to the
 * caller. A leading album with id -1 acts as a marker: it is removed and the create button stays
 * visible, otherwise that button is hidden. Creating an album opens CreateOrEditAlbumActivity; a
 * successful return triggers an ALBUM_LIST request. Its callback replaces `items` and posts code 0
 * to uiHandler, which rebuilds the radio group from the new list.
 */
package com.landedor.kj.ui.single;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.landedor.kj.model.Album;
import com.landedor.kj.ui.base.KJBaseActivity;
import com.landedor.logic.MainService;
import com.landedor.zipai.ui.R;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import java.util.ArrayList;

import org.json.JSONObject;

public class SelectAlbumActivity extends KJBaseActivity {
	
	
	
	private ArrayList<Album> items;
	/**
	 * Request code for album creation, matched in onActivityResult.
	 */
	private static final int RESULT_CREATE_ALBUM = 0x0;
	/**
	 * Built at the end of onCreate and used only for the reload after an album is created.
	 */
	private FInterfaceCallBack call;
	private RadioGroup rg;
	/**
	 * Obtained and cancelled at once in onCreate so it can be shown later during the reload.
	 */
	private AlertDialog ad;
	private UIHandler uiHandler;
	
	class UIHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Success: removes the old buttons and dividers first, otherwise the reloaded albums
			// would be added below the old ones.
			case 0:
				ad.cancel();
				rg.removeAllViews();
				setRadioGroup(items);
				break;
			// Sent for both timeout and error.
			case 1:
				ad.cancel();
				toast("加载失败");
				break;
			default:
				break;
			}
		}
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kj_album_select);
		ad = getAlertDialog();
		ad.cancel();
		uiHandler = new UIHandler();
		
		items = (ArrayList<Album>) getIntent().getSerializableExtra("albums");
		if(items != null) {
			for(Album a : items) {
				debug("album id:" + a.getId());
			}
		}
		
		// Ids [-1, 5, 7] leave [5, 7] with the create button shown, and ids [5, 7] stay as they
		// are with the button hidden.
		if(items.get(0).getId() != -1)
			findViewById(R.id.kj_album_select_bt_create).setVisibility(View.GONE);
		else
			items.remove(0);
		
		findViewById(R.id.kj_album_select_ib_return).setOnClickListener(this);
		findViewById(R.id.kj_album_select_bt_create).setOnClickListener(this);
		findViewById(R.id.kj_album_select_sure_bt).setOnClickListener(this);
		
		rg = (RadioGroup) findViewById(R.id.kj_album_select_rg);
		setRadioGroup(items);
		
		call = new FInterfaceCallBack(){

			@Override
			public void RequestTimedOut(long arg0) throws Exception {
				debug("request album time out");
				uiHandler.sendEmptyMessage(1);
			}

			@Override
			public void RequestSuccessful(FDataPacket pack) throws Exception {
				debug("request album success");
				JSONObject jo = new JSONObject(pack.getJsonData());
				String jsonStr = jo.getString("album");
				debug(jsonStr);
				// `items` is replaced before code 0 is sent, so the handler and later selections
				// use the new list.
				items = (ArrayList<Album>) JSON.parseArray(jsonStr, Album.class);
				
				uiHandler.sendEmptyMessage(0);
				
				isNull("jsonStr", jsonStr);
				
			}

			@Override
			public void RequestError(FInterfaceDataError arg0) throws Exception {
				debug("request album error");
				uiHandler.sendEmptyMessage(1);
			}};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kj_album_select_ib_return:
			finish();
			animationForOld();
			break;
		case R.id.kj_album_select_bt_create:
			Intent it = new Intent();
			it.putExtra("type", 0);
			it.setClass(this, CreateOrEditAlbumActivity.class);
			startActivityForResult(it, RESULT_CREATE_ALBUM);
			animationForNew();
			break;

		case R.id.kj_album_select_sure_bt:
			// Radio button ids are list indexes set in setRadioGroup, so the checked id indexes
			// `items` directly; -1 means nothing is checked.
			if (rg.getCheckedRadioButtonId() != -1) {
				Intent resultIntent = new Intent();
				Album album = items.get(rg.getCheckedRadioButtonId());
				isNull("album in select", album);
				// The caller gets both the serializable Album and its id as a Long under
				// "album_id".
				resultIntent.putExtra("album", album);
				Long id = items.get(rg.getCheckedRadioButtonId()).getId();
				resultIntent.putExtra("album_id", id);
				setResult(RESULT_OK, resultIntent);
				finish();
				animationForOld();
			} 
			else {
				toast("未选择任何数据");
			}
			
			
			break;
		default:
			break;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		debug("select on result");
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_CREATE_ALBUM:
				debug("back from create");
				// The dialog is shown before the request, and uiHandler cancels it on success or
				// failure.
				ad.show();
				FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.ALBUM_LIST, call, new FParameter("uid", Long.toString(MainService.user.getId())));
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * Adds one button per album, with id i, and places a divider between neighbours but not after
	 * the last. Three albums give button, divider, button, divider, button. The first button is
	 * checked, and an empty list adds nothing.
	 */
	private void setRadioGroup(ArrayList<Album> albums) {
		for(int i = 0; i < albums.size(); i++) {
			RadioButton rb = new RadioButton(this);
			// A new divider each pass, because a view can belong to only one parent.
			ImageView divider = new ImageView(this);
			divider.setBackgroundDrawable(getThemeDrawable(R.drawable.info_set_divider));
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			RadioGroup.LayoutParams lp2 = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(getResources().getDimensionPixelSize(R.dimen.rb_margin_left), 
					getResources().getDimensionPixelSize(R.dimen.rb_margin_top), 
					getResources().getDimensionPixelSize(R.dimen.rb_margin_right), 
					getResources().getDimensionPixelSize(R.dimen.rb_margin_bottom));	
			lp.gravity = Gravity.LEFT;
			rb.setText(albums.get(i).getName());
			rb.setTextColor(getThemeColor(R.color.kj_album_create_text_bg));
			rb.setId(i);
			rg.addView(rb, lp);
			if(i < albums.size() - 1)
			rg.addView(divider, lp2);
			
			if(albums.size() > 0)
				rg.check(0);
		}
		
		
	}
}
