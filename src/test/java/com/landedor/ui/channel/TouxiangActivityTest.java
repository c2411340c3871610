/*
 * Checks the avatar channel reached from the home screen's today tile. One test checks the extras
 * the tile passes, the first row against the store's post and its author, and the round trip into
 * the post's detail and back with the avatar list intact. The other test checks that the write
 * button sends a guest to the login screen. Both reach the screens through ImageScreens.open and
 * wait on the server's reply.
 */
package com.landedor.ui.channel;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.model.Touxiang;
import com.landedor.ui.itemfinal.TouxiangFinalActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static com.landedor.AppHost.home;
import static com.landedor.AppHost.show;
import static com.landedor.AppHost.until;
import static com.landedor.ui.channel.ImageScreens.open;
import static com.landedor.ui.channel.ImageScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The avatar channel, opened as the home screen's "今日" tile opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouxiangActivityTest {

	@Test
	public void todayTileListsTheServersAvatarPostsAndOpensOne() throws Exception {
		Activity home = home();
		final Activity list = open(home, home.findViewById(R.id.main_metro_rl_today));
		assertEquals(TouxiangActivity.class, list.getClass());
		Intent in = list.getIntent();
		assertEquals("dayhot", in.getStringExtra("method"));
		assertEquals("今日精选", in.getStringExtra("title"));
		assertEquals("touxiang", in.getStringExtra("type"));
		assertEquals("个性头像", in.getStringExtra("typeName"));
		// The content view only exists once a post row has been bound, so its presence marks the
		// server's reply.
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return list.findViewById(R.id.list_user_ll_content) != null;
			}
		});
		// the first row is the first avatar post of the server's list of the day
		final Touxiang first = (Touxiang) ImageScreens.list(list).getItemAtPosition(1);
		final JSONObject stored = AppHost.item(first.getId());
		assertEquals("touxiang", stored.getString("type"));
		// The author is looked up in the store by the post's uid, so the row's nickname is checked
		// against server data.
		JSONObject author = AppHost.server().store.user(stored.getLongValue("uid"));
		List<String> shown = show(list);
		assertTrue(shown.contains(author.getString("nickname")));
		assertTrue(shown.contains(stored.getString("label")));
		// its content opens the post's detail, which shows the post and keeps its images
		final Activity detail = open(list, list.findViewById(R.id.list_user_ll_content));
		assertEquals(TouxiangFinalActivity.class, detail.getClass());
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() throws Exception {
				return show(detail).toString().contains(stored.getString("title"));
			}
		});
		// After the detail has loaded, the list's model must still hold as many avatars as the
		// stored post's array.
		assertEquals(stored.getJSONArray("avatars").size(), first.getAvatars().size());
		// back on the list, the row draws again with its images
		detail.finish();
		// invalidateViews makes the rows bind again; settle gives queued work time before the
		// nickname is checked once more.
		ImageScreens.list(list).invalidateViews();
		settle();
		assertTrue(show(list).contains(author.getString("nickname")));
	}

	@Test
	public void writingAnAvatarPostAsksAGuestToLogIn() throws Exception {
		Activity home = home();
		Activity list = open(home, home.findViewById(R.id.main_metro_rl_today));
		// Settling first lets the list's opening requests finish before write is tapped; no one is
		// signed in, so the tap opens LoginActivity.
		settle();
		assertEquals(LoginActivity.class, open(list, list.findViewById(R.id.title_ib_write)).getClass());
	}
}
