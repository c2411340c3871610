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
		it.putExtra("uid", uid);
		it.putExtra("nickname", nickname);
		Activity home = AppHost.open(it);
		SpaceSteps.waitShows(home, nickname);
		return home;
	}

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
		if (!home.isShowMenu())
			home.toggle();
		home.findViewById(R.id.kj_user_home_mine_ib_relationship).performClick();
		SpaceSteps.waitShows(home, "粉丝[2]");
		assertFalse(SpaceSteps.contains(home.getWindow().getDecorView(), "留言["));
		assertTrue(SpaceSteps.clickRow((ListView) home.findViewById(R.id.kj_commonlist_lv_listview), "粉丝[2]"));
		Activity fans = AppHost.open(SpaceSteps.started(FansListActivity.class));
		SpaceSteps.waitShows(fans, "晴天");
		assertTrue(SpaceSteps.clickRow((ListView) fans.findViewById(R.id.kj_circle_user_list_ll_listview), "阿楠"));
		Intent user = SpaceSteps.started(UserHomeActivity.class);
		assertEquals(2L, user.getLongExtra("uid", -1));
		assertEquals("阿楠", user.getStringExtra("nickname"));
	}

	@Test
	public void followButtonUnfollowsAndFollowsAgain() throws Exception {
		SpaceSteps.signIn("xiaomi@example.com", "123456");
		Activity home = openUserHome(2, "阿楠");
		SpaceSteps.waitShows(home, "取消关注");
		home.findViewById(R.id.kj_user_home_btn_cancleguanzhu).performClick();
		SpaceSteps.waitShows(home, "关注");
		assertFalse(follows(1, 2));
		home.findViewById(R.id.kj_user_home_btn_cancleguanzhu).performClick();
		SpaceSteps.waitShows(home, "取消关注");
		assertTrue(follows(1, 2));
	}

	@Test
	public void visitHomeShowsAlbumsTheVisitorMaySee() throws Exception {
		SpaceSteps.signIn("qingtian@example.com", "123456");
		Activity home = openUserHome(2, "阿楠");
		home.findViewById(R.id.kj_user_home_ll_mypic).performClick();
		Activity visit = AppHost.open(SpaceSteps.started(KJVisitHomeActivity.class));
		SpaceSteps.waitShows(visit, "阿楠的相册");
		SpaceSteps.waitShows(visit, "默认相册");
		assertNull(AlbumJobsTest.albumCell(visit, "私密"));
	}

	@Test
	public void userHomeShowsLevelAndJoinedChats() throws Exception {
		SpaceSteps.signIn("qingtian@example.com", "123456");
		Activity home = openUserHome(2, "阿楠");
		SpaceSteps.waitShows(home, "今天天气真好，大家都在干嘛？");
		SpaceSteps.waitShows(home, "lv1");
		SpaceSteps.waitShows(home, "80%");
	}

	@Test
	public void visitHomeShowsChatsAndTasks() throws Exception {
		SpaceSteps.signIn("qingtian@example.com", "123456");
		Activity home = openUserHome(2, "阿楠");
		home.findViewById(R.id.kj_user_home_ll_chat).performClick();
		Activity chats = AppHost.open(SpaceSteps.started(KJVisitHomeActivity.class));
		SpaceSteps.waitShows(chats, "阿楠的聊天");
		SpaceSteps.waitShows(chats, "今天天气真好，大家都在干嘛？");
		home.findViewById(R.id.kj_user_home_ll_task).performClick();
		Activity tasks = AppHost.open(SpaceSteps.started(KJVisitHomeActivity.class));
		SpaceSteps.waitShows(tasks, "今日任务");
		SpaceSteps.waitShows(tasks, "[7]");
	}

	@Test
	public void visitHomeShowsCircles() throws Exception {
		SpaceSteps.signIn("qingtian@example.com", "123456");
		Activity home = openUserHome(1, "小米粒");
		home.findViewById(R.id.kj_user_home_ll_relationship).performClick();
		Activity visit = AppHost.open(SpaceSteps.started(KJVisitHomeActivity.class));
		SpaceSteps.waitShows(visit, "小米粒的关系圈");
		SpaceSteps.waitShows(visit, "粉丝[2]");
	}

	@Test
	public void visitHomeShowsProfile() throws Exception {
		SpaceSteps.signIn("qingtian@example.com", "123456");
		Activity home = openUserHome(2, "阿楠");
		home.findViewById(R.id.kj_user_home_ll_myinfo).performClick();
		Activity visit = AppHost.open(SpaceSteps.started(KJVisitHomeActivity.class));
		SpaceSteps.waitShows(visit, "阿楠的资料");
		SpaceSteps.waitShows(visit, "男");
		SpaceSteps.waitShows(visit, "简单就好");
	}
}
