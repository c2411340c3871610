/*
 * Runs the sign-up form: on submit it checks the email, password and nickname locally, then sends
 * a registration request. On success it logs in through the GeXing SSO manager to get a uid and
 * token, and loads the full user profile. Each network step is issued as a Task with a type
 * number, and its reply comes back through refresh under that number, which starts the next step.
 * The fields email, psw, nickName and verify carry values between these steps. myDialog stays up
 * from submit until a step fails or the profile arrives.
 */
package com.landedor.ui.single;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.landedor.logic.MainService;
import com.landedor.model.Task;
import com.landedor.model.User;
import com.landedor.ui.base.BaseActivity;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.sso.gexing.GeXingSSO_UserObject;

public class RegisteActivity extends BaseActivity {

	private EditText emailEt, pswEt, nicknameEt;

	/**
	 * Created on every submit tap; each branch that stops the flow must cancel it, since nothing
	 * else closes it.
	 */
	private AlertDialog myDialog;
	/**
	 * email, psw and nickName are captured on submit and read later by registe and by the SSO
	 * callback, so they must be set before either runs.
	 */
	private String email;
	private String psw;
	private String nickName;
	/**
	 * Token from the SSO login reply. It is kept here because case 5 replaces MainService.user
	 * with the fetched user and must copy the token back on.
	 */
	private String verify;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		emailEt = (EditText) findViewById(R.id.register_et_email);
		pswEt = (EditText) findViewById(R.id.register_et_password);
		nicknameEt = (EditText) findViewById(R.id.register_et_nickname);

