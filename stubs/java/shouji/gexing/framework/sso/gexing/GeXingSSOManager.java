// Stand-in for the maker's sign-in framework: signs in against the stand-in server's /sso/ accounts and keeps them in SharedPreferences.
package shouji.gexing.framework.sso.gexing;

import gexing.ui.framework.download.FDataDownload;
import gexing.ui.framework.foundation.prioritylevel.FPriorityLevelEnum;
import gexing.ui.framework.foundation.task.FTask;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.threadpool.FThreadPoolManagement;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import android.app.AppGlobals;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class GeXingSSOManager {
	private static final String TAG = "GeXingSSOManager";
	private static GeXingSSOManager instance;

	public interface Callback {
		public void RequestSuccessful(String response, GeXingSSO_UserObject user) throws Exception;

		public void RequestTimedOut() throws Exception;

		public void RequestError(String message) throws Exception;
	}

	public interface UnitedLoginCallBack {
		public void register();

		public void login();

		public void error(String error);
	}

	private GeXingSSOManager() {
		setCookie(sp().getString("verify", ""));
	}

	public static synchronized GeXingSSOManager getInstance() {
		if (instance == null) {
			instance = new GeXingSSOManager();
		}
		return instance;
	}

	/** The signed-in account, or null when signed out. */
	public GeXingSSO_UserObject getCurrentUserObj() {
		String verify = sp().getString("verify", "");
		if ("".equals(verify)) {
			return null;
		}
		return new GeXingSSO_UserObject(sp().getString("uid", ""), verify);
	}

	/** Signs in with e-mail and password; an "error" reply also comes to RequestSuccessful. */
	public void sso_login(String username, String password, Callback cb) {
		post("login", userReply(cb, username, password, true), "email", username, "password", password);
	}

	/** Signs in again with the stored e-mail and password. */
	public void aoto_sso_login(Callback cb) {
		sso_login(sp().getString("email", ""), sp().getString("password", ""), cb);
	}

	public void do_regist(String email, String username, String password, String openid, Callback cb) {
		post("regist", userReply(cb, email, password, false), "email", email, "username", username, "password", password, "openid", openid);
	}

	public void do_bind(String email, String password, String openid, Callback cb) {
		post("bind", userReply(cb, email, password, false), "email", email, "password", password, "openid", openid);
	}

	/** Signs in the account bound to the QQ openid, or asks for one to be registered. */
	public void check_bind(String openid, String accessToken, final UnitedLoginCallBack cb) {
		post("check_bind", new Reply() {
			@Override
			void answer(String body, JSONObject json) {
				String result = json.optString("result");
				if ("bound".equals(result)) {
					save(null, null, json);
					cb.login();
				} else if ("unbound".equals(result)) {
					cb.register();
				} else {
					cb.error(json.optString("message"));
				}
			}

			@Override
			void failed(boolean timedOut, String message) {
				cb.error(message);
			}
		}, "openid", openid, "access_token", accessToken);
	}

	public void sso_exit_currentlogin() {
		sp().edit().clear().commit();
	}

	/** The accounts' storage, in the running application. */
	private SharedPreferences sp() {
		return AppGlobals.getInitialApplication().getSharedPreferences("gexing_sso", Context.MODE_PRIVATE);
	}

	private Reply userReply(final Callback cb, final String email, final String password, final boolean errorIsAnswer) {
		return new Reply() {
			@Override
			void answer(String body, JSONObject json) throws Exception {
				if ("ok".equals(json.optString("result"))) {
					cb.RequestSuccessful(body, save(email, password, json));
				} else if (errorIsAnswer) {
					cb.RequestSuccessful(body, null);
				} else {
					cb.RequestError(json.optString("message"));
				}
			}

			@Override
			void failed(boolean timedOut, String message) throws Exception {
				if (timedOut) {
					cb.RequestTimedOut();
				} else {
					cb.RequestError(message);
				}
			}
		};
	}

	private GeXingSSO_UserObject save(String email, String password, JSONObject json) {
		String uid = json.optString("uid");
		String verify = json.optString("verify");
		sp().edit().putString("email", email).putString("password", password).putString("uid", uid).putString("verify", verify).commit();
		setCookie(verify);
		return new GeXingSSO_UserObject(uid, verify);
	}

	/** Puts the verify token into the framework's cookies, so that its interface requests are signed in. */
	private void setCookie(String verify) {
		if ("".equals(verify)) {
			return;
		}
		BasicClientCookie cookie = new BasicClientCookie("verify", verify);
		cookie.setDomain(Uri.parse(server()).getHost());
		cookie.setPath("/");
		FDataDownload.cookieStore.addCookie(cookie);
	}

	private static String server() {
		return System.getProperty("app.server", "http://127.0.0.1:8765/");
	}

	/** Posts the key/value pairs to <app.server>sso/<path> and hands the reply to reply on the main thread. */
	private void post(String path, final Reply reply, String... keyValues) {
		final HttpPost post = new HttpPost(server() + "sso/" + path);
		RequestParams params = new RequestParams();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		post.setEntity(params.getEntity());
		FThreadPoolManagement.getInstance().RegistrationTask(new FTask() {
			@Override
			public void task() {
				String body = null;
				try {
					AsyncHttpClient client = FInterfaceManager.getInstance().client;
					HttpResponse response = client.getHttpClient().execute(post, client.getHttpContext());
					body = EntityUtils.toString(response.getEntity(), "UTF-8");
				} catch (Exception e) {
					Log.w(TAG, post.getURI() + " failed: " + e);
				}
				final String text = body;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						try {
							if (text == null) {
								reply.failed(true, "网络连接失败");
								return;
							}
							JSONObject json;
							try {
								json = new JSONObject(text);
							} catch (Exception e) {
								reply.failed(false, "服务器数据错误");
								return;
							}
							reply.answer(text, json);
						} catch (Exception e) {
							Log.e(TAG, "callback failed", e);
						}
					}
				});
			}
		}, null, FPriorityLevelEnum.Highest);
	}

	private abstract static class Reply {
		abstract void answer(String body, JSONObject json) throws Exception;

		abstract void failed(boolean timedOut, String message) throws Exception;
	}
}
