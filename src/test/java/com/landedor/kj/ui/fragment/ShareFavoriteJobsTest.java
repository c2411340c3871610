/*
 * Robolectric tests for the space's share and favourite lists. Each row names a kind with its
 * count in brackets, and the tests click rows by that label and check the extras of the activity
 * each row starts. The qualifier gives a 2000dp-tall screen, so the list lays out more rows at
 * once.
 */
package com.landedor.kj.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.landedor.AppHost;
import com.landedor.kj.ui.SpaceSteps;
import com.landedor.kj.ui.single.HomeActivity;
import com.landedor.kj.ui.single.KJVisitHomeActivity;
import com.landedor.kj.ui.single.UserHomeActivity;
import com.landedor.ui.favorite.RijiFavriteActivity;
import com.landedor.ui.useritem.UserRijiActivity;
import com.landedor.ui.useritem.UserTouxiangActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The space's share and favourite lists: counts per kind from the server, each kind opening its list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ShareFavoriteJobsTest {

	/** The side menu's button of the signed-in user's space, its list shown. */
	private static Activity openFromMenu(int button, String shown) throws Exception {
		SpaceSteps.signIn("xiaomi@example.com", "123456");
		HomeActivity home = (HomeActivity) AppHost.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		// toggle flips the menu, so it is called only while the menu is hidden.
		if (!home.isShowMenu())
			home.toggle();
		home.findViewById(button).performClick();
		AppHost.untilShown(home, shown, 10000);
		return home;
	}

	private static boolean clickKind(Activity a, String row) {
		// Returns whether a row showing this text was found and clicked; callers assert that it
		// was.
		return AppHost.clickRow((ListView) a.findViewById(R.id.kj_commonlist_lv_listview), row);
	}

	@Test
	public void ownSharesOpenTheKindsList() throws Exception {
		Activity home = openFromMenu(R.id.kj_user_home_mine_ib_share, "日记[2]");
		assertTrue(clickKind(home, "日记[2]"));
		Intent riji = AppHost.started(UserRijiActivity.class);
		// The signed-in fixture user has uid 1, which the list passes on with the kind riji.
		assertEquals(1L, riji.getLongExtra("uid", -1));
		assertEquals("riji", riji.getStringExtra("type"));
		// The album kind does not start an activity; home itself then shows the album list.
		assertTrue(clickKind(home, "相册[4]"));
		AppHost.untilShown(home, "默认相册", 10000);
	}

	@Test
	public void visitedUsersSharesAreTheirs() throws Exception {
		SpaceSteps.signIn("xiaomi@example.com", "123456");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class);
		// The visited user's uid and nickname are expected to reach the kind list the visit opens.
		it.putExtra("uid", 2L);
		it.putExtra("nickname", "阿楠");
		Activity user = AppHost.open(it);
		AppHost.untilShown(user, "阿楠", 10000);
		user.findViewById(R.id.kj_user_home_ll_share).performClick();
		Activity visit = AppHost.next(KJVisitHomeActivity.class);
		AppHost.untilShown(visit, "阿楠的分享", 10000);
		AppHost.untilShown(visit, "头像[2]", 10000);
		assertTrue(clickKind(visit, "头像[2]"));
		Intent touxiang = AppHost.started(UserTouxiangActivity.class);
		assertEquals(2L, touxiang.getLongExtra("uid", -1));
		assertEquals("阿楠", touxiang.getStringExtra("nickname"));
	}

	@Test
	public void favoritesOpenTheKindsList() throws Exception {
		Activity home = openFromMenu(R.id.kj_user_home_mine_ib_fav, "日记[1]");
		assertTrue(clickKind(home, "壁纸[0]"));
		// A kind with a count of zero shows a toast instead of opening a list.
		assertEquals("壁纸里啥都木有", ShadowToast.getTextOfLatestToast());
		assertTrue(clickKind(home, "日记[1]"));
		Intent riji = AppHost.started(RijiFavriteActivity.class);
		assertEquals("riji", riji.getStringExtra("type"));
	}
}
