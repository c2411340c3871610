/*
 * Tests the label page in its two uses. Opened as a channel opens it, a label tap or a tag search
 * starts the matching list and closes the page. Opened by a favourite list for a result, the
 * chosen label is returned, and the list shows it as its title and reloads. shown waits for the
 * page's list and lays it out, because rows and tap read only laid-out children. listed polls
 * until the loaded item ids match.
 */
package com.landedor.ui.single;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.AppHost;
import com.landedor.ui.FavHost;
import com.landedor.ui.favorite.ShaituFavriteActivity;
import com.landedor.ui.favorite.TouxiangSingleFavriteActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The label page: opened by a channel it starts the labelled list; opened by a favourite list it
 * gives the chosen label back, and the list reloads with it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelActivityTest {

	/** The label page as a channel opens it (ChannelActivity.startLabelAct). */
	private static Activity openFromChannel(String type, String typeName) throws Exception {
		return shown(AppHost.open(FavHost.labelPage(type, typeName)));
	}

	/**
	 * Fails the test if the label list has no adapter within 10 s. The layout makes the rows exist
	 * as child views.
	 */
	private static Activity shown(final Activity labels) throws Exception {
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				ListView lv = (ListView) labels.findViewById(R.id.label_lv);
				return lv != null && lv.getAdapter() != null;
			}
		}));
		AppHost.layout(labels);
		return labels;
	}

	/**
	 * Collects the labels of the rows now laid out, in order. Children without a label view, such
	 * as the search header, are skipped.
	 */
	private static List<String> rows(Activity labels) {
		ListView lv = (ListView) labels.findViewById(R.id.label_lv);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView tv = (TextView) lv.getChildAt(i).findViewById(R.id.label_list_item_tv_label);
			if (tv != null)
				rows.add(tv.getText().toString());
		}
		return rows;
	}

	/**
	 * Clicks the inner layout of the first laid-out row whose label matches, not the list item
	 * itself. It throws if no such row exists.
	 */
	private static void tap(Activity labels, String label) {
		ListView lv = (ListView) labels.findViewById(R.id.label_lv);
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView tv = (TextView) lv.getChildAt(i).findViewById(R.id.label_list_item_tv_label);
			if (tv != null && tv.getText().toString().equals(label)) {
				lv.getChildAt(i).findViewById(R.id.label_list_item_ll).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	private static List<Long> listed(final Activity a, final List<Long> expected) throws Exception {
		// The result of the wait is ignored. The ids are read again and returned, so the caller's
		// assertEquals shows what the list really holds.
		AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() throws Exception {
				return FavHost.ids(FavHost.items(a)).equals(expected);
			}
		});
		return FavHost.ids(FavHost.items(a));
	}

	@Test
	public void avatarLabelsOfferSingleAvatarsTopicsAndEveryLabel() throws Exception {
		FavHost.start();
		Activity labels = openFromChannel("touxiang", "头像");
		// Besides the labels, the avatar page lists single avatars, topics and the sorted lists,
		// in this order.
		assertEquals(Arrays.asList("单张精选", "专题", "今日最新", "本周人气", "热门收藏", "情侣", "女生", "男生"), rows(labels));
		tap(labels, "单张精选");
		assertEquals(TouxiangSingleFavriteActivity.class.getName(), AppHost.nextStarted(0).getComponent().getClassName());
		// Starting the chosen list also closes the label page.
		assertTrue(labels.isFinishing());
	}

	@Test
	public void searchOpensTheListOfTheTypedTag() throws Exception {
		FavHost.start();
		Activity labels = openFromChannel("shaitu", "美图");
		ListView lv = (ListView) labels.findViewById(R.id.label_lv);
		((EditText) lv.getChildAt(0).findViewById(R.id.search_et_label)).setText("风景");
		lv.getChildAt(0).findViewById(R.id.search_bt_search).performClick();
		Intent next = AppHost.nextStarted(0);
		assertEquals(ShaituFavriteActivity.class.getName(), next.getComponent().getClassName());
		// The typed text opens the photo list with method "tag".
		assertEquals("tag", next.getStringExtra("method"));
		Activity list = AppHost.open(next);
		assertEquals(Arrays.asList(105L, 106L, 108L), listed(list, Arrays.asList(105L, 106L, 108L)));
	}

	@Test
	public void aFavouriteListsLabelPickerReloadsItWithTheChosenLabel() throws Exception {
		FavHost.start();
		Activity labels = openFromChannel("shaitu", "美图");
		tap(labels, "唯美");
		Activity list = AppHost.open(AppHost.nextStarted(0));
		assertEquals(Arrays.asList(105L, 107L, 108L), listed(list, Arrays.asList(105L, 107L, 108L)));

		// Drains every for-result start the list made while loading, so the next one read is the
		// label picker.
		while (shadowOf(list).getNextStartedActivityForResult() != null)
			;
		list.findViewById(R.id.favorite_ll_label).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(LabelActivity.class.getName(), picker.intent.getComponent().getClassName());
		// The picker is started with request code 2, and the result is delivered back with that
		// same intent.
		assertEquals(2, picker.requestCode);
		Activity again = shown(AppHost.open(picker.intent));
		tap(again, "动漫");
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		shadowOf(list).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(again).getResultIntent());

		// The returned label becomes the list's title.
		assertEquals("动漫", ((TextView) list.findViewById(R.id.favorite_tv_title)).getText().toString());
		assertEquals(Arrays.asList(106L, 107L), listed(list, Arrays.asList(106L, 107L)));
		// The reloaded list has items, so the no-item view stays hidden.
		assertEquals(View.GONE, list.findViewById(R.id.favorite_ll_noitem).getVisibility());
	}
}
