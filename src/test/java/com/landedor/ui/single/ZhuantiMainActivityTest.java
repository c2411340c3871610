/*
 * Walks from a channel's title label to the topic categories and then to one category's topics.
 * Each hop is checked by the intent that was started, and that intent is then opened by hand with
 * AppHost.open. WriteHost.shows and awaitShows lay the screen out and search its visible texts, so
 * one wait covers both the server's reply and the layout.
 */
package com.landedor.ui.single;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.landedor.AppHost;
import com.landedor.ui.channel.ShaituActivity;
import com.landedor.ui.write.WriteHost;
import com.landedor.ui.zhuanti.ZhuantiListActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The topic categories: a channel's label page, its "专题" row, the categories, one category's topics from the server. */
@RunWith(RobolectricTestRunner.class)
public class ZhuantiMainActivityTest {

	@Test
	public void labelPageOpensCategoriesAndTheirTopics() throws Exception {
		Activity channel = AppHost.channel(ShaituActivity.class, "shaitu", "美图");
		channel.findViewById(R.id.title_tv_label).performClick();
		final Activity label = AppHost.openNext(0);
		assertEquals(LabelActivity.class, label.getClass());
		WriteHost.awaitShows(label, "唯美");
		((ListView) label.findViewById(R.id.label_lv)).getChildAt(1).findViewById(R.id.label_list_item_ll).performClick();
		// The tapped row is the second child of the label list; only the started intent is read
		// here, and AppHost.open brings up that screen.
		Intent next = shadowOf(label).getNextStartedActivity();
		assertEquals(ZhuantiMainActivity.class.getName(), next.getComponent().getClassName());
		Activity main = AppHost.open(next);
		assertTrue(WriteHost.shows(main, "美图专题"));
		assertTrue(WriteHost.shows(main, "网名专题"));

		main.findViewById(R.id.zhuanti_main_ll_meitu).performClick();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(ZhuantiListActivity.class.getName(), next.getComponent().getClassName());
		// The category tile passes the channel type as the "type" extra, and the topic list
		// filters on it: 雨天的心情, a topic outside this type, must stay hidden.
		assertEquals("shaitu", next.getStringExtra("type"));
		Activity topics = AppHost.open(next);
		WriteHost.awaitShows(topics, "海边的夏天");
		assertTrue(WriteHost.shows(topics, "城市之光"));
		assertFalse(WriteHost.shows(topics, "雨天的心情"));
	}
}
