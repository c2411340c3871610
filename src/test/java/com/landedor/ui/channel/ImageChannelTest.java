/*
 * Drives the image channels end to end. From the home screen it opens a tile's tag screen, waits
 * for the tag the server returns, and opens that tag's list. It then checks grid contents against
 * the server's store, paging to the end, cell taps into detail screens, and flower and favourite
 * round trips. Grid cells are read through the Shaitu that each image slot carries as its tag.
 * List rows are read through the ListView, where position 0 is the header. Every wait polls for
 * the server's reply rather than sleeping a fixed time.
 */
package com.landedor.ui.channel;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.logic.MainService;
import com.landedor.model.Shaitu;
import com.landedor.ui.itemfinal.PifuFinalActivity;
import com.landedor.ui.itemfinal.ShaituFinalActivity;
import com.landedor.ui.itemfinal.ZipaiFinalActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.Store;

import static com.landedor.AppHost.find;
import static com.landedor.AppHost.home;
import static com.landedor.AppHost.item;
import static com.landedor.AppHost.until;
import static com.landedor.ui.channel.ImageScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The image channels' lists, reached from the home tiles through their tag screens: the server's posts, more pages, flower, egg, favourite and the way to a post. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageChannelTest {

	/** Home tile, then the tag of that name on the tag screen. */
	public static Activity channel(int tile, final String tag) throws Exception {
		// The tag only appears once the tag screen's request returns, so find must see it before
		// it is tapped. open then expects the next activity within 3 s.
		Activity home = home();
		final Activity tags = open(home, home.findViewById(tile));
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return find(tags, tag) != null;
			}
		});
		return open(tags, find(tags, tag));
	}

	/** The posts that a grid shows, row by row. */
	public static List<Long> cells(Activity grid) {
		// Reads only laid-out rows, and in each row the three image slots in order, skipping slots
		// that are absent or carry no tag. The result is therefore the on-screen order: left to
		// right, then down.
		List<Long> ids = new ArrayList<Long>();
		ListView lv = ImageScreens.list(grid);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			for (int id : new int[] { R.id.zp_list_item_ll_image1, R.id.zp_list_item_ll_image2, R.id.zp_list_item_ll_image3 })
				if (row.findViewById(id) != null && row.findViewById(id).getTag() != null)
					ids.add(((Shaitu) row.findViewById(id).getTag()).getId());
		}
		return ids;
	}

	/**
	 * Waits until at least one grid slot carries a post, that is, until the first page has been
	 * bound.
	 */
	public static void waitForCells(final Activity grid) throws Exception {
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return cells(grid).size() > 0;
			}
		});
	}

	/** Waits until a list shows rows of posts (after its header). */
	public static void waitForRows(final Activity list) throws Exception {
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				ListView lv = ImageScreens.list(list);
				// Child 0 is the header. More than two children, with a flower view in child 1,
				// means at least one bound post row follows the header.
				return lv.getChildCount() > 2 && lv.getChildAt(1).findViewById(R.id.list_user_ll_flower) != null;
			}
		});
	}

	@Test
	public void selfieGridShowsNewestPostsAndFetchesTheNextPage() throws Exception {
		// one more selfie: five posts, so the grid's last row holds two once the list has ended
		Store store = AppHost.server().store;
		// Serialising post 104 and parsing it back gives the store a separate object. It then gets
		// a fresh id and a time 100000 ms before now.
		JSONObject added = JSONObject.parseObject(item(104).toJSONString());
		added.put("id", store.nextId());
		added.put("time", Store.now() - 100000);
		store.items.add(added);
		final Activity grid = channel(R.id.main_metro_rl_zipai, "今日最新");
		assertEquals(ZipaiActivity.class, grid.getClass());
		until("the end of the list", 10000, new AppHost.Check() {
			public boolean done() {
				// A page of -1 is the channel's ended state. Requiring five cells as well ensures
				// the last page has also been bound.
				return ((ZipaiActivity) grid).getPage() == -1 && cells(grid).size() == 5;
			}
		});
		List<Long> newest = new ArrayList<Long>();
		// The expected ids are the zipai posts in the store's own order, filtered by type only.
		for (JSONObject post : store.items)
			if (post.getString("type").equals("zipai"))
				newest.add(post.getLongValue("id"));
		// the seed's four posts are the newer ones, then the one added
		assertEquals(newest, cells(grid));
		// the ended list stays ended
		assertFalse(AppHost.waitFor(2000, new AppHost.Check() {
			public boolean done() {
				return ((ZipaiActivity) grid).getPage() != -1;
			}
		}));
		// a cell opens its post's detail with the channel's extras
		Activity detail = open(grid, grid.findViewById(R.id.zp_list_item_ll_image2));
		assertEquals(ZipaiFinalActivity.class, detail.getClass());
		assertEquals("zipai", detail.getIntent().getStringExtra("type"));
		assertEquals("自拍", detail.getIntent().getStringExtra("typeName"));
	}

	@Test
	public void wallpaperAndSkinCellsOpenTheirDetails() throws Exception {
		Activity grid = channel(R.id.main_metro_rl_bizhi, "今日最新");
		waitForCells(grid);
		assertEquals(ShaituFinalActivity.class, open(grid, grid.findViewById(R.id.zp_list_item_ll_image1)).getClass());
		grid = channel(R.id.main_metro_rl_pifu, "今日最新");
		waitForCells(grid);
		assertEquals(PifuFinalActivity.class, open(grid, grid.findViewById(R.id.zp_list_item_ll_image1)).getClass());
	}

	@Test
	public void photoRowsGiveAFlowerToTheServerOnce() throws Exception {
		Activity list = channel(R.id.main_metro_rl_meitu, "全部美图");
		waitForRows(list);
		// rows: the header, then the recommended posts
		ListView lv = ImageScreens.list(list);
		// Position 1 skips the header and gives the first post.
		Shaitu first = (Shaitu) lv.getItemAtPosition(1);
		// The count is read from the store before the tap, so the assertion checks the server-side
		// change, not only the label.
		int flowers = item(first.getId()).getIntValue("flower_count");
		View firstRow = lv.getChildAt(1);
		firstRow.findViewById(R.id.list_user_ll_flower).performClick();
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return "鲜花+1".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(flowers + 1, item(first.getId()).getIntValue("flower_count"));
		assertEquals("" + (flowers + 1), ((TextView) firstRow.findViewById(R.id.list_user_tv_flower)).getText().toString());
		// a second flower is not sent (photo posts take no egg in a list)
		firstRow.findViewById(R.id.list_user_ll_flower).performClick();
		assertEquals("你已经送过鲜花了", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, firstRow.findViewById(R.id.list_user_ll_egg).getVisibility());
		// Settling lets any queued request go out, so a second flower sent late would still show
		// in the count below.
		ImageScreens.settle();
		assertEquals(flowers + 1, item(first.getId()).getIntValue("flower_count"));
	}

	@Test
	public void favouriteAsksAGuestToLogInInTheSidePanelThenFavours() throws Exception {
		final Activity list = channel(R.id.main_metro_rl_meitu, "全部美图");
		waitForRows(list);
		final Shaitu first = (Shaitu) ImageScreens.list(list).getItemAtPosition(1);
		// Tapped as a guest, so the app must open the login form instead of sending a favourite.
		ImageScreens.list(list).getChildAt(1).findViewById(R.id.list_user_ll_favorite).performClick();
		// the guest gets the side panel with its login form, and no request
		assertEquals(View.VISIBLE, list.findViewById(R.id.login_bt_login).getVisibility());
		ImageScreens.login(list, "xiaomi@example.com", "123456");
		assertEquals("小米粒", MainService.user.getNickname());
		long uid = MainService.user.getId();
		int favourites = item(first.getId()).getIntValue("favorite_count");
		// the list is reloaded for the user; favour the first post
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return ImageScreens.list(list).getItemAtPosition(1) != first;
			}
		});
		waitForRows(list);
		ImageScreens.list(list).getChildAt(1).findViewById(R.id.list_user_ll_favorite).performClick();
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return "收藏成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// store.mark returns the user's favourite mark on the post, or null; it is set after the
		// first tap and gone after the second.
		assertNotNull(AppHost.server().store.mark(uid, "favorite", first.getId()));
		assertEquals(favourites + 1, item(first.getId()).getIntValue("favorite_count"));
		// again: the favourite is taken back
		ImageScreens.list(list).getChildAt(1).findViewById(R.id.list_user_ll_favorite).performClick();
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return "已取消收藏".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(AppHost.server().store.mark(uid, "favorite", first.getId()));
	}
}
