/*
 * Drives the home screen's account entry through LoginActivity against the test server, checking
 * toasts, the static MainService.user and the server's store. Each test starts from AppHost or
 * AccountSteps, reads what the app holds in MainService, and cross-checks it with
 * AppHost.server().store, so the app's memory and the server must agree. The steps run in a set
 * order: a refused login must leave MainService.user null before an accepted one fills it.
 */
package com.landedor.ui.single;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.kj.ui.single.HomeActivity;
import com.landedor.logic.MainService;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's account entry: e-mail login (QQ login is not available here), and a restart that keeps the session. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActivityTest {

	@Test
	public void accountEntryLogsInByEmailThenOpensTheSpace() throws Exception {
		MainActivity home = AppHost.home();
		home.findViewById(R.id.main_metro_rl_user).performClick();
		Intent loginIntent = AppHost.started(LoginActivity.class);
		final LoginActivity login = (LoginActivity) AppHost.open(loginIntent);

		// A tap on the QQ button only raises a toast, and the screen stays on e-mail login.
		login.findViewById(R.id.qq_login).performClick();
		AppHost.untilToast("此版本不支持QQ登录", 15000);

		// A five-character password is refused with the length toast, before the wrong and then
		// the right six-character passwords are tried.
		AppHost.login(login, "xiaomi@example.com", "12345");
		AppHost.untilToast("密码需要大于6位", 15000);
		AppHost.type(login, R.id.login_et_password, "654321");
		login.findViewById(R.id.login_bt_login).performClick();
		AppHost.untilToast("邮箱或密码错误", 15000);
		// After the server refuses the wrong password, the screen stays open and no user is kept.
		assertFalse(login.isFinishing());
		assertNull(MainService.user);

		AppHost.type(login, R.id.login_et_password, "123456");
		login.findViewById(R.id.login_bt_login).performClick();
		AppHost.untilToast("登录成功", 15000);
		assertEquals("小米粒", MainService.user.getNickname());
		// the session the app keeps is the one the server signed in
		assertEquals(1L, AppHost.server().store.userByVerify(MainService.user.getVerify()).getLongValue("id"));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

		// Robolectric does not route activity results by itself, so the login's result code and
		// intent are handed to the home screen by hand, which then starts HomeActivity.
		shadowOf(home).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		AppHost.started(HomeActivity.class);
	}

	@Test
	public void lostSessionSignsInAgainWithTheStoredPassword() throws Exception {
		MainActivity home = AccountSteps.loggedIn("xiaomi@example.com", "123456");
		// the sign-in framework's session is gone while the app still holds the user
		GeXingSSOManager.getInstance().sso_exit_currentlogin();
		// While the app still holds a user, the entry opens the login screen with fromType 2;
		// opening it signs in again without any typing and moves on to HomeActivity.
		home.findViewById(R.id.main_metro_rl_user).performClick();
		Intent loginIntent = AppHost.started(LoginActivity.class);
		assertEquals(2, loginIntent.getIntExtra("fromType", 0));
		AppHost.open(loginIntent);
		AppHost.started(HomeActivity.class);
		assertEquals(1L, AppHost.server().store.userByVerify(GeXingSSOManager.getInstance().getCurrentUserObj().getUserVerify())
				.getLongValue("id"));
	}

	@Test
	public void restartKeepsTheSessionAndAsksForTheUnreadCount() throws Exception {
		AccountSteps.loggedIn("xiaomi@example.com", "123456");
		final String verify = MainService.user.getVerify();

		// a new process: a new service, no user in memory
		MainService.serviceState = false;
		MainActivity home = AppHost.home(true);
		// The check passes only once the user read back carries the same verify string as before
		// the restart, so a different session does not count.
		AppHost.until("the stored user is back", 15000, new AppHost.Check() {
			public boolean done() {
				return MainService.user != null && verify.equals(MainService.user.getVerify());
			}
		});
		assertEquals("小米粒", MainService.user.getNickname());
		home.findViewById(R.id.main_metro_rl_user).performClick();
		AppHost.started(HomeActivity.class);

		// the service's first poll comes 20 s after its start
		for (int i = 0; i < 300 && MainService.newsNumItem == null; i++) {
			// Each round idles the main looper so posted work runs; 300 rounds of 100 ms cap the
			// wait near 30 s, past the 20 s first poll.
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		// The expected count is the number of store notices whose uid is 1, the signed-in user.
		int notices = 0;
		for (JSONObject n : AppHost.server().store.notices)
			if (n.getLongValue("uid") == 1)
				notices++;
		assertEquals(notices, MainService.newsNumItem.getNotice());
	}
}