		findImageButtonById(R.id.register_ib_return).setOnClickListener(this);
		findButtonById(R.id.register_bt_submit).setOnClickListener(this);
	}

	private void finishThis() {
		finish();
		overridePendingTransition(R.anim.translatexf100to0,
				R.anim.translatex0to100);
	}

	/**
	 * Builds the regForMobile form from the stored fields and sends it as task type 19, whose
	 * reply is handled in refresh case 19.
	 */
	private void registe() {
		RequestParams params = new RequestParams();
		params.put("action", "regForMobile");
		params.put("email", email);
		params.put("password", psw);
		params.put("nickname", nickName);
		new Task(actID, 19, params, UrlUtils.registe());
	}

	@Override
	public void refresh(Task task) {
		// Replies are keyed by the type they were sent with: 22 is the email check, 23 the
		// nickname check, 19 registration and 5 the user profile.
		switch (task.getTaskType()) {
		// nickname check result
		case 23:
			String nickNameResult = (String) task.getData();
			try {
				JSONObject nickNameJson = new JSONObject(nickNameResult);
				String nickNameCode = nickNameJson.getString("result");
				if (nickNameCode.equals("ok")) {
					// The nickname is free, so registration goes ahead with the stored fields.
					registe();

				} else if (nickNameCode.equals("error")) {
					myDialog.cancel();
					toast(nickNameJson.getString("message"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		// registration result
		case 19:

			String registeResult = (String) task.getData();
			try {
				JSONObject registeJson = new JSONObject(registeResult);
				String registeCode = registeJson.getString("result");
				// A result other than ok or error matches neither branch, so the dialog stays up.
				if (registeCode.equals("ok")) {
					// Registration succeeded, so this logs in with the same email and password to
					// obtain the uid and token.
					room_logo(this, email, psw);

				} else if (registeCode.equals("error")) {
					myDialog.cancel();
					toast(registeJson.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		// current user info
		case 5:
			myDialog.cancel();
			// Replaces the provisional user set in the SSO callback with the fetched one, so
			// verify has to be set again before storing.
			MainService.user = (User) task.getData();
			if (MainService.user != null) {
				MainService.user.setVerify(verify);
				MainService.storeUser();
			}
			// A null user or a blank nickname ends the flow here: the dialog is already cancelled,
			// but this screen stays open.
			if (MainService.user != null
					&& StringUtils.isNotBlank(MainService.user.getNickname())) {
				toast("恭喜您，注册成功。");

				// Finishes every tracked activity except the main one and this one, then this one,
				// leaving only the main screen behind.
				Set<Integer> keySet = activityManager.getActivityKeySet();
				for (Integer key : keySet) {
					if (MainService.mainActID != key
							&& key != RegisteActivity.this.actID) {
						activityManager.getActivity(key).finish();
					}
				}
				finish();
				animationForOld();
			}
			break;
		// email existence check result
		case 22:
			String emialResult = (String) task.getData();
			try {
				JSONObject jsonObject = new JSONObject(emialResult);
				String result = jsonObject.getString("result");
				if (result.equals("ok")) {
					// The email check passed, so the password is re-read and held to the same
					// range as on submit: length 5 is rejected, while 6 and 20 pass.
					psw = pswEt.getText().toString();
					if (StringUtils.isNotBlank(psw)) {
						if (psw.length() < 6) {

							myDialog.cancel();
							toast("密码需要大于6位");

						} else if (psw.length() > 20) {

							myDialog.cancel();
							toast("密码需要小于20位");

						} else {

							// The nickname is URL-encoded before the check, and this encoded value
							// is what registe later sends.
							nickName = URLEncoder.encode(nicknameEt.getText()
									.toString());
							new Task(actID, 23,
									UrlUtils.checkNickName(nickName));

						}
					} else {
						myDialog.cancel();
						toast("密码不能为空");
					}
				} else {
					myDialog.cancel();
					String message = jsonObject.getString("message");
					toast(message);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		}
	}

	private void input() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the email field's window token to close the keyboard for the whole form.
		imm.hideSoftInputFromWindow(emailEt.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_ib_return:
			finishThis();
			break;
		case R.id.register_bt_submit:
			input();
			// The dialog is created before validation, so every failed check below cancels it.
			myDialog = getAlertDialog();

			email = emailEt.getText().toString();
			if (StringUtils.isNotBlank(email)) {
				// Checks run in order: email not blank, email format, password not blank, password
				// length, nickname. The first failure shows a toast and stops.
				if (StringUtils.getEmail(email)) {

					psw = pswEt.getText().toString();
					if (StringUtils.isNotBlank(psw)) {
						if (psw.length() < 6) {

							myDialog.cancel();
							toast("密码需要大于6位");

						} else if (psw.length() > 20) {

							myDialog.cancel();
							toast("密码需要小于20位");

						} else {

							nickName = nicknameEt.getText().toString();
							if (StringUtils.isNotBlank(nickName)) {
								// All checks passed, so registration is sent directly without the
								// server-side email or nickname checks.
								registe();

							} else {
								toast("昵称不能为空");
								myDialog.cancel();
							}
						}
					} else {
						myDialog.cancel();
						toast("密码不能为空");
					}

				} else {
					toast("邮箱格式不对");
					myDialog.cancel();
				}

			} else {
				toast("邮箱不能为空");
				myDialog.cancel();
			}
		}

	}

	// SSO login with the new account, then load the current user's info
	public final void room_logo(Context context,String username,String password){
		// Credentials are trimmed only for the login; the untrimmed email and psw fields are what
		// get saved below.
		GeXingSSOManager.getInstance().sso_login(username.trim(), password.trim(), new GeXingSSOManager.Callback() {

			@Override
			public void RequestTimedOut() throws Exception {
			}

			@Override
			public void RequestSuccessful(String success,
					GeXingSSO_UserObject userObj) throws Exception {

				JSONObject jsonObject = new JSONObject(success);
				String result = jsonObject.getString("result");
				// On ok, saves the login to the "user" preferences, builds a provisional user
				// holding the uid and token, and requests its profile as task type 5.
				if ("ok".equals(result)) {
					User user = new User();
					String strUid = jsonObject.getString("uid");
					verify = jsonObject.getString("verify");
					getSharedPreferences("user", MODE_PRIVATE).edit().putString("username", email).commit();
					getSharedPreferences("user", MODE_PRIVATE).edit().putString("password", psw).commit();

					// A blank uid skips the profile request, so case 5 never runs and the dialog
					// stays open.
					if (StringUtils.isNotBlank(strUid)) {
						long uid = Long.parseLong(strUid);
						user.setId(Long.parseLong(strUid));
						user.setVerify(verify);
						MainService.user = user;
						new Task(actID, 5,
								UrlUtils.getUserInfo(uid));
					}
				}
			}

			@Override
			public void RequestError(String error) throws Exception {

			}
		});
	}

}
