/*
 * Exercises the single-avatar list against the in-process server that AppHost exposes. singles()
 * walks from the home screen through the avatar tag screen to "单张精选", and waitForRows() polls
 * until a rendered row carries a flower button. Each test reads the Avatar bound as a button's
 * view tag, taps the button, and uses until() to wait for the resulting toast before checking the
 * server's store directly. The favourite test must log in before the star works. It then reuses
 * waitForRows() on the user's favourites screen, which renders the same row layout.
 */
package com.landedor.ui.favorite;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.logic.MainService;
import com.landedor.model.Avatar;
import com.landedor.ui.channel.ImageScreens;
import com.landedor.ui.itemfinal.TouxiangFinalActivity;
import com.landedor.ui.single.FavoriteActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static com.landedor.AppHost.find;
import static com.landedor.AppHost.home;
import static com.landedor.AppHost.until;
import static com.landedor.ui.channel.ImageScreens.login;
import static com.landedor.ui.channel.ImageScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The single avatars ("单张精选" from the avatar tags, and the user's favoured ones): the server's avatars, flower, favourite and its cancel, the way to the post. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouxiangSingleFavriteActivityTest {

	/**
	 * Every hop waits for a server reply first: the tag screen only gains its "单张精选" entry once
	 * the tags arrive, and opening it earlier would hand open() a missing view.
	 */
	static Activity singles() throws Exception {
		Activity home = home();
		final Activity tags = open(home, home.findViewById(R.id.main_metro_rl_touxiang));
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return find(tags, "单张精选") != null;
			}
		});
		final Activity singles = open(tags, find(tags, "单张精选"));
		waitForRows(singles);
		return singles;
	}

	/**
	 * Waits for at least two children where the second has a flower button. The tests then read
	 * their first avatar row from child index 1.
	 */
	static void waitForRows(final Activity singles) throws Exception {
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				ListView lv = ImageScreens.list(singles);
				return lv.getChildCount() > 1 && lv.getChildAt(1).findViewById(R.id.tsilii_ll_flower) != null;
			}
		});
	}

	@Test
	public void singlePicksShowTheNewestAvatarsTakeAFlowerAndOpenTheirPost() throws Exception {
		Activity singles = singles();
		assertTrue(AppHost.show(singles).contains("单张精选"));
		// the server's avatars, newest first
		List<JSONObject> avatars = new ArrayList<JSONObject>();
		// Gathers the avatars of every "touxiang" post in the store into one list; avatars of
		// other post types are ignored.
		for (JSONObject post : AppHost.server().store.items)
			if (post.getString("type").equals("touxiang"))
				for (int i = 0; i < post.getJSONArray("avatars").size(); i++)
					avatars.add(post.getJSONArray("avatars").getJSONObject(i));
		// Sorts descending by time by comparing b's time to a's, so times 100 and 200 put 200
		// first; the list's left avatar must match index 0.
		Collections.sort(avatars, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.valueOf(b.getLongValue("time")).compareTo(a.getLongValue("time"));
			}
		});
		View row = ImageScreens.list(singles).getChildAt(1);
		// The flower button carries its avatar as the view tag, so the row's left avatar is read
		// without parsing text.
		Avatar left = (Avatar) row.findViewById(R.id.tsilii_ll_flower).getTag();
		assertEquals(avatars.get(0).getLongValue("id"), left.getId());
		// The count is taken before the click and read again afterwards from the same avatar
		// object gathered from the store, so a count of 5 must become 6.
		int flowers = avatars.get(0).getIntValue("flower_count");
		row.findViewById(R.id.tsilii_ll_flower).performClick();
		// The flower request runs asynchronously; the toast marks its reply, and only after it
		// does the store's count change.
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return "鲜花+1".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(flowers + 1, avatars.get(0).getIntValue("flower_count"));
		// the picture opens an avatar post (the one of the avatar tagged on the picture)
		View picture = AppHost.find(row.findViewById(R.id.tsilii_ll_image), android.widget.ImageView.class);
		Activity post = open(singles, picture);
		assertEquals(TouxiangFinalActivity.class, post.getClass());
		// The picture's avatar names its post through getParent_id(), which must arrive as the
		// "id" extra; the -1 default makes a missing extra fail the comparison.
		assertEquals(((Avatar) picture.getTag()).getParent_id(), post.getIntent().getLongExtra("id", -1));
		assertEquals("touxiang", AppHost.item(post.getIntent().getLongExtra("id", -1)).getString("type"));
	}

	/** The first page holds three avatars: the third shows in a row of its own, above the "more" row. */
	@Test
	public void anOddPageShowsItsLastAvatar() throws Exception {
		ListView lv = ImageScreens.list(singles());
		// Builds the row through the adapter at position 2 instead of taking an on-screen child,
		// so the row is produced even when it is not laid out.
		View flower = lv.getAdapter().getView(2, null, lv).findViewById(R.id.tsilii_ll_flower);
		assertNotNull(flower);
		// The row at position 2 must carry the avatar the adapter returns for item 3, so item
		// indices run one ahead of row positions here.
		assertEquals(((Avatar) lv.getAdapter().getItem(3)).getId(), ((Avatar) flower.getTag()).getId());
	}

	@Test
	public void aFavouredAvatarIsListedWithTheUsersFavouritesAndTakenBack() throws Exception {
		Activity singles = singles();
		View row = ImageScreens.list(singles).getChildAt(1);
		final Avatar left = (Avatar) row.findViewById(R.id.tsilii_ll_star).getTag();
		// a guest logs in first
		Activity login = open(singles, row.findViewById(R.id.tsilii_ll_star));
		assertEquals(LoginActivity.class, login.getClass());
		login(login, "anan@example.com", "123456");
		// The logged-in user's id, read from MainService.user after login, keys the store's
		// favourite marks below.
		final long me = MainService.user.getId();
		ImageScreens.list(singles).getChildAt(1).findViewById(R.id.tsilii_ll_star).performClick();
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return "收藏成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// store.mark returns a record while the user has the avatar marked as "favorite", and null
		// once it is cancelled, as checked further down.
		assertNotNull(AppHost.server().store.mark(me, "favorite", left.getId()));
		// the user's favourites: "单张头像"
		Activity favourites = AppHost.open(new Intent(singles, FavoriteActivity.class));
		ListView lv = (ListView) favourites.findViewById(R.id.follow_lv);
		// Row 5 of the favourites menu is the single-avatar entry; position and id are passed as
		// the same number.
		lv.performItemClick(lv.getChildAt(5), 5, 5);
		// The click starts the favourites screen asynchronously, so openNext waits up to 3000 ms
		// for the started activity.
		final Activity mine = AppHost.openNext(3000);
		assertTrue(AppHost.show(mine).contains("收藏的单张头像"));
		waitForRows(mine);
		View first = ImageScreens.list(mine).getChildAt(1);
		assertEquals(left.getId(), ((Avatar) first.findViewById(R.id.tsilii_ll_star).getTag()).getId());
		// taking it back removes it from the server and from the list
		first.findViewById(R.id.tsilii_ll_star).performClick();
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return "取消收藏成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(AppHost.server().store.mark(me, "favorite", left.getId()));
		// Lets the list redraw after the removal before its children are scanned.
		ImageScreens.settle();
		ListView rows = ImageScreens.list(mine);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View star = rows.getChildAt(i).findViewById(R.id.tsilii_ll_star);
			// A missing or hidden star passes; only a visible star still tagged with the removed
			// avatar's id fails the test.
			assertFalse(star != null && star.isShown() && ((Avatar) star.getTag()).getId() == left.getId());
		}
	}
}
