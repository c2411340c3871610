/*
 * Checks UserInfoActivity three ways: the signed-in user's own profile opened from the channel's
 * user menu, another user's profile opened with a uid extra, and a profile's channel link to
 * UserShaituActivity. Each figure the screen shows is compared with the test server's Store,
 * either as a fixed seed value or as a count over its messages and items. AccountSteps.untilText
 * waits for the asynchronous profile load before each check, and a second load follows when the
 * message board returns its result.
 */
package com.landedor.ui.single;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.ui.useritem.UserShaituActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A profile: one's own from the channel's user menu, another's with follow, and a user's posts of one channel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoActivityTest {

	@Test
	public void ownProfileShowsTheServersCounts() throws Exception {
		UserInfoActivity profile = AccountSteps.fromPanel(0, UserInfoActivity.class);
		AccountSteps.untilText(profile, R.id.userinfo_tv_title, "小米粒 的主页");
		Store store = AppHost.server().store;
		assertEquals("关注 1", AppHost.text(profile, R.id.userinfo_tv_follow));
		assertEquals("粉丝 2", AppHost.text(profile, R.id.userinfo_tv_fans));
		// The message count is the number of store messages whose owner is user 1, the profile's
		// owner.
		int board = 0;
		for (JSONObject m : store.messages)
			if (m.getLongValue("owner") == 1)
				board++;
		assertEquals("留言 " + board, AppHost.text(profile, R.id.userinfo_tv_message));
		assertEquals("做最好的自己", AppHost.text(profile, R.id.userinfo_tv_xuanyan));
		// On one's own profile the more button is shown and the follow button is hidden.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.userinfo_ib_more).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.userinfo_bt_follow).getVisibility());
		// a refresh shows the avatar again in place of the old one
		final ViewGroup avatar = (ViewGroup) profile.findViewById(R.id.userinfo_ll_avatar);
		// The avatar view shown before the refresh is kept so the wait can see it replaced.
		final View shown = avatar.getChildAt(0);
		profile.findViewById(R.id.userinfo_ib_refresh).performClick();
		AppHost.until("the refreshed avatar", 10000, new AppHost.Check() {
			public boolean done() {
				// Done when the container holds a number of children other than one, or a
				// different child; afterwards exactly one must remain, so the old avatar was
				// replaced rather than joined.
				return avatar.getChildCount() != 1 || avatar.getChildAt(0) != shown;
			}
		});
		assertEquals(1, avatar.getChildCount());
	}

	@Test
	public void followAndUnfollowAnotherUser() throws Exception {
		AccountSteps.loggedIn("xiaomi@example.com", "123456");
		// as an avatar tap opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class);
		// The uid extra is a long, as an avatar tap passes it.
		intent.putExtra("uid", 3L);
		UserInfoActivity profile = (UserInfoActivity) AppHost.open(intent);
		AccountSteps.untilText(profile, R.id.userinfo_tv_title, "晴天 的主页");
		assertEquals("加关注", AppHost.text(profile, R.id.userinfo_bt_follow));
		Store store = AppHost.server().store;
		assertFalse(store.follows(1, 3));

		// Each tap flips the button text and the store's follows(1, 3) relation, which is checked
		// after the text changes.
		profile.findViewById(R.id.userinfo_bt_follow).performClick();
		AccountSteps.untilText(profile, R.id.userinfo_bt_follow, "取消关注");
		assertTrue(store.follows(1, 3));
		profile.findViewById(R.id.userinfo_bt_follow).performClick();
		AccountSteps.untilText(profile, R.id.userinfo_bt_follow, "加关注");
		assertFalse(store.follows(1, 3));
	}

	@Test
	public void messageBoardOfAnotherUserTakesAMessageAndLeadsToItsWriter() throws Exception {
		AccountSteps.loggedIn("xiaomi@example.com", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class);
		intent.putExtra("uid", 3L);
		UserInfoActivity profile = (UserInfoActivity) AppHost.open(intent);
		AccountSteps.untilText(profile, R.id.userinfo_tv_title, "晴天 的主页");

		profile.findViewById(R.id.userinfo_ll_message).performClick();
		Intent boardIntent = AppHost.started(MessageActivity.class);
		MessageActivity board = (MessageActivity) AppHost.open(boardIntent);
		AppHost.type(board, R.id.message_et_message, "来踩踩你的主页");
		board.findViewById(R.id.message_bt_send).performClick();
		AppHost.untilToast("留言已发布成功", 15000);
		JSONObject sent = MessageActivityTest.message(AppHost.server().store, "来踩踩你的主页");
		// The message is stored on user 3's board (owner), with writer uid 1.
		assertEquals(3, sent.getLongValue("owner"));
		assertEquals(1, sent.getLongValue("uid"));

		// the writer's avatar leads back to the profile, which then shows the writer
		ListView list = (ListView) board.findViewById(R.id.message_lv);
		// Idling the looper lays out the refreshed list so its first row can be tapped.
		ShadowLooper.idleMainLooper();
		list.getChildAt(0).findViewById(R.id.message_item_fl_avatar).performClick();
		// The avatar tap closes the board with a result; Robolectric does not deliver it, so it is
		// passed to the profile by hand, which reloads to show the writer, user 1.
		assertTrue(board.isFinishing());
		shadowOf(profile).receiveResult(boardIntent, shadowOf(board).getResultCode(), shadowOf(board).getResultIntent());
		AccountSteps.untilText(profile, R.id.userinfo_tv_title, "小米粒 的主页");
	}

	@Test
	public void aChannelOfTheProfileListsTheUsersPosts() throws Exception {
		UserInfoActivity profile = AccountSteps.fromPanel(0, UserInfoActivity.class);
		AccountSteps.untilText(profile, R.id.userinfo_tv_title, "小米粒 的主页");
		// Counts user 1's items of type zipai, the number the label must show.
		int zipai = 0;
		for (JSONObject item : AppHost.server().store.items)
			if (item.getLongValue("uid") == 1 && "zipai".equals(item.getString("type")))
				zipai++;
		assertTrue(zipai > 0);
		assertEquals("自拍（" + zipai + "）", AppHost.text(profile, R.id.userinfo_tv_zipai));

		profile.findViewById(R.id.userinfo_tv_zipai).performClick();
		UserShaituActivity posts = AppHost.next(UserShaituActivity.class);
		assertEquals("小米粒的自拍", AppHost.text(posts, R.id.favorite_tv_title));
		// The posts list is the first child of the favorite_ll_list container.
		final ListView list = (ListView) ((ViewGroup) posts.findViewById(R.id.favorite_ll_list)).getChildAt(0);
		AppHost.until("the user's posts", 15000, new AppHost.Check() {
			public boolean done() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		// show renders the posts screen once its list has rows.
		AppHost.show(posts);
	}
}
