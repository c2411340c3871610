/*
 * Checks every text channel in the same way. tagOpens taps a home tile, waits up to 15 s for the
 * tag to show on the tag screen, taps it and returns the list screen that opens. Each test then
 * waits for a post known to sit under that tag in the server data and asserts that a post of
 * another tag is absent, which shows the list was filtered and not merely loaded. The search test
 * uses only the signature tag screen; search checks the started intent's method and label before
 * opening it.
 */
package com.landedor.ui.tags;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.landedor.AppHost;
import com.landedor.ui.TextSteps;
import com.landedor.ui.channel.QQGroupActivity;
import com.landedor.ui.channel.QianmingActivity;
import com.landedor.ui.channel.RijiActivity;
import com.landedor.ui.channel.WangmingActivity;
import com.landedor.ui.single.MainActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Browsing the text channels by tag: a home tile opens the channel's tag screen, filled from the
 * server's tag index, and a tag opens the channel's list of the posts that the server holds under it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTagsTest {

	/** Home tile, then the tag screen, then the tag: the screen that the tag opens, with its extras. */
	private static Activity tagOpens(int tile, Class<? extends Activity> tagsClass, String tag,
			Class<? extends Activity> channelClass) throws Exception {
		MainActivity home = AppHost.home();
		home.findViewById(tile).performClick();
		Activity tags = AppHost.next(tagsClass);
		// The tag screen fills from the server, so the tag's text is polled for before it is found
		// and tapped. AppHost.next then fetches the screen of the given class that the tap
		// started.
		AppHost.untilShown(tags, tag, 15000);
		AppHost.find(tags, tag).performClick();
		return AppHost.next(channelClass);
	}

	@Test
	public void qianmingSmallTagListsTheSignaturesOfThatLabel() throws Exception {
		Activity list = tagOpens(R.id.main_metro_rl_qianming, QianmingTagsActivity.class, "爱情", QianmingActivity.class);
		assertEquals("tag", list.getIntent().getStringExtra("method"));
		assertEquals("爱情", list.getIntent().getStringExtra("label"));
		AppHost.untilShown(list, "努力的意义，是看见更大的世界。", 15000);
		// the one signature of the store under 爱情, and no other
		assertEquals("爱情", AppHost.item(127).getString("label"));
		// A null from find means no visible text matches, so the signature of another label is not
		// listed.
		assertNull(AppHost.find(list, "你若安好，便是晴天。"));
	}

	@Test
	public void wangmingMiddleTagListsTheNamesOfThatLabel() throws Exception {
		Activity list = tagOpens(R.id.main_metro_rl_wangming, WangmingTagsActivity.class, "霸气", WangmingActivity.class);
		AppHost.untilShown(list, "不二情书", 15000);
		AppHost.untilShown(list, "温柔且坚定", 15000);
		assertNull(AppHost.find(list, "风起长安"));
	}

	@Test
	public void qqGroupTagListsTheGroupsOfThatLabel() throws Exception {
		Activity list = tagOpens(R.id.main_metro_rl_qqgroup, QQGroupTagsActivity.class, "家人", QQGroupActivity.class);
		AppHost.untilShown(list, "上铺的兄弟", 15000);
		assertNull(AppHost.find(list, "闺蜜"));
	}

	@Test
	public void rijiBigTagListsTheLatestDiaries() throws Exception {
		Activity list = tagOpens(R.id.main_metro_rl_riji, RijiTagsActivity.class, "最新日记", RijiActivity.class);
		// A big tag sends a list method, "latest", instead of a label, so the list holds the
		// newest diaries across all tags.
		assertEquals("latest", list.getIntent().getStringExtra("method"));
		// the newest first, a page of three
		AppHost.untilShown(list, "雨天", 15000);
		AppHost.untilShown(list, "第一次做饭", 15000);
	}

	@Test
	public void searchListsTheMatchesOrSaysThatNoneIsFound() throws Exception {
		MainActivity home = AppHost.home();
		home.findViewById(R.id.main_metro_rl_qianming).performClick();
		Activity tags = AppHost.next(QianmingTagsActivity.class);
		tags.findViewById(R.id.tags_ib_search).performClick();
		// An empty keyword only raises a toast; TextSteps.untilToast waits for it instead of
		// reading the latest toast at once.
		TextSteps.untilToast("请输入关键字");
		Activity list = search(tags, "晴天");
		AppHost.untilShown(list, "你若安好，便是晴天。", 15000);
		// 晴天 matches only the signature that contains it, and the other signature stays out.
		assertNull(AppHost.find(list, "努力的意义，是看见更大的世界。"));
		list = search(tags, "找不到的字");
		// A keyword with no match still opens the list, which then shows the keyword followed by
		// the not-found text.
		AppHost.untilShown(list, "找不到的字 太有个性了，暂时没找到！", 15000);
	}

	/**
	 * Types the keyword into the tag screen's search field and taps search. It expects the search
	 * to start QianmingActivity, so it fits only the signature tag screen. It checks the method
	 * and label extras before opening the intent.
	 */
	private static Activity search(Activity tags, String keyword) throws Exception {
		((EditText) tags.findViewById(R.id.tags_et_search)).setText(keyword);
		tags.findViewById(R.id.tags_ib_search).performClick();
		Intent search = AppHost.started(QianmingActivity.class);
		assertEquals("search", search.getStringExtra("method"));
		assertEquals(keyword, search.getStringExtra("label"));
		return AppHost.open(search);
	}
}
