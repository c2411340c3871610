/*
 * Drives the avatar channel from the home screen to one avatar post against the test server, then
 * checks three actions on the first avatar of that post. First a flower from a guest raises the
 * avatar's stored count by one. Then a favourite sends the guest to the login and, once signed in,
 * is stored as a mark for that user. Last, the avatar's menu makes the avatar the user's own on
 * the server and in the client. Each step waits on a toast or a server record, because every reply
 * arrives asynchronously.
 */
package com.landedor.ui.itemfinal;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.logic.MainService;
import com.landedor.model.Avatar;
import com.landedor.model.Touxiang;
import com.landedor.ui.channel.ImageScreens;
import com.landedor.ui.single.LoginActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.landedor.AppHost.home;
import static com.landedor.AppHost.until;
import static com.landedor.ui.channel.ImageScreens.login;
import static com.landedor.ui.channel.ImageScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An avatar post, opened from the avatar channel: each avatar's flower and favourite, and an avatar taken as the user's own. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouxiangFinalTest {

	@Test
	public void avatarsTakeFlowersAndFavouritesAndOneBecomesTheUsersAvatar() throws Exception {
		Activity home = home();
		final Activity list = open(home, home.findViewById(R.id.main_metro_rl_today));
		// The channel list fills only after the server answers, so the test polls up to 10 s for a
		// content row before it reads the list or clicks.
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return list.findViewById(R.id.list_user_ll_content) != null;
			}
		});
		// The post is read at adapter position 1. The later check on its first avatar needs the
		// first content row that findViewById returns to open this same post.
		Touxiang post = (Touxiang) ImageScreens.list(list).getItemAtPosition(1);
		final Activity detail = open(list, list.findViewById(R.id.list_user_ll_content));
		final ListView rows = (ListView) detail.findViewById(R.id.touxiang_final_lv);
		// rows: header, title, then two avatars a row
		until("the server's reply", 10000, new AppHost.Check() {
			// getChildAt(2) returns null until the list has more than two children, so the child
			// count is tested before the flower view is looked up.
			public boolean done() {
				return rows != null && rows.getAdapter() != null && rows.getChildCount() > 2
						&& rows.getChildAt(2).findViewById(R.id.list_user_eff_ll_flower) != null;
			}
		});
		View row = rows.getChildAt(2);
		// The flower view's tag carries the left cell's Avatar. Matching its id with the post's
		// first avatar ties row 2 to the post that was opened.
		Avatar left = (Avatar) row.findViewById(R.id.list_user_eff_ll_flower).getTag();
		assertEquals(post.getAvatars().get(0).getId(), left.getId());
		// The same stored object is read again after the click, and the test expects its
		// flower_count to have risen by exactly one.
		JSONObject stored = AppHost.server().store.avatar(left.getId());
		int flowers = stored.getIntValue("flower_count");
		// This click is made as a guest. A flower needs no sign-in, unlike the favourite below.
		row.findViewById(R.id.list_user_eff_ll_flower).performClick();
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return "鲜花+1".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(flowers + 1, stored.getIntValue("flower_count"));
		// a guest's favourite asks for the login first
		Activity login = open(detail, row.findViewById(R.id.list_user_eff_ll_favorite));
		assertEquals(LoginActivity.class, login.getClass());
		login(login, "qingtian@example.com", "123456");
		// The signed-in user's id is taken from the client session. It is then used to look up
		// both the favourite mark and the user's stored avatar.
		final long me = MainService.user.getId();
		// The row is fetched from the list again after the login, rather than reusing the view
		// held in row.
		rows.getChildAt(2).findViewById(R.id.list_user_eff_ll_favorite).performClick();
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return "收藏成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNotNull(AppHost.server().store.mark(me, "favorite", left.getId()));
		// the avatar's menu: "设为站内我的头像" uploads it and sets it on the server
		final String before = AppHost.server().store.user(me).getString("avatar");
		rows.getChildAt(2).findViewById(R.id.tfili_ll_avatar1).performClick();
		// Item index 1 is the second entry of the avatar's menu, which this step picks to set the
		// avatar.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return "头像已修改成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		String now = AppHost.server().store.user(me).getString("avatar");
		assertTrue(now, !now.equals(before));
		// The client's avatar must end with the stored value, so the session gets the new avatar
		// too and not just the server.
		assertTrue(MainService.user.getAvatar().endsWith(now));
	}
}
