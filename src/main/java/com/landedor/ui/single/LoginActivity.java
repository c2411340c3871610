/*
 * Signs a user in either with an email and password through the GeXing SSO manager or with QQ,
 * then loads the full user profile and leaves the screen. Both paths end in loginOver, which may
 * jump to a home screen depending on fromType and then starts a type-5 Task. refresh receives that
 * task, stores the user in MainService, binds the device id and sets RESULT_OK. Credentials are
 * saved in the private user preferences, so later launches prefill the email and, when fromType is
 * above 0, log in automatically. The password callbacks show toasts through toastHandler, and
 * alertDialog must exist before any callback cancels it.
 */
package com.landedor.ui.single;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.sso.gexing.GeXingSSO_UserObject;

/**
 * 登录模块
 * 
 */
public class LoginActivity extends BaseActivity {
	private EditText emailEt;
	private EditText pswEt;
	private SharedPreferences sp;
	private String name;
	private String psw;
	private ImageButton backIb;
	private String email;
	private AlertDialog alertDialog;
	// 记录是从哪个入口进来的
	private int fromType = 0;
	private TextView qqView;
	/**
	 * Verify token from the last successful login. It is set again on the user object that refresh
	 * receives for the type-5 task, because that object replaces the one built at login.
	 */
	private String verify;
	private Tencent mTencent;

	/**
	 * Handles only what 0, showing msg.obj as a toast; other codes are ignored.
	 */
	private Handler toastHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				toast((String) msg.obj);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// The user preferences hold the username and password from the last successful login,
		// written in refresh and in room_logo.
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		name = sp.getString("username", "");
		psw = sp.getString("password", "");
		emailEt = (EditText) findViewById(R.id.login_et_email);
		pswEt = (EditText) findViewById(R.id.login_et_password);
		qqView = (TextView) findViewById(R.id.qq_login);

		emailEt.setText(name);
		fromType = getIntent().getIntExtra("fromType", 0);
		backIb = (ImageButton) findViewById(R.id.login_ib_back);
		backIb.setVisibility(View.VISIBLE);
		backIb.setOnClickListener(this);
		findButtonById(R.id.login_bt_login).setOnClickListener(this);
		findButtonById(R.id.login_bt_register).setOnClickListener(this);
		qqView.setOnClickListener(this);
		// 从其他入口进入且已保存密码,则自动登录
		if (name != null && !"".equals(psw) && fromType > 0) {
			pswEt.setText(psw);
			login(name, psw);
		}
		//QQ登录
		Context context = getApplicationContext();
		// This instance serves the QQ button and also receives forwarded results in
		// onActivityResult.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context); 

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_ib_back:
			finishThis();
			break;
		case R.id.qq_login:
			// The requested scopes are passed as one comma-separated string.
			mTencent.login(this, "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends", new IUiListener(){

				@Override
				public void onCancel() {
				}

				@Override
				public void onComplete(JSONObject response) {
					try {
						// The response must hold openid and access_token. A missing key throws,
						// and the failure is reported through onError with code 1000.
						final String openid = response.getString("openid");
						String access_token = response.getString("access_token");
						alertDialog = getAlertDialog();
						// check_bind picks the path. register opens AddInfoActivity with the
						// openid. login reads id and verify from MainService.user and calls
						// loginOver.
						GeXingSSOManager.getInstance().check_bind(openid, access_token, new GeXingSSOManager.UnitedLoginCallBack() {
							
							@Override
							public void register() {
								goToInfo(openid);
							}
							
							@Override
							public void login() {
								long uid = MainService.user.getId();
								verify=MainService.user.getVerify();
								loginOver(uid);
							}
							
							@Override
							public void error(String error) {
								// Dismisses only while the dialog is showing and the activity is
								// not finishing. An empty error string shows no toast.
								if (alertDialog.isShowing()&&!isFinishing()) {
									alertDialog.dismiss();
								}
								if (!error.equals("")) {
									toast(error);
								}
								
							}
						});
					} catch (Exception e) {
						onError(new UiError(1000, "QQ联合登录失败,请稍后重试", "QQ联合登录失败,请稍后重试"));
					}
				}

				@Override
				public void onError(UiError error) {
					toast(error.errorMessage);
				}
				
			});
			
