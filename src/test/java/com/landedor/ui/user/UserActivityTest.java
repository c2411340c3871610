/*
 * Opens two profiles by uid and follows their fan and follow counters into UserActivity, one list
 * screen whose title tells which list it shows. AccountSteps.untilText waits for each counter to
 * show the server's number before the tap, and AccountSteps.filled waits for the list rows.
 * Tapping row 0 must start UserInfoActivity with that row's uid, which is checked through the
 * started intent.
 */
package com.landedor.ui.user;

import android.content.Intent;
import android.widget.ListView;

import com.landedor.AppHost;
import com.landedor.ui.single.AccountSteps;
import com.landedor.ui.single.UserInfoActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The follow and fan lists of a user, as the profile opens them; a row opens that user's profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserActivityTest {

	@Test
	public void fansAndFollowsOfAProfileOpenTheirProfiles() throws Exception {
		// home() starts the app before the profile intent is opened directly.
		AppHost.home();
		// user 2's profile, as a visitor opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class);
		intent.putExtra("uid", 2L);
		UserInfoActivity profile = (UserInfoActivity) AppHost.open(intent);
		AccountSteps.untilText(profile, R.id.userinfo_tv_fans, "粉丝 1");

		profile.findViewById(R.id.userinfo_ll_fans).performClick();
		UserActivity fans = AppHost.next(UserActivity.class);
		assertEquals("粉丝", AppHost.text(fans, R.id.follow_tv_title));
		ListView list = AccountSteps.filled(fans, R.id.follow_lv);
		List<String> texts = AppHost.show(fans);
		assertTrue(texts.toString(), texts.contains("小米粒"));
		// 晴天 must be missing, so the list holds only user 2's fans and not every user.
		assertFalse(texts.contains("晴天"));
		AppHost.clickRow(list, 0);
		assertEquals(1L, AppHost.started(UserInfoActivity.class).getLongExtra("uid", 0));

		// the follows of user 1 (阿楠 only)
		intent.putExtra("uid", 1L);
		// The intent from above is reused with its uid replaced by 1, and opening it gives a
		// second profile screen for the other user.
		profile = (UserInfoActivity) AppHost.open(intent);
		AccountSteps.untilText(profile, R.id.userinfo_tv_follow, "关注 1");
		profile.findViewById(R.id.userinfo_tv_follow).performClick();
		UserActivity follows = AppHost.next(UserActivity.class);
		assertEquals("关注", AppHost.text(follows, R.id.follow_tv_title));
		list = AccountSteps.filled(follows, R.id.follow_lv);
		assertTrue(AppHost.show(follows).contains("阿楠"));
		AppHost.clickRow(list, 0);
		assertEquals(2L, AppHost.started(UserInfoActivity.class).getLongExtra("uid", 0));
	}
}
