/*
 * Tests the screen that finishes a first QQ login, opened directly with an openid extra. One test
 * registers a new account for the openid: an email without '@' is refused with a toast and no
 * session, and a valid email registers the account. The other binds an existing account's email
 * and password to the openid. Both then check the server store and that the client session belongs
 * to that stored account.
 */
package com.landedor.ui.single;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.logic.MainService;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * After a first QQ login the login screen opens this one (QQ login itself is not available here):
 * a new account is registered for the QQ openid, or an existing one is bound to it, and signed in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddInfoActivityTest {

	/**
	 * Starts the home screen first, so the app is up, then opens the screen with the openid and
	 * fromType 0 as its extras.
	 */
	static AddInfoActivity open(String openid) throws Exception {
		AppHost.home();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddInfoActivity.class);
		intent.putExtra("openid", openid);
		intent.putExtra("fromType", 0);
		return (AddInfoActivity) AppHost.open(intent);
	}

	/**
	 * The screen finishes once the server has answered, so the test polls isFinishing for up to 15
	 * s.
	 */
	static void untilClosed(final Activity a) throws Exception {
		AppHost.until("the screen closes", 15000, new AppHost.Check() {
			public boolean done() {
				return a.isFinishing();
			}
		});
	}

	@Test
	public void registersANewAccountForTheOpenid() throws Exception {
		AddInfoActivity add = open("qq-openid-1");
		// The address lacks an '@', so the submit below must be refused before any account is
		// made.
		AppHost.type(add, R.id.user_regist_mail, "qq.user.example.com");
		AppHost.type(add, R.id.user_regist_password, "abcdef");
		AppHost.type(add, R.id.user_regist_nickname, "QQ新用户");
		add.findViewById(R.id.add_over).performClick();
		AppHost.untilToast("请输入有效的电子邮箱", 15000);
		// No user may be signed in after the refused attempt.
		assertNull(MainService.user);

		// Only the email is retyped; the password and nickname from the first attempt stay in
		// their fields.
		AppHost.type(add, R.id.user_regist_mail, "qq.user@example.com");
		add.findViewById(R.id.add_over).performClick();
		untilClosed(add);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		JSONObject stored = AppHost.server().store.userByEmail("qq.user@example.com");
		assertEquals("qq-openid-1", stored.getString("openid"));
		assertEquals("QQ新用户", MainService.user.getNickname());
		// the session is the new account's
		assertEquals(stored, AppHost.server().store.userByVerify(MainService.user.getVerify()));
	}

	@Test
	public void bindsAnExistingAccountToTheOpenid() throws Exception {
		AddInfoActivity add = open("qq-openid-2");
		((RadioGroup) add.findViewById(R.id.qq_change_user)).check(R.id.qq_old_user);
		AppHost.type(add, R.id.user_regist_mail, "anan@example.com");
		AppHost.type(add, R.id.user_regist_password, "123456");
		add.findViewById(R.id.add_over).performClick();
		untilClosed(add);
		// The account with id 2 in the test store is the one signed in with this email and
		// password.
		JSONObject anan = AppHost.server().store.user(2);
		assertEquals("qq-openid-2", anan.getString("openid"));
		assertEquals("阿楠", MainService.user.getNickname());
		assertEquals(anan, AppHost.server().store.userByVerify(MainService.user.getVerify()));
	}
}