			break;
		case R.id.login_bt_login:
			email = emailEt.getText().toString();
			// Checks run in order and stop at the first failure: blank email, blank password, then
			// length. A 5-character password fails the first length check, 21 characters fails the
			// second, and 6 to 20 passes.
			if (!StringUtils.isNotBlank(email)) {
				toast("邮箱不能为空");
				break;
			}
			psw = pswEt.getText().toString();
			if (!StringUtils.isNotBlank(psw)) {
				toast("密码不能为空");
				break;
			}
			if (psw.length() < 6) {
				toast("密码需要大于6位");
				break;
			}
			if (psw.length() > 20) {
				toast("密码需要小于20位");
				break;
			}
			login(email, psw);

			break;
		case R.id.login_bt_register:
			Intent intent = new Intent(this, RegisteActivity.class);
			startActivity(intent);
			this.animationForNew();
			break;

		}
	}
	
	private void goToInfo(String openid){
		Intent mIntent = new Intent(this, AddInfoActivity.class);
		mIntent.putExtra("openid", openid);
		mIntent.putExtra("fromType", fromType);
		// Request code 0. When AddInfoActivity returns RESULT_OK, onActivityResult passes
		// RESULT_OK on and closes this screen.
		startActivityForResult(mIntent, 0);
	}

	private void login(String email, String psw) {
		// Creates the progress dialog that the SSO callbacks, refresh and loginOver later cancel.
		alertDialog = getAlertDialog();
		room_logo(LoginActivity.this, email.trim(), psw.trim());
	}

	@Override
	public void refresh(Task task) {
		switch (task.getTaskType()) {
		// Type 3 carries a raw JSON login reply: result "error" with a message, or "ok" with uid
		// and verify. On ok the credentials are saved and a type-5 profile Task starts.
		case 3:
			// 登录结果
			String request = (String) task.getData();
			try {
				JSONObject jsonObject = new JSONObject(request);
				String result = jsonObject.getString("result");
				if ("error".equals(result)) {
					alertDialog.cancel();
					String message = jsonObject.getString("message");
					toast(message);
				} else if ("ok".equals(result)) {
					User user = new User();
					String strUid = jsonObject.getString("uid");
					verify = jsonObject.getString("verify");

					// Each entry is committed in its own edit.
					sp.edit().putString("username", email).commit();
					sp.edit().putString("password", psw).commit();

					// With a blank uid the credentials are saved but no profile request is made.
					if (StringUtils.isNotBlank(strUid)) {
						long uid = Long.parseLong(strUid);
						user.setId(Long.parseLong(strUid));
						user.setVerify(verify);
						MainService.user = user;
						// 获取登陆用户其他信息
						new Task(actID, 5, UrlUtils.getUserInfo(uid));
					}
				}
			} catch (JSONException e) {
				alertDialog.cancel();
				exception(e);
			}
			break;
		case 5:
			// Replaces the user built at login with the fetched profile, so verify must be set
			// again before storeUser persists it.
			MainService.user = (User) task.getData();
			if (MainService.user != null) {
				MainService.user.setVerify(verify);
				MainService.storeUser();
			}
			// 直接登录不取消
			if (fromType == 0) {
				alertDialog.cancel();
			}
			// Only a profile with a non-blank nickname counts as finished; otherwise the screen
			// stays open.
			if (MainService.user != null && StringUtils.isNotBlank(MainService.user.getNickname())) {
				// 直接登录不提示成功
				if (fromType == 0) {
					toast("登录成功");
				}
				bindDevice();

				Intent it = getIntent();
				if(it != null){
					// When isfn is true, the flow goes to MainActivity with
					// FLAG_ACTIVITY_CLEAR_TOP instead of returning a result, and this path does
					// not call finishThis.
					if(it.getBooleanExtra("isfn", false)){
						Intent mainIntent = new Intent();
						mainIntent.setClass(this, MainActivity.class);
						mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
						startActivity(mainIntent);  
						animationForOld();
						break;
					}
					setResult(RESULT_OK);
					finishThis();
				}
			}
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void finishThis() {
		finish();
		animationForOld();
	}

	/**
	 * Password login through the SSO manager. Timeouts and errors post a fixed message and close
	 * the dialog. An error reply shows its message. An ok reply stores the credentials and
	 * continues with loginOver.
	 */
	public final void room_logo(final Context context, final String username, final String password) {
		GeXingSSOManager.getInstance().sso_login(username.trim(), password.trim(), new GeXingSSOManager.Callback() {

			@Override
			public void RequestTimedOut() throws Exception {
				Message msg = toastHandler.obtainMessage(0);
				msg.obj = "登陆超时";
				toastHandler.sendMessage(msg);
				alertDialog.cancel();
			}

			@Override
			public void RequestSuccessful(String success, GeXingSSO_UserObject userObj) throws Exception {

				JSONObject jsonObject = new JSONObject(success);
				String result = jsonObject.getString("result");
				if ("error".equals(result)) {
					String message = jsonObject.getString("message");
					debug(message);
					Message msg = toastHandler.obtainMessage(0);
					msg.obj = message;
					toastHandler.sendMessage(msg);
					alertDialog.cancel();
				} else if ("ok".equals(result)) {
					User user = new User();
					String strUid = jsonObject.getString("uid");
					verify = jsonObject.getString("verify");
					if (sp == null) {
						sp = getSharedPreferences("user", Context.MODE_PRIVATE);
					}
					sp.edit().putString("username", username).commit();
					// Stores the psw field rather than the password argument. Both come from the
					// same text; the argument is only trimmed.
					sp.edit().putString("password", psw).commit();

					if (StringUtils.isNotBlank(strUid)) {
						long uid = Long.parseLong(strUid);
						user.setId(Long.parseLong(strUid));
						user.setVerify(verify);
						MainService.user = user;
						loginOver(uid);

					}
				}

			}

			@Override
			public void RequestError(String error) throws Exception {
				Message msg = toastHandler.obtainMessage(0);
				msg.obj = "登陆错误";
				toastHandler.sendMessage(msg);
				alertDialog.cancel();
			}
		});
	}

	private void bindDevice() {
		FInterfaceCallBack bindTask = new FInterfaceCallBack() {
			@Override
			public void RequestTimedOut(long identification) throws Exception {
			}

			@Override
			public void RequestSuccessful(FDataPacket pack) throws Exception {
				DebugUtils.debug("bind success");
			}

			@Override
			public void RequestError(FInterfaceDataError error) throws Exception {
			}

		};

		// Binding is skipped when no device id is known, and the callback only logs success.
		if (MainService.deviceID != null) {
			FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.BIND_DEVICE, bindTask,
					new FParameter("device", MainService.deviceID));
		}
	}
	/**
	 * 登陆完成之后的跳转
	 * @param uid 用户id
	 */
	public void loginOver(long uid){
		// For fromType 1 or 2 the matching home screen opens and this activity finishes. The
		// profile Task below still starts for the same uid.
		if (fromType > 0) {
			alertDialog.cancel();
			if (fromType == 1) {
				Intent intent = new Intent(this, KJNewsCenterHomeActivity.class);
				startActivityForNew(intent);
				animationForNew();
				finish();
			} else if (fromType == 2) {
				Intent intent = new Intent(this, HomeActivity.class);
				startActivityForNew(intent);
				animationForNew();
				finish();
			}
		}
		new Task(actID, 5, UrlUtils.getUserInfo(uid));
	}
	
	//QQ登录
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK closes this screen with RESULT_OK. The call is still forwarded to the
		// Tencent instance afterward.
		switch (resultCode) {
		case RESULT_OK:
				setResult(RESULT_OK);
				finishThis();
			break;

		default:
			break;
		}
		mTencent.onActivityResult(requestCode, resultCode, data); 
	}



}
