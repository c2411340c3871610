/*
 * Drives the text channel screens opened through AppHost.channel against the server's seeded
 * store, asserting both what the screen shows and what the store records. adapter() unwraps the
 * HeaderViewListAdapter the HeadListView holds to reach the channel's own adapter. Favourite and
 * delete tests sign in through the side panel, which reloads the list, so rows are looked up again
 * after the sign-in.
 */
package com.landedor.ui.channel;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.landedor.logic.MainService;
import com.landedor.AppHost;
import com.landedor.ui.TextSteps;
import com.landedor.ui.adapter.item.QianmingAdapter;
import com.landedor.ui.adapter.item.WangmingAdapter;
import com.landedor.view.HeadListView;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The text channels' lists (签名, 网名, QQ分组), opened as their tag screens open them: pages,
 * pull to refresh, flower, egg, favourite, copy, share and delete on a row.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextChannelTest {

	static HeadListView list(Activity a) {
		// Casts the list TextSteps finds; a list of another type fails here.
		return (HeadListView) TextSteps.list(a);
	}

	static ListAdapter adapter(Activity a) {
		// The channel's list has header views, so its adapter is a HeaderViewListAdapter. The
		// wrapped adapter is the channel's own, and its count leaves out the headers.
		return ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
	}

	@Test
	public void signaturesPageOnAndAPullAsksForPageOneAgain() throws Exception {
		final QianmingActivity a = (QianmingActivity) AppHost.channel(QianmingActivity.class, "qianming", "个性签名");
		// page 1, then the "more" row brings page 2, and an empty page 3 ends the list
		AppHost.untilShown(a, "做最真实的自己，不必活成别人眼中的样子。", 15000);
		AppHost.untilShown(a, "总有一天，你会感谢现在拼命的自己。", 15000);
		AppHost.until("the end of the list", 15000, new AppHost.Check() {
			public boolean done() {
				// Each poll scrolls to the end again, so the "more" row keeps being reached until
				// the channel marks the list ended with page -1.
				TextSteps.scrollToEnd(list(a));
				return a.getPage() == -1;
			}
		});
		assertTrue(adapter(a) instanceof QianmingAdapter);
		assertEquals(4, adapter(a).getCount());
		// someone posts a signature meanwhile; a pull asks for page 1 again and shows it
		JSONObject post = TextSteps.post("qianming", 3, "新的一天新的开始。");
		// The finally block takes the added post back out of the store even when an assertion
		// fails.
		try {
			TextSteps.pull(list(a), 1500);
			AppHost.untilShown(a, "新的一天新的开始。", 15000);
			// A next page of 2 after the pull shows that only page 1 was loaded again.
			assertEquals(2, a.getPage());
			assertEquals(4, adapter(a).getCount());// a page of three and the "more" row
		} finally {
			AppHost.server().store.items.remove(post);
		}
	}

	@Test
	public void netNamesShowWithTheirPair() throws Exception {
		WangmingActivity a = (WangmingActivity) AppHost.channel(WangmingActivity.class, "wangming", "个性网名");
		AppHost.untilShown(a, "南城旧梦", 15000);
		assertTrue(adapter(a) instanceof WangmingAdapter);
		View row = TextSteps.row(list(a), "南城旧梦");
		assertNotNull(AppHost.find(row, "北城新梦"));
		// The love icon is shown on this row and hidden on the next one checked.
		assertEquals(View.VISIBLE, row.findViewById(R.id.text_list_item_im_love).getVisibility());
		assertEquals(View.GONE, TextSteps.row(list(a), "不二情书").findViewById(R.id.text_list_item_im_love).getVisibility());
	}

	@Test
	public void flowerAndEggOnARowCountOnTheServerOnceEach() throws Exception {
		QianmingActivity a = (QianmingActivity) AppHost.channel(QianmingActivity.class, "qianming", "个性签名");
		AppHost.untilShown(a, "努力的意义，是看见更大的世界。", 15000);
		// Items 127 and 125 in the store are the posts these rows show. Counts are read before any
		// tap, so the assertions compare server-side changes.
		int flowers = AppHost.item(127).getIntValue("flower_count");
		View row = TextSteps.row(list(a), "努力的意义，是看见更大的世界。");
		row.findViewById(R.id.list_user_ll_flower).performClick();
		TextSteps.untilToast("鲜花+1");
		assertEquals(flowers + 1, AppHost.item(127).getIntValue("flower_count"));
		assertEquals(flowers + 1 + "", ((TextView) row.findViewById(R.id.list_user_tv_flower)).getText().toString());
		assertTrue(((CheckBox) row.findViewById(R.id.list_user_cb_flower)).isChecked());
		// a second flower, or an egg after the flower, is refused here and sends nothing
		row.findViewById(R.id.list_user_ll_flower).performClick();
		TextSteps.untilToast("你已经送过鲜花了");
		row.findViewById(R.id.list_user_ll_egg).performClick();
		// The refused egg must send nothing; the egg count of 127 is checked as 0 further down.
		TextSteps.untilToast("鲜花和鸡蛋只能投一次");
		// an egg on another row
		int eggs = AppHost.item(125).getIntValue("egg_count");
		View other = TextSteps.row(list(a), "做最真实的自己，不必活成别人眼中的样子。");
		other.findViewById(R.id.list_user_ll_egg).performClick();
		TextSteps.untilToast("鸡蛋+1");
		// Idling after the toast lets the row's update finish before the counts are checked.
		ShadowLooper.idleMainLooper();
		assertEquals(eggs + 1, AppHost.item(125).getIntValue("egg_count"));
		assertEquals(flowers + 1, AppHost.item(127).getIntValue("flower_count"));
		assertEquals(0, AppHost.item(127).getIntValue("egg_count"));
	}

	@Test
	public void favouriteAsksForASignInOnThePanelThenCountsAndCancels() throws Exception {
		QianmingActivity a = (QianmingActivity) AppHost.channel(QianmingActivity.class, "qianming", "个性签名");
		AppHost.untilShown(a, "努力的意义，是看见更大的世界。", 15000);
		TextSteps.row(list(a), "努力的意义，是看见更大的世界。").findViewById(R.id.list_user_ll_favorite).performClick();
		// no one signed in: the side panel with its login form opens
		assertEquals(View.VISIBLE, a.bottomLl.getVisibility());
		assertTrue(a.findViewById(R.id.login_bt_login).isShown());
		// signIn waits for the adapter to be replaced, so the row found before it is stale; the
		// row is looked up again below.
		TextSteps.signIn(a, "qingtian@example.com", "123456");
		AppHost.untilShown(a, "努力的意义，是看见更大的世界。", 15000);
		int favourites = AppHost.item(127).getIntValue("favorite_count");
		View row = TextSteps.row(list(a), "努力的意义，是看见更大的世界。");
		row.findViewById(R.id.list_user_ll_favorite).performClick();
		TextSteps.untilToast("收藏成功");
		assertEquals(favourites + 1, AppHost.item(127).getIntValue("favorite_count"));
		// The mark is stored under uid 3, the account just signed in.
		assertNotNull(AppHost.server().store.mark(3, "favorite", 127));
		assertTrue(((CheckBox) row.findViewById(R.id.list_user_cb_favorite)).isChecked());
		row.findViewById(R.id.list_user_ll_favorite).performClick();
		TextSteps.untilToast("已取消收藏");
		assertNull(AppHost.server().store.mark(3, "favorite", 127));
		assertEquals(favourites, AppHost.item(127).getIntValue("favorite_count"));
	}

	@Test
	public void aSignatureIsCopiedAndShared() throws Exception {
		QianmingActivity a = (QianmingActivity) AppHost.channel(QianmingActivity.class, "qianming", "个性签名");
		AppHost.untilShown(a, "你若安好，便是晴天。", 15000);
		AppHost.find(a, "你若安好，便是晴天。").performClick();
		TextSteps.choose("复制签名");
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copying puts both lines of the signature into the clip, joined by a single space.
		assertEquals("你若安好，便是晴天。 我若不离，便是永远。", clip.getPrimaryClip().getItemAt(0).getText().toString());
		TextSteps.untilToast("签名已成功复制");
		AppHost.find(a, "我若不离，便是永远。").performClick();
		TextSteps.choose("分享签名");
		// Sharing starts a chooser that wraps the send intent in EXTRA_INTENT. The text is matched
		// with endsWith because something precedes it; this time the two lines are joined by a
		// comma.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT)
				.endsWith(" @个性网#签名#你若安好，便是晴天。,我若不离，便是永远。"));
	}

	@Test
	public void theAuthorDeletesAnOwnSignature() throws Exception {
		// The post is added as uid 2 before the channel opens, so the first page already holds it.
		// The favourite tap below only serves to open the login panel.
		JSONObject post = TextSteps.post("qianming", 2, "写错了，删掉。");
		QianmingActivity a = (QianmingActivity) AppHost.channel(QianmingActivity.class, "qianming", "个性签名");
		AppHost.untilShown(a, "写错了，删掉。", 15000);
		TextSteps.row(list(a), "写错了，删掉。").findViewById(R.id.list_user_ll_favorite).performClick();
		TextSteps.signIn(a, "anan@example.com", "123456");
		AppHost.untilShown(a, "写错了，删掉。", 15000);
		// someone else's signature offers no delete
		AppHost.find(a, "你若安好，便是晴天。").performClick();
		// The dialog for another user's signature must not offer delete. Choosing the cancel entry
		// closes it before the next tap.
		assertFalse(TextSteps.entries().contains("删除签名"));
		TextSteps.choose("取消");
		AppHost.find(a, "写错了，删掉。").performClick();
		TextSteps.choose("删除签名");
		// Delete asks for confirmation. Once confirmed, the item must be gone from the store and
		// its row from the screen.
		TextSteps.confirm();
		TextSteps.untilToast("删除成功");
		assertNull(AppHost.item(post.getLongValue("id")));
		TextSteps.untilGone(a, "写错了，删掉。");
	}

	@Test
	public void qqGroupsPageOnThroughTheirOwnRequests() throws Exception {
		final QQGroupActivity a = (QQGroupActivity) AppHost.channel(QQGroupActivity.class, "fenzu", "QQ分组");
		AppHost.untilShown(a, "相亲相爱一家人", 15000);
		AppHost.untilShown(a, "她的我", 15000);
		// the fourth group comes with the "more" row
		TextSteps.scrollToEnd(list(a));
		AppHost.untilShown(a, "闺蜜", 15000);
		AppHost.until("the end of the list", 15000, new AppHost.Check() {
			public boolean done() {
				TextSteps.scrollToEnd(list(a));
				return a.getPage() == -1;
			}
		});
		// a pull asks for page 1 again through the channel's own request
		list(a).setSelection(0);
		TextSteps.pull(list(a), 1500);
		AppHost.until("page 1 again", 15000, new AppHost.Check() {
			public boolean done() {
				return a.getPage() == 2;
			}
		});
		assertEquals(4, adapter(a).getCount());
	}

	@Test
	public void thePanelsLoginRefusesBadInputAndAWrongPassword() throws Exception {
		QianmingActivity a = (QianmingActivity) AppHost.channel(QianmingActivity.class, "qianming", "个性签名");
		AppHost.untilShown(a, "你若安好，便是晴天。", 15000);
		TextSteps.row(list(a), "你若安好，便是晴天。").findViewById(R.id.list_user_ll_favorite).performClick();
		// Pressing login with an empty form comes first, then a password that is too short, then a
		// wrong one. Each is refused with its own toast, and no user is set.
		a.findViewById(R.id.login_bt_login).performClick();
		TextSteps.untilToast("邮箱不能为空");
		((EditText) a.findViewById(R.id.login_et_email)).setText("anan@example.com");
		((EditText) a.findViewById(R.id.login_et_password)).setText("12345");
		a.findViewById(R.id.login_bt_login).performClick();
		TextSteps.untilToast("密码需要大于6位");
		((EditText) a.findViewById(R.id.login_et_password)).setText("654321");
		a.findViewById(R.id.login_bt_login).performClick();
		TextSteps.untilToast("邮箱或密码错误");
		assertNull(MainService.user);
		assertEquals(View.VISIBLE, a.bottomLl.getVisibility());
	}

	@Test
	public void theTitleMenuSwitchesToAnotherTextChannel() throws Exception {
		QianmingActivity a = (QianmingActivity) AppHost.channel(QianmingActivity.class, "qianming", "个性签名");
		AppHost.untilShown(a, "你若安好，便是晴天。", 15000);
		a.findViewById(R.id.title_ll_item).performClick();
		assertTrue(a.findViewById(R.id.title_nav).isShown());
		// the channel that shows already only closes the menu
		a.findViewById(R.id.shaitu_bt_qianming).performClick();
		assertFalse(a.findViewById(R.id.title_nav).isShown());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.title_ll_item).performClick();
		a.findViewById(R.id.shaitu_bt_wangming).performClick();
		// Picking another channel finishes this activity and starts the names channel with type
		// "wangming".
		assertTrue(a.isFinishing());
		WangmingActivity names = AppHost.next(WangmingActivity.class);
		assertEquals("wangming", names.getIntent().getStringExtra("type"));
		AppHost.untilShown(names, "不二情书", 15000);
		assertNotNull(AppHost.find(names, "个性网名"));
	}
}
