/*
 * Drives one's own profile into the more screen through AccountSteps and AppHost, and checks two
 * effects in order. First the push switch turns the shown status from 已开启 to 已关闭 and writes
 * allow_push as "0" into the server store for user 1. Then the account row's confirm dialog signs
 * out, which is checked in memory through MainService.user, on the screens (the more screen and
 * the profile both finish) and by what MainService.restoreUser returns afterwards.
 */
package com.landedor.ui.single;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.landedor.AppHost;
import com.landedor.logic.MainService;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The settings screen of one's own profile: the push switch, saved on the server, and the logout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoMoreActivityTest {

	@Test
	public void pushSwitchAndLogout() throws Exception {
		UserInfoActivity profile = AccountSteps.fromPanel(0, UserInfoActivity.class);
		AccountSteps.untilText(profile, R.id.userinfo_tv_title, "小米粒 的主页");
		profile.findViewById(R.id.userinfo_ib_more).performClick();
		final UserInfoMoreActivity more = AppHost.next(UserInfoMoreActivity.class);
		assertEquals("已开启", AppHost.text(more, R.id.user_info_more_tv_notification_status));

		more.findViewById(R.id.user_info_more_bt_notification_switch).performClick();
		// The status is polled for, so the store check after it runs only once the screen has
		// shown the change.
		AccountSteps.untilText(more, R.id.user_info_more_tv_notification_status, "已关闭");
		assertEquals("0", AppHost.server().store.user(1).getString("allow_push"));

		more.findViewById(R.id.user_info_more_zhanghao).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.until("the screen closes", 15000, new AppHost.Check() {
			public boolean done() {
				return more.isFinishing();
			}
		});
		assertNull(MainService.user);
		assertTrue(profile.isFinishing());
		// Idling the main looper runs any work the logout posted before the restore check reads
		// the saved state.
		ShadowLooper.idleMainLooper();
		// the next run finds no one signed in
		assertNull(MainService.restoreUser());
	}
}
