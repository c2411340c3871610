/*
 * Opens single topics and checks their items and votes against the server. openFirstTopic starts
 * the topic list with a type and its name, waits for a topic name, clicks the first row and opens
 * the intent that click starts. awaitCount polls a counter view, and topic reads a topic's stored
 * record by id. Each vote test reads the stored count before clicking and then expects the screen
 * and the server to be one higher. A second vote from the same user changes neither.
 */
package com.landedor.ui.zhuanti;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.ui.write.WriteHost;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One topic: opened from the topic list as its row does; its items through the type's adapter; like and dislike counted by the server, once a user. */
@RunWith(RobolectricTestRunner.class)
public class ZhuantiActivityTest {

	/** The topic list of a tag page's "专题" tag (TagsActivity's extras); the first topic opened from it. */
	private static Activity openFirstTopic(String type, String typeName, String name) throws Exception {
		AppHost.home();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhuantiListActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("typeName", typeName);
		Activity list = AppHost.open(intent);
		WriteHost.awaitShows(list, name);
		// The first row's click starts the topic, with the row's name as its "title" extra.
		list.findViewById(R.id.zhuanti_list_item_ll_first).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(name, next.getStringExtra("title"));
		return AppHost.open(next);
	}

	private static void awaitCount(final Activity a, final int id, final int count) throws Exception {
		AppHost.until("the count " + count, 10000, new AppHost.Check() {
			public boolean done() {
				// Needs an exact match with the number's text, polled for up to 10000 ms.
				return AppHost.text(a, id).equals(String.valueOf(count));
			}
		});
	}

	private static ListView list(Activity topic) {
		return (ListView) ((ViewGroup) topic.findViewById(R.id.favorite_ll_list)).getChildAt(0);
	}

	private static JSONObject topic(long id) {
		return AppHost.server().store.find(AppHost.server().store.zhuanti, id);
	}

	@Test
	public void signatureTopicShowsItsTextsAndCountsLikes() throws Exception {
		Activity topic = openFirstTopic("qianming", "个性签名", "励志签名");
		WriteHost.awaitShows(topic, "你若安好，便是晴天。");
		assertTrue(WriteHost.shows(topic, "做最真实的自己"));
		// Read from the server before the click, so the test holds for whatever count the stored
		// topic starts with.
		int likes = topic(605).getIntValue("like_count");

		topic.findViewById(R.id.zhuanti_title_bt_like).performClick();
		awaitCount(topic, R.id.zhuanti_title_tv_like_count, likes + 1);
		assertEquals(likes + 1, topic(605).getIntValue("like_count"));
	}

	@Test
	public void signedInUserVotesOnce() throws Exception {
		Activity topic = openFirstTopic("qianming", "个性签名", "励志签名");
		WriteHost.awaitShows(topic, "你若安好，便是晴天。");
		// favouriting a signature asks for the sign-in first
		list(topic).setSelection(1);
		WriteHost.shows(topic, "");
		// Without a sign-in the favourite button starts the sign-in screen, and signIn completes
		// it with that intent.
		topic.findViewById(R.id.list_user_ll_favorite).performClick();
		AppHost.signIn(shadowOf(topic).getNextStartedActivity(), "anan@example.com", "123456");
		int likes = topic(605).getIntValue("like_count");

		topic.findViewById(R.id.zhuanti_title_bt_like).performClick();
		awaitCount(topic, R.id.zhuanti_title_tv_like_count, likes + 1);
		// A dislike after a like is the same user's second vote: a toast refuses it and neither
		// count moves.
		topic.findViewById(R.id.zhuanti_title_bt_dis_like).performClick();
		AppHost.untilToast("呀！已经投过票了", 10000);
		assertEquals(likes + 1, topic(605).getIntValue("like_count"));
		assertEquals(String.valueOf(topic(605).getIntValue("dislike_count")),
				AppHost.text(topic, R.id.zhuanti_title_tv_dis_like_count));
	}

	@Test
	public void photoTopicShowsItsPostsAndOpensOne() throws Exception {
		Activity topic = openFirstTopic("shaitu", "美图", "海边的夏天");
		WriteHost.awaitShows(topic, "海边日落");
		// The dislike counter is checked the same way as the likes.
		int dislikes = topic(601).getIntValue("dislike_count");
		topic.findViewById(R.id.zhuanti_title_bt_dis_like).performClick();
		awaitCount(topic, R.id.zhuanti_title_tv_dis_like_count, dislikes + 1);
		assertEquals(dislikes + 1, topic(601).getIntValue("dislike_count"));

		ListView list = list(topic);
		assertEquals(3 + 2, list.getAdapter().getCount());// the header, the topic's three posts, the footer
		assertTrue(WriteHost.shows(topic, "海边日落"));
		// Position 1 is the first post after the header, and its detail intent carries that post's
		// id.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent detail = shadowOf(topic).getNextStartedActivity();
		assertEquals("com.landedor.ui.itemfinal.ShaituFinalActivity", detail.getComponent().getClassName());
		assertEquals(105, detail.getLongExtra("id", -1));
	}
}
