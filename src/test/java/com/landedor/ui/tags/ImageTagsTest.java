/*
 * Opens each image channel's tag screen from its home tile and checks what the server's tags fill
 * in and where each entry leads. The tags helper is the common start: it opens the tile through
 * ImageScreens.open and polls until 更多标签 shows, which marks that the server's tags have arrived.
 * Most checks then read the started screen's class and its intent extras (method, type, typeName,
 * label), since those extras are what the list screens pass on. Two tests also wait for a list's
 * own server reply.
 */
package com.landedor.ui.tags;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.landedor.AppHost;
import com.landedor.model.Item;
import com.landedor.ui.channel.BizhiActivity;
import com.landedor.ui.channel.ImageScreens;
import com.landedor.ui.channel.PifuActivity;
import com.landedor.ui.channel.ShaituActivity;
import com.landedor.ui.channel.TouxiangActivity;
import com.landedor.ui.channel.ZipaiActivity;
import com.landedor.ui.favorite.TouxiangSingleFavriteActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.zhuanti.ZhuantiListActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.landedor.AppHost.find;
import static com.landedor.AppHost.home;
import static com.landedor.AppHost.show;
import static com.landedor.AppHost.shows;
import static com.landedor.AppHost.until;
import static com.landedor.ui.channel.ImageScreens.open;
import static com.landedor.ui.channel.ImageScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The image channels' tag screens, opened from the home tiles: the server's tags, and what each tag, the search and the write button open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTagsTest {

	/**
	 * Returns the tag screen only once 更多标签 shows, because callers look up and tap tags right away
	 * and a tap made before the server's tags arrive could miss them.
	 */
	private static Activity tags(int tile) throws Exception {
		Activity home = home();
		final Activity tags = open(home, home.findViewById(tile));
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return shows(tags, "更多标签");
			}
		});
		return tags;
	}

	@Test
	public void selfieTileShowsServerTagsAndBigTagOpensItsList() throws Exception {
		Activity tags = tags(R.id.main_metro_rl_zipai);
		assertEquals(ZipaiTagsActivity.class, tags.getClass());
		// containsAll ignores order and any extra texts, so this holds however the tags are laid
		// out, as long as these six are visible.
		assertTrue(show(tags).containsAll(Arrays.asList("自拍", "今日精选", "本周精选", "今日最新", "可爱", "搞怪")));
		// open taps the view and returns the screen that the tap started; the extras below show
		// that a big tag carries a list method (dayhot) and not a label.
		Activity list = open(tags, find(tags, "今日精选"));
		assertEquals(ZipaiActivity.class, list.getClass());
		Intent in = list.getIntent();
		assertEquals("dayhot", in.getStringExtra("method"));
		assertEquals("今日精选", in.getStringExtra("title"));
		assertEquals("zipai", in.getStringExtra("type"));
		assertEquals("自拍", in.getStringExtra("typeName"));
	}

	@Test
	public void avatarTagsOfferSinglePicksTopicsAndLabels() throws Exception {
		Activity tags = tags(R.id.main_metro_rl_touxiang);
		assertEquals(TouxiangTagsActivity.class, tags.getClass());
		// the screen's own entries replace the middle row; the server's labels stay as small tags
		assertTrue(show(tags).containsAll(Arrays.asList("QQ头像", "单张精选", "本月精选", "热门收藏", "专题", "情侣", "男生")));
		// 今日最新 appears on the selfie screen above but not here, which shows that the avatar screen
		// leaves some of the server's entries out.
		assertFalse("a list method is no label", shows(tags, "今日最新"));
		assertEquals(TouxiangSingleFavriteActivity.class, open(tags, find(tags, "单张精选")).getClass());
		Activity topics = open(tags, find(tags, "专题"));
		assertEquals(ZhuantiListActivity.class, topics.getClass());
		assertEquals("个性头像", topics.getIntent().getStringExtra("typeName"));
		final Activity list = open(tags, find(tags, "男生"));
		assertEquals(TouxiangActivity.class, list.getClass());
		assertEquals("tag", list.getIntent().getStringExtra("method"));
		assertEquals("男生", list.getIntent().getStringExtra("label"));
		// the list holds the server's posts of that label only
		until("the server's reply", 10000, new AppHost.Check() {
			// The list counts as loaded once a row view with list_user_ll_content exists.
			public boolean done() {
				return list.findViewById(R.id.list_user_ll_content) != null;
			}
		});
		ListView rows = ImageScreens.list(list);
		// Rows that are not an Item are skipped. Each Item's id is looked up in the server data
		// through AppHost.item, and its label must contain 男生, so a post from any other label
		// fails the test.
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (rows.getItemAtPosition(i) instanceof Item)
				assertTrue(AppHost.item(((Item) rows.getItemAtPosition(i)).getId()).getString("label").contains("男生"));
	}

	@Test
	public void photoSearchNeedsAKeywordAndOpensTheSearch() throws Exception {
		Activity tags = tags(R.id.main_metro_rl_meitu);
		assertEquals(MeituTagsActivity.class, tags.getClass());
		tags.findViewById(R.id.tags_ib_search).performClick();
		// An empty keyword is refused on the spot: a toast shows and no activity is started.
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tags).getNextStartedActivity());
		((EditText) tags.findViewById(R.id.tags_et_search)).setText("樱花");
		// With a keyword, the search opens the photo channel's list with method "search" and the
		// keyword as label; the wait below needs the matching post's title to show.
		Activity list = open(tags, tags.findViewById(R.id.tags_ib_search));
		assertEquals(ShaituActivity.class, list.getClass());
		assertEquals("search", list.getIntent().getStringExtra("method"));
		assertEquals("樱花", list.getIntent().getStringExtra("label"));
		final Activity found = list;
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return shows(found, "(2图) 樱花季");
			}
		});
		// nothing found: the list says so
		((EditText) tags.findViewById(R.id.tags_et_search)).setText("火星");
		// A second search from the same tag screen opens a fresh list. 火星 matches nothing, so the
		// list shows the keyword followed by the not-found text.
		final Activity none = open(tags, tags.findViewById(R.id.tags_ib_search));
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return shows(none, "火星 太有个性了，暂时没找到！");
			}
		});
	}

	@Test
	public void wallpaperAndSkinTagsOpenTheirGrids() throws Exception {
		// Wallpaper tags are checked only for their label extra. The skin screen's big tags map to
		// methods such as weekhot, with type qqpifu.
		Activity bizhi = tags(R.id.main_metro_rl_bizhi);
		assertEquals(BizhiTagsActivity.class, bizhi.getClass());
		Activity list = open(bizhi, find(bizhi, "简约"));
		assertEquals(BizhiActivity.class, list.getClass());
		assertEquals("简约", list.getIntent().getStringExtra("label"));
		Activity pifu = tags(R.id.main_metro_rl_pifu);
		assertEquals(PifuTagsActivity.class, pifu.getClass());
		assertTrue(show(pifu).containsAll(Arrays.asList("皮肤", "全部皮肤", "今日最新", "本周精选", "本月精选", "清新")));
		list = open(pifu, find(pifu, "本周精选"));
		assertEquals(PifuActivity.class, list.getClass());
		assertEquals("weekhot", list.getIntent().getStringExtra("method"));
		assertEquals("qqpifu", list.getIntent().getStringExtra("type"));
		assertEquals("QQ皮肤", list.getIntent().getStringExtra("typeName"));
		// writing needs a user: the login screen opens first
		assertEquals(LoginActivity.class, open(pifu, pifu.findViewById(R.id.title_ib_write)).getClass());
		// settle runs last, after the login screen has opened, so pending work finishes before the
		// test ends.
		settle();
	}
}
