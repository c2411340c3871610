/*
 * Registers from the login screen with three submits of the same form: a badly formed e-mail, one
 * the store already holds, then a new one. Each refusal must leave MainService.user null. Only the
 * accepted one fills it and closes both screens.
 */
package com.landedor.ui.single;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.logic.MainService;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Registering from the login screen: the input checks, the server's refusal, then a new account that is signed in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisteActivityTest {

	@Test
	public void registersANewAccountAndSignsItIn() throws Exception {
		MainActivity home = AppHost.home();
		home.findViewById(R.id.main_metro_rl_user).performClick();
		LoginActivity login = AppHost.next(LoginActivity.class);
		login.findViewById(R.id.login_bt_register).performClick();
		final RegisteActivity registe = AppHost.next(RegisteActivity.class);

		// The e-mail has no at-sign, so it fails the format check.
		AppHost.type(registe, R.id.register_et_email, "newbie.example.com");
		AppHost.type(registe, R.id.register_et_password, "abcdef");
		AppHost.type(registe, R.id.register_et_nickname, "新朋友");
		registe.findViewById(R.id.register_bt_submit).performClick();
		AppHost.untilToast("邮箱格式不对", 15000);
		AppHost.type(registe, R.id.register_et_email, "xiaomi@example.com");
		registe.findViewById(R.id.register_bt_submit).performClick();
		// This e-mail belongs to the seeded account, so the server refuses it.
		AppHost.untilToast("这个邮箱已经注册过了", 15000);
		assertNull(MainService.user);

		AppHost.type(registe, R.id.register_et_email, "newbie@example.com");
		registe.findViewById(R.id.register_bt_submit).performClick();
		AppHost.untilToast("恭喜您，注册成功。", 15000);
		// The new user's id in the store must match the id the app keeps in MainService.user.
		JSONObject stored = AppHost.server().store.userByEmail("newbie@example.com");
		assertEquals("新朋友", stored.getString("nickname"));
		assertEquals(stored.getLongValue("id"), MainService.user.getId());
		assertEquals("新朋友", MainService.user.getNickname());
		// the login screen under it closes with it
		assertTrue(registe.isFinishing());
		assertTrue(login.isFinishing());
	}
}
