/*
 * Completes a QQ joint login, keyed by the openid passed in the intent. The user either binds an
 * existing account with email and password, or registers a new one that also needs a nickname;
 * both go through GeXingSSOManager. The radio group shows or hides the nickname row. onClick
 * validates the input, creates the shared alertDialog and then calls doBind or doRegist. On SSO
 * success, loginOver may navigate at once depending on fromType, and then creates a type-5 Task.
 * refresh handles that type by storing MainService.user, binding the device, and then either
 * returning to MainActivity or finishing with RESULT_OK.
 */
package com.landedor.ui.single;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.landedor.kj.ui.single.HomeActivity;
import com.landedor.kj.ui.single.KJNewsCenterHomeActivity;
import com.landedor.logic.MainService;
import com.landedor.model.Task;
import com.landedor.model.User;
import com.landedor.ui.base.BaseActivity;
import com.landedor.utils.DebugUtils;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.sso.gexing.GeXingSSO_UserObject;

public class AddInfoActivity extends BaseActivity {
	private TextView add_over;
	private EditText user_regist_mail;
	private EditText user_regist_password;
	private EditText user_regist_nickname;
	private LinearLayout nick_ll;
	private RadioGroup qq_change_user;
	AlertDialog alertDialog;
	/**
	 * The QQ openid from the intent. Both SSO calls send it to link the account, and onClick
	 * closes the screen if it is null or empty.
	 */
	private String openid;
	String email;
	String password;
	String username;
	/**
	 * Verify string taken from the SSO user object or from the type-3 JSON. It is kept so that
	 * refresh case 5 can put it back on the User it receives.
	 */
	String verify;
	SharedPreferences sp;
	/**
	 * Intent extra, default 0. With 0, refresh closes the dialog and shows the success toast. With
	 * 1 or 2, loginOver closes the dialog and opens KJNewsCenterHomeActivity or HomeActivity.
	 */
	int fromType;
	private TextView tishi1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.add_info);
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		fromType = getIntent().getIntExtra("fromType", 0);
		openid = getIntent().getStringExtra("openid");

		add_over = getViewById(R.id.add_over);
		add_over.setOnClickListener(this);
		user_regist_mail = this.getViewById(R.id.user_regist_mail);
		user_regist_password = this.getViewById(R.id.user_regist_password);
		user_regist_nickname = this.getViewById(R.id.user_regist_nickname);
		qq_change_user = getViewById(R.id.qq_change_user);
		nick_ll = getViewById(R.id.nick_ll);
		tishi1 = getViewById(R.id.tishi1);
		
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddInfoActivity.this.finish();
			}
		});
		
		qq_change_user.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.qq_old_user:
					showOrGone(false);
					break;
				case R.id.qq_new_user:
					showOrGone(true);
					break;
				default:
					break;
				}
			}
		});
		// Checking the new-user button fires the listener above, so the screen opens with the
		// nickname row and its hint visible.
		qq_change_user.check(R.id.qq_new_user);

	}

	/**
	 * The nickname field and its hint only matter for registration, so both are hidden together
	 * when binding is chosen.
	 */
	public void showOrGone(boolean isshow){
		nick_ll.setVisibility(isshow?View.VISIBLE:View.GONE);
		tishi1.setVisibility(isshow?View.VISIBLE:View.GONE);
	}
	
	/**
	 * On success it records verify, parses the user id and hands off to loginOver. Unlike doBind,
	 * it does not dismiss the dialog here; loginOver or refresh cancels it.
	 */
	public void doRegist(String email, String username, String Password) {
		GeXingSSOManager.getInstance().do_regist(email, username, Password, openid, new GeXingSSOManager.Callback() {
			@Override
			public void RequestSuccessful(String token, GeXingSSO_UserObject ui) throws Exception {
				verify = ui.getUserVerify();
				long uid = Long.valueOf(ui.getUserID());
				loginOver(uid);
			}

			@Override
			public void RequestTimedOut() throws Exception {
				// The timeout reuses the error path, so the dialog is dismissed and the message is
				// toasted in one place.
				RequestError("完善个人信息超时");
			}

			@Override
			public void RequestError(String errmsg) throws Exception {
				alertDialog.dismiss();
				toast(errmsg);
			}
		});
	}

	public void doBind(String email, String Password) {
		GeXingSSOManager.getInstance().do_bind(email, Password, openid, new GeXingSSOManager.Callback() {
			@Override
			public void RequestSuccessful(String token, final GeXingSSO_UserObject ui) throws Exception {
				alertDialog.dismiss();
				verify = ui.getUserVerify();
				long uid = Long.valueOf(ui.getUserID());
				loginOver(uid);
			}

			@Override
			public void RequestTimedOut() throws Exception {
				RequestError("绑定用户超时");
			}

			@Override
			public void RequestError(String errmsg) throws Exception {
				alertDialog.dismiss();
				toast(errmsg);
			}
		});
	}

	private void bindDevice(){
		FInterfaceCallBack bindTask = new FInterfaceCallBack() {
			@Override
			public void RequestTimedOut(long requestNumber) throws Exception {
			}
			@Override
			public void RequestSuccessful(FDataPacket FDataObj) throws Exception {
				DebugUtils.debug("bind success");
			}
			@Override
			public void RequestError(FInterfaceDataError error) throws Exception {
			}
		};

		// The bind request is only registered when a device id exists. Its callbacks only log
		// success and ignore timeouts and errors.
		if (MainService.deviceID != null)
			FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.BIND_DEVICE, bindTask,
					new FParameter("device", MainService.deviceID));
	}

	@Override
	public void onClick(View v) {

		// Email and nickname are trimmed, but the password is taken as typed, so spaces count
		// toward its length.
		String email = user_regist_mail.getText().toString().trim();
		String password = user_regist_password.getText().toString();
		String username = user_regist_nickname.getText().toString().trim();
		if (!this.checkEmail(email)) {
			toast("请输入有效的电子邮箱");
			focus(user_regist_mail);
		} else if (!this.checkPassword(password)) {
			toast("请输入6-12位密码");
			focus(user_regist_password);
		} else {
			// The openid is checked only after the fields pass validation. A missing id ends the
			// screen instead of letting the user retry.
			if (openid == null || openid.equals("")) {
				toast("QQ联合登录失败,请返回重新登录");
				this.finish();
				return;
			}
			int radiobuttonid = qq_change_user.getCheckedRadioButtonId();
			switch (radiobuttonid) {
			case R.id.qq_old_user://绑定账号
				alertDialog = getAlertDialog();
				doBind(email, password);
				break;
			case R.id.qq_new_user:
				if (!this.checkNickname(username)) {
					toast("请输入4-24位昵称");
					focus(user_regist_nickname);
				} else {
					alertDialog = getAlertDialog();
					doRegist(email, username, password);
				}
				break;
			default:
				break;
			}
		}
	}

	public boolean checkEmail(String strEmail) {
		if (strEmail.equals(""))
			return false;

		String regex = "^([a-zA-Z0-9]+[_|-|.]?)*[a-zA-Z0-9]+@([a-zA-Z0-9]+[_|-|.]?)*[a-zA-Z0-9]+.[a-zA-Z]{2,3}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(strEmail);

		return m.matches();
	}

	/**
	 * The bounds are inclusive: lengths 6 and 20 pass, while 5 and 21 fail.
	 */
	public boolean checkPassword(String str) {
		if (str.length() < 6 || str.length() > 20) {
			return false;
		}
		return true;
	}

	/**
	 * The bounds are inclusive and length counts UTF-16 units, so each Chinese character counts as
	 * one toward the 4-24 range.
	 */
	public boolean checkNickname(String str) {
		if (str.length() < 4 || str.length() > 24) {
			return false;
		}
		return true;
	}

	/**
	 * 转移焦点
	 */
	public void focus(EditText widget) {
		// Requests focus and places the caret after the last character, so the user lands at the
		// end of the rejected value.
		widget.requestFocus();
		CharSequence text = widget.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	@Override
	public void refresh(Task task) {
		switch (task.getTaskType()) {
		// Type 3 carries a JSON string. "error" cancels the dialog and toasts message. "ok" stores
		// credentials and, when uid is present, replaces MainService.user and creates a type-5
		// user-info Task.
		case 3:
			String data = (String) task.getData();
			try {
				JSONObject json = new JSONObject(data);
				String result = json.getString("result");
				if ("error".equals(result)) {
					alertDialog.cancel();
					String message = json.getString("message");
					toast(message);
				} else if ("ok".equals(result)) {
					User user = new User();
					String strUid = json.getString("uid");
					this.verify = json.getString("verify");

					sp.edit().putString("username", email).commit();
					sp.edit().putString("password", password).commit();
					
					if (StringUtils.isNotBlank(strUid)) {
						long uid = Long.parseLong(strUid);
						user.setId(Long.parseLong(strUid));
						user.setVerify(this.verify);
						MainService.user = user;
						new Task(actID, 5, UrlUtils.getUserInfo(uid));
					}

				}
			} catch (JSONException e) {
				// Malformed JSON also closes the dialog, so the user is not left blocked behind
				// it.
				alertDialog.cancel();
				exception(e);
			}
			break;
		case 5:
			// Type 5 replaces MainService.user with the fetched User. It puts the saved verify
			// back on it before storing, so later requests have both.
			MainService.user = (User) task.getData();
			if (MainService.user != null) {
				MainService.user.setVerify(this.verify);
				MainService.storeUser();
			}
			if (fromType == 0) {
				alertDialog.cancel();
			}
			// Without a user or a nickname, the screen simply stays open: no toast, no device bind
			// and no navigation.
			if (MainService.user == null || !StringUtils.isNotBlank(MainService.user.getNickname())) {
				return;
			}
			if (fromType == 0) {
				toast("登录成功");
			}
			bindDevice();
			
			Intent it = this.getIntent();

			if (it != null) {
				// Callers that pass isfn=true are sent to MainActivity. FLAG_ACTIVITY_CLEAR_TOP
				// brings an existing MainActivity forward and finishes the activities above it.
				// Other callers get RESULT_OK.
				if (it.getBooleanExtra("isfn", false)) {
					Intent intent = new Intent();
					intent.setClass(this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					this.startActivity(intent);
					this.animationForOld();
					break;
				} else {
					this.setResult(RESULT_OK);
					finishThis();
				}
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Unchecked cast inferred from the assignment target. If a view's type does not match the
	 * field, the result is a ClassCastException at the call site.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getViewById(int id) {
		return (T) this.findViewById(id);
	}

	/**
	 * With fromType 0, no navigation happens here. The type-5 Task is created in every case, so
	 * user info is requested even after this screen finishes for types 1 and 2.
	 */
	public void loginOver(long uid) {
		if (fromType > 0) {
			alertDialog.cancel();
			if (fromType == 1) {
				Intent intent = new Intent(this, KJNewsCenterHomeActivity.class);
				startActivityForNew(intent);
				animationForNew();
				this.finish();
			} else if (fromType == 2) {
				Intent intent = new Intent(this, HomeActivity.class);
				startActivityForNew(intent);
				animationForNew();
				this.finish();
			}
		}
		new Task(actID, 5, UrlUtils.getUserInfo(uid));
	}

	private void finishThis() {
		this.finish();
		animationForOld();
	}
}
