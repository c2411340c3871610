/*
 * Edits a user's gender (type 7) or blood type (any other type) with radio buttons and saves the
 * change through the USER_UPDATE interface. onCreate preselects the button matching the "change"
 * extra. submit closes at once when nothing changed; otherwise it shows a dialog and sends the
 * request. On success the callback returns the new value; on timeout or error it posts message 2
 * so UIHandler shows the error and returns the old value. Every exit uses the "changeType" value
 * as the result code.
 */
package com.landedor.kj.ui.itemfinal;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.landedor.kj.ui.base.KJBaseActivity;
import com.landedor.logic.MainService;
import com.landedor.zipai.ui.R;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

public class KJUserMoreChangeFinalActivity extends KJBaseActivity
{
	public static final String OLD = "old";
	public static final String CHANGE = "change";
	public static final String IS_CHANGE = "isChange";
	public static final String CHANGE_TYPE = "changeType";

	/**
	 * Type codes for blood type and gender, as given in the "changeType" extra.
	 */
	private final int xuexing= 6;
	private final int gender = 7;

	private RadioGroup genderRg,boolRg;
	protected String changeText;
	protected String newChange;
	protected int type;
	private UIHandler uiHandler;
	private AlertDialog alertDialog;
	private LinearLayout llgender, llbool;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.kj_user_gender_bool);

		uiHandler = new UIHandler();

		changeText = getIntent().getStringExtra(CHANGE);
		type = getIntent().getIntExtra(CHANGE_TYPE, 0);

		llgender = (LinearLayout) findViewById(R.id.kj_user_change_ll_gender);
		llbool = (LinearLayout) findViewById(R.id.kj_user_change_ll_xuexing);
		// getCheckGender and getCheckBlood return child indexes, so each group's children must be
		// RadioButtons in that order.
		if (type == gender)
		{
			llgender.setVisibility(View.VISIBLE);
			llbool.setVisibility(View.GONE);
			genderRg = (RadioGroup) findViewById(R.id.kj_user_infoset_rg_gender);
			((RadioButton) genderRg.getChildAt(getCheckGender(changeText)))
					.setChecked(true);
		} 
		else
		{
			llgender.setVisibility(View.GONE);
			llbool.setVisibility(View.VISIBLE);
			boolRg = (RadioGroup) findViewById(R.id.kj_user_infoset_rg_xuexing);
			((RadioButton) boolRg.getChildAt(getCheckBlood(changeText)))
					.setChecked(true);
		}

		findButtonById(R.id.change_bt_cancel).setOnClickListener(this);
		findButtonById(R.id.change_bt_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
		case R.id.change_bt_cancel:
			intent = new Intent();
			intent.putExtra(CHANGE, changeText);
			intent.putExtra(IS_CHANGE, false);
			setResult(type, intent);
			finish();
			animationForOld();
			break;
		case R.id.change_bt_submit:
			submit();
			break;
		}
	}

	private void submit()
	{
		int id;
		// A type other than 6 or 7 matches no case, so submit does nothing.
		switch (type)
		{
		// Blood type is compared and sent as the selected button's text.
		case xuexing:
			id = boolRg.getCheckedRadioButtonId();
			newChange = ((RadioButton) (findViewById(id))).getText().toString();
			if (changeText.equals(newChange))
			{
				finish();
				animationForOld();
				break;
			} 
			else
			{
				// The dialog is stored so that the callback can cancel it when the request ends.
				alertDialog = getAlertDialog();
				FInterfaceManager.getInstance().RegistrationInterfaceTasks(
						FInterfaceEnumerate.USER_UPDATE, call, getFParameter());
			}
			break;
		// Gender is converted from the button id to its code before comparing.
		case gender:
			id = genderRg.getCheckedRadioButtonId();
			newChange = getGenderById(id);
			if (newChange.equals(changeText))
			{
				finish();
				animationForOld();
				break;
			} 
			else
			{
				alertDialog = getAlertDialog();
				FInterfaceManager.getInstance().RegistrationInterfaceTasks(
						FInterfaceEnumerate.USER_UPDATE, call, getFParameter());
			}
			break;
		}
	}
	
	/**
	 * Builds the logged-in user's id plus "gender" or "blood" set to newChange; returns null for
	 * any other type.
	 */
	private FParameter[] getFParameter()
	{
		FParameter[] fp = null;
		switch (type)
		{
		case gender:
			fp = new FParameter[]
			{
					new FParameter("uid", MainService.user.getId() + ""),
					new FParameter("gender", newChange) };
			break;
		case xuexing:
			fp = new FParameter[]
			{
					new FParameter("uid", MainService.user.getId() + ""),
					new FParameter("blood", newChange) };
			break;
		}
		return fp;
	}

	public String getGenderById(int id)
	{
		// Man maps to "1", woman to "0" and secret to "2"; an unknown id also yields "1".
		String s = "1";
		switch (id)
		{
		case R.id.kj_user_infoset_rb_man:
			s = "1";
			break;
		case R.id.kj_user_infoset_rb_weman:
			s = "0";
			break;
		case R.id.kj_user_infoset_rb_secret:
			s = "2";
			break;
		}
		return s;
	}

	public int getCheckBlood(String blood)
	{
		// A, B, AB and O map to indexes 0 to 3; anything else, including null, maps to 4.
		return ("A".equals(blood)) ? 0
				: ("B".equals(blood)) ? 1 : ("AB".equals(blood)) ? 2
						: ("O".equals(blood)) ? 3 : 4;
	}

	public int getCheckGender(String gender)
	{
		// Gender codes map to button indexes: "0" to 1, "1" to 0, anything else to 2.
		return ("0".equals(gender)) ? 1 : ("1".equals(gender)) ? 0 : 2;
	}

	FInterfaceCallBack call = new FInterfaceCallBack()
	{

		// Each callback cancels alertDialog, so it relies on submit having set it.
		@Override
		public void RequestTimedOut(long arg0)
		{
			debug("request time out");
			alertDialog.cancel();
			// Timeout and error both pass their text under "err" with what = 2.
			Message msg = uiHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("err", "请求超时");
			msg.what = 2;
			msg.setData(bundle);
			uiHandler.sendMessage(msg);
		}

		@Override
		public void RequestSuccessful(FDataPacket arg0)
		{
			alertDialog.cancel();
			Intent intent = new Intent();
			intent.putExtra(CHANGE, newChange);
			// On success the result carries newChange, with the change type as the result code.
			intent.putExtra(IS_CHANGE, false);
			setResult(type, intent);
			finish();
			animationForOld();
		}

		@Override
		public void RequestError(FInterfaceDataError arg0)
		{
			alertDialog.cancel();
			Message msg = uiHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("err", arg0.ErrorMessage);
			msg.what = 2;
			msg.setData(bundle);
			uiHandler.sendMessage(msg);

		}
	};

	class UIHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				// Code 2 shows the error, then returns the unchanged value with isChange false and
				// closes.
				case 2:
					toast(msg.getData().getString("err"));
					Intent intent = new Intent();
					intent.putExtra(CHANGE, changeText);
					intent.putExtra(IS_CHANGE, false);
					setResult(type, intent);
					finish();
					animationForOld();
					break;
			}
		}
	}
}
