/*
 * Signs in as user 1 through FavHost, opens a profile screen by uid, and waits until the screen's
 * private user field is set before tapping any tile; FavHost.field reads that field. Each tile
 * opens a user-items screen, and FavHost.listed compares the post ids it lists, in order, against
 * the server store. The second test deletes a diary in its detail screen and passes that screen's
 * result back to the list by hand. It then checks both the list and the result the list returns on
 * back.
 */
package com.landedor.ui.useritem;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.ui.FavHost;
import com.landedor.ui.itemfinal.RijiFinalActivity;
import com.landedor.ui.single.UserInfoActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user's posts per channel, opened from the profile screen's tiles (UserInfoActivity), each
 * filled from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserItemsTest {

	/**
	 * Taps a profile tile and returns what FavHost.opened gives for the expected activity class.
	 */
	private static Activity openTile(Activity profile, int tile, Class<?> expected) throws Exception {
		profile.findViewById(tile).performClick();
		return FavHost.opened(expected);
	}

	@Test
	public void profileTilesOpenTheUsersAvatarsSignaturesNicknamesAndGroups() throws Exception {
		Store store = FavHost.start();
		FavHost.signIn(store, 1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class);
		intent.putExtra("uid", 2L);
		final Activity profile = AppHost.open(intent);
		// Waiting for the user field makes sure the profile's server reply has arrived before any
		// tile is tapped.
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() throws Exception {
				return FavHost.field(profile, "user") != null;
			}
		}));
		AppHost.show(profile);

		Activity touxiang = openTile(profile, R.id.userinfo_tv_touxiang, UserTouxiangActivity.class);
		// Ids come in the order the list shows them; user 2's avatar posts in the store are 117
		// and 120.
		assertEquals(Arrays.asList(117L, 120L), FavHost.listed(touxiang, 2));
		assertEquals("阿楠的个性头像", ((TextView) touxiang.findViewById(R.id.favorite_tv_title)).getText().toString());

		Activity qianming = openTile(profile, R.id.userinfo_tv_qianming, UserQianmingActivity.class);
		assertEquals(Arrays.asList(125L, 128L), FavHost.listed(qianming, 2));

		Activity wangming = openTile(profile, R.id.userinfo_tv_wangming, UserWangmingActivity.class);
		assertEquals(Arrays.asList(131L), FavHost.listed(wangming, 1));
		assertTrue(AppHost.show(wangming).contains("南城旧梦"));

		// three older group posts of the user make a second page, which the "more" row asks for
		List<Long> groups = new ArrayList<Long>(Arrays.asList(134L));
		// Each copy of post 134 gets a new id from store.nextId and a time lowered by i * 3600, so
		// for i = 1, 2, 3 the copies are ever older. The list groups therefore holds the expected
		// order: 134 first, then the three copies in the order they were made.
		for (int i = 1; i <= 3; i++) {
			JSONObject older = (JSONObject) store.item(134).clone();
			older.put("id", store.nextId());
			older.put("time", store.item(134).getLongValue("time") - i * 3600);
			store.items.add(older);
			groups.add(older.getLong("id"));
		}
		Activity group = openTile(profile, R.id.userinfo_tv_group, UserGroupActivity.class);
		// At first only one page shows, three of the four posts, so the fourth needs the more row.
		assertEquals(groups.subList(0, 3), FavHost.listed(group, 3));
		assertEquals("阿楠的QQ分组", ((TextView) group.findViewById(R.id.favorite_tv_title)).getText().toString());
		// scrolled to the end on a tall screen
		AppHost.layout(group, 2400);
		// After the tall layout the list has asked for its second page, so all four ids must now
		// be listed, newest first.
		assertEquals(groups, FavHost.listed(group, 4));

		// a flower from the list reaches the server and checks the row's flower
		final Store server = store;
		// The count is read before the tap, so the server's increment can be checked as exactly
		// one.
		final int flowers = store.item(134).getIntValue("flower_count");
		// A layout at the default size comes first, so the first row's flower view exists for
		// findViewById.
		AppHost.layout(group);
		group.findViewById(R.id.list_user_ll_flower).performClick();
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				// A non-null server.mark(1, "flower", 134) is taken as the server having recorded
				// user 1's flower on post 134.
				return server.mark(1, "flower", 134) != null;
			}
		}));
		assertEquals(flowers + 1, store.item(134).getIntValue("flower_count"));
		// findViewById returns the first row's box, the one for post 134. It is polled on its own,
		// since the row may update after the store does.
		final CheckBox flowerCb = (CheckBox) group.findViewById(R.id.list_user_cb_flower);
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return flowerCb.isChecked();
			}
		}));
	}

	@Test
	public void anOwnDiaryDeletedInItsDetailLeavesTheListAndTheCallerGetsTheCount() throws Exception {
		final Store store = FavHost.start();
		FavHost.signIn(store, 1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class);
		intent.putExtra("uid", 1L);
		final Activity profile = AppHost.open(intent);
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() throws Exception {
				return FavHost.field(profile, "user") != null;
			}
		}));
		final Activity riji = openTile(profile, R.id.userinfo_tv_riji, UserRijiActivity.class);
		assertEquals(Arrays.asList(121L, 124L), FavHost.listed(riji, 2));

		AppHost.layout(riji);
		ListView lv = AppHost.find(riji.getWindow().getDecorView(), ListView.class);
		// The child index is the row position minus the first visible position, so position 1 maps
		// to the right child even after a scroll; 121 is passed as the row id.
		lv.performItemClick(lv.getChildAt(1 - lv.getFirstVisiblePosition()), 1, 121);
		ShadowActivity.IntentForResult detail = shadowOf(riji).getNextStartedActivityForResult();
		// Other activities may have been started before the detail screen, so the loop skips
		// started intents until it reaches the one for RijiFinalActivity.
		while (!detail.intent.getComponent().getClassName().equals(RijiFinalActivity.class.getName()))
			detail = shadowOf(riji).getNextStartedActivityForResult();
		// The list starts the detail with request code 6; the same number comes back below as the
		// list's own result code on back.
		assertEquals(6, detail.requestCode);
		Activity fin = AppHost.open(detail.intent);
		fin.findViewById(R.id.title_final_bt_delete).performClick();
		// The delete asks for confirmation first, and the positive button sends it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Activity finalAct = fin;
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return finalAct.isFinishing();
			}
		}));
		assertEquals(null, store.item(121));
		// Robolectric does not hand a finished activity's result to its caller by itself, so
		// receiveResult passes the detail's result code and intent to the list.
		shadowOf(riji).receiveResult(detail.intent, shadowOf(fin).getResultCode(), shadowOf(fin).getResultIntent());
		assertEquals(Arrays.asList(124L), FavHost.ids(FavHost.items(riji)));

		// Back on the list sets result code 6, with delete_count 1 and type "riji", so the caller
		// learns how many posts were removed.
		riji.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(6, shadowOf(riji).getResultCode());
		assertEquals(1, shadowOf(riji).getResultIntent().getIntExtra("delete_count", 0));
		assertEquals("riji", shadowOf(riji).getResultIntent().getStringExtra("type"));
	}
}
