/*
 * Opens the per-channel favourite screens from their two callers and checks what they list against
 * the server's store. The first caller is FavoriteActivity's category list, after a sign-in; the
 * second is LabelActivity's label rows, as a channel opens it. Favourite marks are written
 * straight into store.marks before the screens open, so the first request already returns them.
 * FavHost starts the server, signs users in and reports opened screens and listed ids, while
 * AppHost opens intents and lays screens out.
 */
package com.landedor.ui.favorite;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.manager.SendObjManager;
import com.landedor.model.Shaitu;
import com.landedor.ui.FavHost;
import com.landedor.ui.itemfinal.PifuFinalActivity;
import com.landedor.ui.itemfinal.ShaituFinalActivity;
import com.landedor.ui.itemfinal.ZipaiFinalActivity;
import com.landedor.ui.single.FavoriteActivity;
import com.landedor.ui.single.LabelActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The favourite lists per channel, opened from their callers: "my favourites" (FavoriteActivity)
 * and the label page (LabelActivity, as a channel opens it), each filled from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavriteListsTest {

	/**
	 * Writes a mark with uid, kind "favorite", id and time, the same fields by which store.mark
	 * finds a favourite.
	 */
	private static void favourite(Store store, long uid, long id) {
		JSONObject mark = new JSONObject();
		mark.put("uid", uid);
		mark.put("kind", "favorite");
		mark.put("id", id);
		mark.put("time", Store.now());
		store.marks.add(mark);
	}

	/** Taps the category at position in "my favourites" and opens the screen it starts. */
	private static Activity openCategory(Activity favorites, int position, Class<?> expected) throws Exception {
		// The categories are the first ListView in the window. performItemClick with a null view
		// passes the position as both position and id.
		ListView lv = AppHost.find(favorites.getWindow().getDecorView(), ListView.class);
		lv.performItemClick(null, position, position);
		return FavHost.opened(expected);
	}

	@Test
	public void myFavouritesOpenTheAvatarSignatureAndNicknameLists() throws Exception {
		Store store = FavHost.start();
		FavHost.signIn(store, 1);
		// Marks are added after the sign-in but before FavoriteActivity opens, so its lists load
		// them.
		favourite(store, 1, 118);
		favourite(store, 1, 126);
		favourite(store, 1, 130);
		Activity favorites = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class));

		// Positions 4, 6 and 7 in the category list open the avatar, signature and nickname lists.
		Activity touxiang = openCategory(favorites, 4, TouxiangFavriteActivity.class);
		assertEquals(Arrays.asList(118L), FavHost.listed(touxiang, 1));
		assertEquals("收藏的个性头像", ((TextView) touxiang.findViewById(R.id.favorite_tv_title)).getText().toString());

		Activity qianming = openCategory(favorites, 6, QianmingFavriteActivity.class);
		assertEquals(Arrays.asList(126L), FavHost.listed(qianming, 1));
		assertTrue(AppHost.show(qianming).contains("你若安好，便是晴天。"));

		Activity wangming = openCategory(favorites, 7, WangmingFavriteActivity.class);
		assertEquals(Arrays.asList(130L), FavHost.listed(wangming, 1));
		assertTrue(AppHost.show(wangming).contains("风起长安"));
	}

	@Test
	public void myFavouritesShowTheCountsAndAFavouriteTappedAgainIsCancelled() throws Exception {
		final Store store = FavHost.start();
		FavHost.signIn(store, 1);
		// The count is read before the cancel, so the drop by one below is measured on the server.
		final int count = store.item(121).getIntValue("favorite_count");
		Activity favorites = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class));
		AppHost.layout(favorites);
		List<String> texts = AppHost.show(favorites);
		// Each category label shows its favourite count in full-width brackets.
		assertTrue(texts.toString(), texts.contains("美图 （1）") && texts.contains("日记 （1）") && texts.contains("单张头像 （1）"));

		Activity riji = openCategory(favorites, 3, RijiFavriteActivity.class);
		assertEquals(Arrays.asList(121L), FavHost.listed(riji, 1));
		AppHost.layout(riji);
		// Tapping favourite on an item already favoured cancels it. The wait polls the store until
		// the user's mark on 121 is gone.
		riji.findViewById(R.id.list_user_ll_favorite).performClick();
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return store.mark(1, "favorite", 121) == null;
			}
		}));
		assertEquals(count - 1, store.item(121).getIntValue("favorite_count"));

		// single avatars have their own screen, flagged as the favourites
		ListView categories = AppHost.find(favorites.getWindow().getDecorView(), ListView.class);
		// Position 5 starts a separate single-avatar screen. Its intent is checked for the
		// is_favorite flag before AppHost.open starts it.
		categories.performItemClick(null, 5, 5);
		Intent single = AppHost.nextStarted(0);
		assertEquals(TouxiangSingleFavriteActivity.class.getName(), single.getComponent().getClassName());
		assertTrue(single.getBooleanExtra("is_favorite", false));
		Activity avatars = AppHost.open(single);
		assertEquals(Arrays.asList(502L), FavHost.listed(avatars, 1));
		assertEquals("收藏的单张头像", ((TextView) avatars.findViewById(R.id.favorite_tv_title)).getText().toString());
	}

	@Test
	public void myFavouritesWithoutASignedInUserOfferARetry() throws Exception {
		FavHost.start();
		// No one is signed in here, so the list must fall back to its retry state, with the arrow
		// hidden.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QianmingFavriteActivity.class);
		intent.putExtra("type", "qianming");
		intent.putExtra("typeName", "个性签名");
		final Activity list = AppHost.open(intent);
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return list.findViewById(R.id.favorite_ll_noitem).getVisibility() == View.VISIBLE;
			}
		}));
		assertEquals("数据读取失败，请重试", ((TextView) list.findViewById(R.id.favorite_tv_none)).getText().toString());
		assertEquals(View.VISIBLE, list.findViewById(R.id.favorite_bt_retry).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.favorite_iv_arrow).getVisibility());
	}

	/** Opens the label page as a channel does, taps the label and opens the list it starts. */
	private static Activity openLabel(String type, String typeName, String label, Class<?> expected) throws Exception {
		final Activity labels = AppHost.open(FavHost.labelPage(type, typeName));
		// The result of waitFor is ignored. If the labels never load, the search below finds no
		// row and assertNotNull fails with the label as its message.
		AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				ListView lv = (ListView) labels.findViewById(R.id.label_lv);
				return lv.getAdapter() != null && lv.getAdapter().getCount() > 2;
			}
		});
		AppHost.layout(labels);
		ListView lv = (ListView) labels.findViewById(R.id.label_lv);
		View row = null;
		// The loop keeps the last row whose label matches, and clicks its label_list_item_ll
		// container.
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView tv = (TextView) lv.getChildAt(i).findViewById(R.id.label_list_item_tv_label);
			if (tv != null && tv.getText().toString().equals(label))
				row = lv.getChildAt(i).findViewById(R.id.label_list_item_ll);
		}
		assertNotNull(label, row);
		row.performClick();
		return FavHost.opened(expected);
	}

	@Test
	public void labelsOpenTheGroupSelfieWallpaperAndSkinLists() throws Exception {
		FavHost.start();
		// the group list's first page comes through its own request, the next one through the
		// "more" row
		Activity group = openLabel("fenzu", "QQ分组", "今日最新", GroupFavriteActivity.class);
		// The first page of the group list holds 133 to 135. Laying the screen out 2400 high
		// brings the "more" row into view, which loads 136.
		assertEquals(Arrays.asList(133L, 134L, 135L), FavHost.listed(group, 3));
		assertEquals("今日最新", ((TextView) group.findViewById(R.id.favorite_tv_title)).getText().toString());
		AppHost.layout(group, 2400);
		assertEquals(Arrays.asList(133L, 134L, 135L, 136L), FavHost.listed(group, 4));

		// The image lists show rows of three; a tapped cell opens the detail screen that the
		// subclass names.
		Activity zipai = openLabel("zipai", "自拍", "今日最新", ZipaiFavriteActivity.class);
		// Only the first grid row is compared, as ids may follow it.
		assertEquals(Arrays.asList(101L, 102L, 103L), FavHost.listed(zipai, 3).subList(0, 3));
		AppHost.layout(zipai);
		zipai.findViewById(R.id.zp_list_item_ll_image1).performClick();
		Intent detail = AppHost.nextStarted(0);
		assertEquals(ZipaiFinalActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries an actID under which SendObjManager holds the tapped Shaitu;
		// here it is post 101 from the first slot.
		assertEquals(101L, ((Shaitu) SendObjManager.getInstance().get(detail.getIntExtra("actID", -1))).getId());

		Activity bizhi = openLabel("bizhi", "壁纸", "今日最新", BizhiFavriteActivity.class);
		assertEquals(Arrays.asList(109L, 110L, 111L), FavHost.listed(bizhi, 3).subList(0, 3));
		AppHost.layout(bizhi);
		bizhi.findViewById(R.id.zp_list_item_ll_image2).performClick();
		assertEquals(ShaituFinalActivity.class.getName(), AppHost.nextStarted(0).getComponent().getClassName());

		Activity pifu = openLabel("qqpifu", "QQ皮肤", "今日最新", PifuFavriteActivity.class);
		assertEquals(Arrays.asList(113L, 114L, 115L), FavHost.listed(pifu, 3).subList(0, 3));
		AppHost.layout(pifu);
		// The skin list's third slot opens PifuFinalActivity, as the wallpaper list's second slot
		// opened ShaituFinalActivity.
		pifu.findViewById(R.id.zp_list_item_ll_image3).performClick();
		assertEquals(PifuFinalActivity.class.getName(), AppHost.nextStarted(0).getComponent().getClassName());
	}
}
