/*
 * Steps for the space tests that sign in without the login screen. signIn calls the SSO manager
 * directly, waits for its callback and builds MainService.user from the reply's uid and verify.
 * newsCenter opens the news center on top of that, and publishMood goes through the launch screen
 * and hands its result back.
 */
package com.landedor.kj.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.landedor.AppHost;
import com.landedor.kj.ui.chat.ChatLaunchActivity;
import com.landedor.kj.ui.single.KJNewsCenterHomeActivity;
import com.landedor.logic.MainService;
import com.landedor.model.User;
import com.landedor.zipai.ui.R;

import org.robolectric.RuntimeEnvironment;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.sso.gexing.GeXingSSO_UserObject;

/** The space tests' own steps: a signed-in user, the news center. */
public class SpaceSteps {

	/** Starts the server and signs in as the login screen does (SSO, then MainService.user with id and verify). */
	public static void signIn(String email, String password) throws Exception {
		AppHost.server();
		AppHost.install();
		// The callback fills this array, possibly from another thread; null means no answer yet,
		// and an error or timeout leaves an empty string.
		final String[] reply = new String[1];
		GeXingSSOManager.getInstance().sso_login(email, password, new GeXingSSOManager.Callback() {
			public void RequestSuccessful(String response, GeXingSSO_UserObject user) {
				reply[0] = response;
			}

			public void RequestTimedOut() {
				reply[0] = "";
			}

			public void RequestError(String message) {
				reply[0] = "";
			}
		});
		// The result of the wait is not checked: an empty reply makes the parse below throw a
		// JSONException.
		AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return reply[0] != null;
			}
		});
		org.json.JSONObject json = new org.json.JSONObject(reply[0]);
		User user = new User();
		user.setId(Long.parseLong(json.getString("uid")));
		user.setVerify(json.getString("verify"));
		MainService.user = user;
	}

	/** The news center as the space tile opens it for a signed-in user; its first tab lists the recommended moods. */
	public static KJNewsCenterHomeActivity newsCenter() throws Exception {
		signIn("xiaomi@example.com", "123456");
		KJNewsCenterHomeActivity news = (KJNewsCenterHomeActivity) AppHost.open(
				new Intent(RuntimeEnvironment.getApplication(), KJNewsCenterHomeActivity.class));
		// The test waits for a known recommended mood from the server, so the first tab's list has
		// loaded.
		AppHost.untilShown(news, "推荐一首好听的歌吧", 10000);
		return news;
	}

	/** Publishes a mood of the text from the news center's launch button, and waits until the news center lists it. */
	public static void publishMood(Activity news, String text) throws Exception {
		news.findViewById(R.id.kj_chat_list_bt_launch).performClick();
		Intent started = AppHost.started(ChatLaunchActivity.class);
		Activity launch = AppHost.open(started);
		((EditText) launch.findViewById(R.id.kj_lauch_chat_textedit_et)).setText(text);
		launch.findViewById(R.id.kj_lauch_chat_bt_sure).performClick();
		// The news center gets the launch screen's result as Android would deliver it, and the
		// mood must then appear within 10 s.
		AppHost.returnResult(news, started, launch);
		AppHost.untilShown(news, text, 10000);
	}
}
