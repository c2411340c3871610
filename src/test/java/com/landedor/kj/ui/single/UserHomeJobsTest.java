/*
 * Covers the relation circles and other users' homes, reading the server's store to confirm follow
 * changes. openUserHome opens UserHomeActivity the way a member list does and waits for the
 * nickname, so the home has loaded before any tap. follows scans the server's follow records for
 * one pair of users. Each section of a visited home opens KJVisitHomeActivity, and the tests check
 * its title and one known item. The h2000dp qualifier gives a tall screen, so the lists lay out
 * more of their rows.
 */
package com.landedor.kj.ui.single;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.kj.ui.SpaceSteps;
import com.landedor.kj.ui.fragment.AlbumJobsTest;
import com.landedor.kj.ui.newscenter.FansListActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Relations and other users' homes: circles, a circle's members, a user's home with follow, the visited user's sections. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class UserHomeJobsTest {

	/** A user's home as a member list opens it: uid (long) and nickname. */
	private static Activity openUserHome(long uid, String nickname) throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class);
		// uid must be a long extra, as the fans test shows: FansListActivity starts the home with
		// a long uid and the nickname.
		it.putExtra("uid", uid);
		it.putExtra("nickname", nickname);
		Activity home = AppHost.open(it);
		// The nickname shown is the sign that the home has loaded.
		AppHost.untilShown(home, nickname, 10000);
		return home;
	}

	/**
	 * True when any follow record has uid as the follower and followId as the one followed. It
	 * returns at the first match, so duplicate records do not matter.
	 */
	private static boolean follows(long uid, long followId) {
		for (Object o : AppHost.server().store.follows)
			if (((JSONObject) o).getLongValue("uid") == uid && ((JSONObject) o).getLongValue("follow_id") == followId)
				return true;
		return false;
	}

	@Test
	public void fansCircleListsFansAndOpensTheirHome() throws Exception {
		SpaceSteps.signIn("xiaomi@example.com", "123456");
		HomeActivity home = (HomeActivity) AppHost.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		// toggle flips the menu, so it is called only when the menu is closed.
		if (!home.isShowMenu())
			home.toggle();
		home.findViewById(R.id.kj_user_home_mine_ib_relationship).performClick();
		// The relation page's rows carry their counts in brackets. The 留言 row must not be in this
		// list.
		AppHost.untilShown(home, "粉丝[2]", 10000);
		assertFalse(AppHost.contains(home.getWindow().getDecorView(), "留言["));
		// Tapping the fans row starts FansListActivity. Tapping one fan there starts
		// UserHomeActivity with uid 2 as a long, plus that fan's nickname.
		assertTrue(AppHost.clickRow((ListView) home.findViewById(R.id.kj_commonlist_lv_listview), "粉丝[2]"));
		Activity fans = AppHost.next(FansListActivity.class);
		AppHost.untilShown(fans, "晴天", 10000);
		assertTrue(AppHost.clickRow((ListView) fans.findViewById(R.id.kj_circle_user_list_ll_listview), "阿楠"));
		Intent user = AppHost.started(UserHomeActivity.class);
		assertEquals(2L, user.getLongExtra("uid", -1));
		assertEquals("阿楠", user.getStringExtra("nickname"));
	}

	@Test
	public void followButtonUnfollowsAndFollowsAgain() throws Exception {
		SpaceSteps.signIn("xiaomi@example.com", "123456");
		Activity home = openUserHome(2, "阿楠");
		// The home of a user who is already followed shows 取消关注. The same button switches, so the
		// first click removes the follow record and the second adds it back.
		AppHost.untilShown(home, "取消关注", 10000);
		home.findViewById(R.id.kj_user_home_btn_cancleguanzhu).performClick();
		AppHost.untilShown(home, "关注", 10000);
		assertFalse(follows(1, 2));
		home.findViewById(R.id.kj_user_home_btn_cancleguanzhu).performClick();
		AppHost.untilShown(home, "取消关注", 10000);
		assertTrue(follows(1, 2));
	}

	@Test
	public void visitHomeShowsAlbumsTheVisitorMaySee() throws Exception {
		SpaceSteps.signIn("qingtian@example.com", "123456");
		// This visitor is a different account from the owner of the albums.
		Activity home = openUserHome(2, "阿楠");
		home.findViewById(R.id.kj_user_home_ll_mypic).performClick();
		Activity visit = AppHost.next(KJVisitHomeActivity.class);
		AppHost.untilShown(visit, "阿楠的相册", 10000);
		AppHost.untilShown(visit, "默认相册", 10000);
		// albumCell returns null when no such album is shown, so the album named 私密 must not
		// appear to this visitor.
		assertNull(AlbumJobsTest.albumCell(visit, "私密"));
	}

	@Test
	public void userHomeShowsLevelAndJoinedChats() throws Exception {
		SpaceSteps.signIn("qingtian@example.com", "123456");
		Activity home = openUserHome(2, "阿楠");
		// The chat line, the level and the percentage all come from the visited user's records on
		// the server.
		AppHost.untilShown(home, "今天天气真好，大家都在干嘛？", 10000);
		AppHost.untilShown(home, "lv1", 10000);
		AppHost.untilShown(home, "80%", 10000);
	}

	@Test
	public void visitHomeShowsChatsAndTasks() throws Exception {
		SpaceSteps.signIn("qingtian@example.com", "123456");
		Activity home = openUserHome(2, "阿楠");
		home.findViewById(R.id.kj_user_home_ll_chat).performClick();
		Activity chats = AppHost.next(KJVisitHomeActivity.class);
		AppHost.untilShown(chats, "阿楠的聊天", 10000);
		AppHost.untilShown(chats, "今天天气真好，大家都在干嘛？", 10000);
		// Each section is clicked on the same home in turn, and each click starts its own
		// KJVisitHomeActivity, which AppHost.next returns.
		home.findViewById(R.id.kj_user_home_ll_task).performClick();
		Activity tasks = AppHost.next(KJVisitHomeActivity.class);
		AppHost.untilShown(tasks, "今日任务", 10000);
		// The task page shows a bracketed count, here [7].
		AppHost.untilShown(tasks, "[7]", 10000);
	}

	@Test
	public void visitHomeShowsCircles() throws Exception {
		SpaceSteps.signIn("qingtian@example.com", "123456");
		// This time the visited home is uid 1.
		Activity home = openUserHome(1, "小米粒");
		home.findViewById(R.id.kj_user_home_ll_relationship).performClick();
		Activity visit = AppHost.next(KJVisitHomeActivity.class);
		AppHost.untilShown(visit, "小米粒的关系圈", 10000);
		// The visited circles page shows the same fans count that the owner sees on their own
		// relation page.
		AppHost.untilShown(visit, "粉丝[2]", 10000);
	}

	@Test
	public void visitHomeShowsProfile() throws Exception {
		SpaceSteps.signIn("qingtian@example.com", "123456");
		Activity home = openUserHome(2, "阿楠");
		home.findViewById(R.id.kj_user_home_ll_myinfo).performClick();
		Activity visit = AppHost.next(KJVisitHomeActivity.class);
		AppHost.untilShown(visit, "阿楠的资料", 10000);
		AppHost.untilShown(visit, "男", 10000);
		AppHost.untilShown(visit, "简单就好", 10000);
	}
}
