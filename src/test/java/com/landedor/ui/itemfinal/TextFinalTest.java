/*
 * Tests the detail screens of QQ groups and diaries, reached from their channel lists. channel()
 * opens a list through AppHost.channel and waits for a text to show. tapRow() clicks the row
 * showing a text and returns the started intent, which the test then opens with AppHost.open.
 * Menus, confirmations, toasts and vanishing texts go through TextSteps. When a detail or the
 * comment editor finishes, its result is fed back with receiveResult so the list or diary updates.
 * Server state is read from AppHost.item and the store.
 */
package com.landedor.ui.itemfinal;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.ui.TextSteps;
import com.landedor.ui.channel.ChannelActivity;
import com.landedor.ui.channel.QQGroupActivity;
import com.landedor.ui.channel.RijiActivity;
import com.landedor.ui.single.CommentActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The details of the text channels, opened from their lists as a user opens them: a QQ group's
 * names (copy, flower, egg, favourite, delete) and a diary (full text, comments and their next
 * page, flower, favourite, copy, share, deleting one's own comment).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextFinalTest {

	/** The channel's list of the newest posts, once it shows the text. */
	private static ChannelActivity<?> channel(Class<? extends Activity> cls, String type, String typeName, String shown) throws Exception {
		// AppHost.channel returns a plain Activity; the cast gives access to the channel list's
		// type.
		ChannelActivity<?> list = (ChannelActivity<?>) AppHost.channel(cls, type, typeName);
		AppHost.untilShown(list, shown, 15000);
		return list;
	}

	/** Taps the list row that shows the text; returns the intent of the detail that it starts. */
	private static Intent tapRow(ChannelActivity<?> channel, String text, Class<? extends Activity> detail) throws Exception {
		ListView lv = TextSteps.list(channel);
		// The row's adapter position is found from its view, so the click goes to the row actually
		// showing the text.
		AppHost.clickRow(lv, lv.getPositionForView(TextSteps.row(lv, text)));
		return AppHost.started(detail);
	}

	private static String clip(Activity a) {
		// The copied text is read from the primary clip's first item.
		return ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void aGroupOpensWithItsNamesAndANameIsCopied() throws Exception {
		ChannelActivity<?> groups = channel(QQGroupActivity.class, "fenzu", "QQ分组", "我的他");
		Intent open = tapRow(groups, "我的他", QQGroupFinalActivity.class);
		// The group's type travels to the detail as the "type" extra.
		assertEquals("fenzu", open.getStringExtra("type"));
		Activity group = AppHost.open(open);
		assertNotNull(AppHost.find(group, "QQ分组正文"));
		// a group takes no comments
		assertFalse(group.findViewById(R.id.list_user_bt_comment).isShown());
		// A group's names load after the screen opens, so they are waited for before use.
		AppHost.untilShown(group, "我的她", 15000);
		assertNotNull(AppHost.find(group, "她的我"));
		// Tapping a name opens a menu, from which copy is chosen.
		AppHost.find(group, "我的她").performClick();
		TextSteps.choose("复制");
		assertEquals("我的她", clip(group));
		// Scrolling to the end loads more of the group's content, and "情侣" appears only after
		// that.
		TextSteps.scrollToEnd((ListView) group.findViewById(R.id.group_final_lv));
		AppHost.untilShown(group, "情侣", 15000);
	}

	@Test
	public void aGroupTakesAFlowerOnceAndAsksAGuestToSignInForAFavourite() throws Exception {
		ChannelActivity<?> groups = channel(QQGroupActivity.class, "fenzu", "QQ分组", "相亲相爱一家人");
		Activity group = AppHost.open(tapRow(groups, "相亲相爱一家人", QQGroupFinalActivity.class));
		AppHost.untilShown(group, "最亲的人", 15000);
		// Post 133 is the group tapped above; its count is taken before the click.
		int flowers = AppHost.item(133).getIntValue("flower_count");
		group.findViewById(R.id.list_user_ll_flower).performClick();
		TextSteps.untilToast("鲜花+1");
		assertEquals(flowers + 1, AppHost.item(133).getIntValue("flower_count"));
		// The new count shows on screen as text: 7 flowers become "8".
		AppHost.untilShown(group, flowers + 1 + "", 15000);
		assertTrue(((CheckBox) group.findViewById(R.id.list_user_cb_flower)).isChecked());
		// an egg after a flower is refused without a request
		group.findViewById(R.id.list_user_ll_egg).performClick();
		TextSteps.untilToast("鲜花和鸡蛋只能投一次");
		assertEquals(0, AppHost.item(133).getIntValue("egg_count"));
		group.findViewById(R.id.list_user_ll_favorite).performClick();
		// As a guest, the favourite button starts LoginActivity; the check compares the
		// component's class name.
		assertEquals(LoginActivity.class.getName(), shadowOf(group).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theAuthorDeletesAGroupAndTheListDropsIt() throws Exception {
		// A group post made through TextSteps.post, whose content is replaced with a single name
		// so its list row shows that name.
		JSONObject post = TextSteps.post("fenzu", 1, "");
		post.put("content", JSONArray.parseArray("[\"写错的分组\"]"));
		ChannelActivity<?> groups = channel(QQGroupActivity.class, "fenzu", "QQ分组", "写错的分组");
		// A guest's favourite tap on the list row is the way into the login screen here.
		TextSteps.row(TextSteps.list(groups), "写错的分组").findViewById(R.id.list_user_ll_favorite).performClick();
		TextSteps.signIn(groups, "xiaomi@example.com", "123456");
		// The list is awaited again after signing in, before the row is tapped.
		AppHost.untilShown(groups, "写错的分组", 15000);
		Intent open = tapRow(groups, "写错的分组", QQGroupFinalActivity.class);
		Activity group = AppHost.open(open);
		// On the author's own post the title bar hides the home button and shows delete.
		assertFalse(group.findViewById(R.id.title_final_bt_right_home).isShown());
		assertTrue(group.findViewById(R.id.title_final_bt_delete).isShown());
		group.findViewById(R.id.title_final_bt_delete).performClick();
		TextSteps.confirm();
		TextSteps.untilToast("删除成功");
		// The store no longer holds the post once the delete succeeds.
		assertNull(AppHost.item(post.getLongValue("id")));
		assertTrue(group.isFinishing());
		// Feeds the finished detail's own result code and intent back to the list, which then
		// drops the row.
		shadowOf(groups).receiveResult(open, shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());
		TextSteps.untilGone(groups, "写错的分组");
	}

	@Test
	public void aDiaryOpensWithItsFullTextAndPagesOfComments() throws Exception {
		ChannelActivity<?> diaries = channel(RijiActivity.class, "riji", "日记", "雨天");
		// Post 121 is the diary titled "雨天"; allText holds its full text.
		String all = AppHost.item(121).getString("allText");
		// the list shows the beginning only, with a hint where more follows
		assertNull(AppHost.find(diaries, all));
		assertNotNull(AppHost.find(TextSteps.row(TextSteps.list(diaries), "雨天"), "未完，点开看全文…"));
		// A diary short enough to show whole gets no hint.
		assertNull(AppHost.find(TextSteps.row(TextSteps.list(diaries), "毕业那天"), "未完，点开看全文…"));
		Activity diary = AppHost.open(tapRow(diaries, "雨天", RijiFinalActivity.class));
		AppHost.untilShown(diary, all, 15000);
		assertNotNull(AppHost.find(diary, "日记正文"));
		// a visitor's title bar has the home button, not the delete button
		assertFalse(diary.findViewById(R.id.title_final_bt_delete).isShown());
		AppHost.untilShown(diary, "好看！", 15000);
		// the comment block of the header leads to the comments
		final ListView lv = (ListView) diary.findViewById(R.id.riji_final_lv);
		// The header's comment block scrolls the list so position 4, the comments' heading,
		// becomes the first visible row.
		diary.findViewById(R.id.list_user_ll_content).performClick();
		AppHost.until("the comments' heading on top", 15000, new AppHost.Check() {
			public boolean done() {
				return lv.getFirstVisiblePosition() == 4;
			}
		});
		// The heading counts 4 comments.
		assertNotNull(AppHost.find(diary, "评论(4)"));
		// the fourth comment comes with the "more" row
		TextSteps.scrollToEnd(lv);
		AppHost.untilShown(diary, "求原图", 15000);
		// a visitor's title bar leads home: the screens between are closed
		diary.findViewById(R.id.title_final_bt_right_home).performClick();
		// The home button starts MainActivity and finishes both the list and the diary.
		AppHost.started(com.landedor.ui.single.MainActivity.class);
		assertTrue(diaries.isFinishing());
		assertTrue(diary.isFinishing());
	}

	@Test
	public void aDiaryTakesAFlowerAndAFavouriteAndIsCopiedAndShared() throws Exception {
		ChannelActivity<?> diaries = channel(RijiActivity.class, "riji", "日记", "毕业那天");
		// A guest's favourite tap on the list row leads to the sign-in.
		TextSteps.row(TextSteps.list(diaries), "毕业那天").findViewById(R.id.list_user_ll_favorite).performClick();
		TextSteps.signIn(diaries, "qingtian@example.com", "123456");
		Activity diary = AppHost.open(tapRow(diaries, "毕业那天", RijiFinalActivity.class));
		// Post 122 is the diary titled "毕业那天".
		String all = AppHost.item(122).getString("allText");
		AppHost.untilShown(diary, all, 15000);
		int flowers = AppHost.item(122).getIntValue("flower_count");
		int favourites = AppHost.item(122).getIntValue("favorite_count");
		diary.findViewById(R.id.list_user_ll_flower).performClick();
		TextSteps.untilToast("鲜花+1");
		assertEquals(flowers + 1, AppHost.item(122).getIntValue("flower_count"));
		diary.findViewById(R.id.list_user_ll_favorite).performClick();
		TextSteps.untilToast("收藏成功");
		assertEquals(favourites + 1, AppHost.item(122).getIntValue("favorite_count"));
		// The store keeps a favourite mark for post 122 under user 3.
		assertNotNull(AppHost.server().store.mark(3, "favorite", 122));
		// The favourite count shows on screen once it has risen by one.
		AppHost.untilShown(diary, favourites + 1 + "", 15000);
		// Tapping the full text opens a menu; its copy entry puts the whole diary on the
		// clipboard.
		AppHost.find(diary, all).performClick();
		TextSteps.choose("复制全文");
		assertEquals(all, clip(diary));
		AppHost.find(diary, all).performClick();
		TextSteps.choose("分享全文");
		// Sharing goes through a chooser whose EXTRA_INTENT carries the share text.
		Intent send = shadowOf(diary).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the full diary followed by the "@个性网#日记# " suffix.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(all + "@个性网#日记# "));
	}

	@Test
	public void aUserCommentsOnADiaryAndDeletesTheComment() throws Exception {
		ChannelActivity<?> diaries = channel(RijiActivity.class, "riji", "日记", "第一次做饭");
		TextSteps.row(TextSteps.list(diaries), "第一次做饭").findViewById(R.id.list_user_ll_favorite).performClick();
		TextSteps.signIn(diaries, "anan@example.com", "123456");
		// The count is taken before the new comment and checked again after its delete.
		int comments = AppHost.item(123).getIntValue("comment_count");
		// the comment block of the row opens the diary at its comments
		TextSteps.row(TextSteps.list(diaries), "第一次做饭").findViewById(R.id.list_user_ll_content).performClick();
		Intent open = AppHost.started(RijiFinalActivity.class);
		// Opening from the comment block passes "comment" as true, so the diary opens at its
		// comments.
		assertTrue(open.getBooleanExtra("comment", false));
		Activity diary = AppHost.open(open);
		AppHost.untilShown(diary, "评论(" + comments + ")", 15000);
		// The write button sits in the comments' heading row, found by its "评论(n)" text.
		TextSteps.row((ListView) diary.findViewById(R.id.riji_final_lv), "评论(" + comments + ")")
				.findViewById(R.id.comment_title_bt_write).performClick();
		Intent write = AppHost.started(CommentActivity.class);
		// The editor receives the diary's id and its type "riji".
		assertEquals(123, write.getLongExtra("item_id", 0));
		assertEquals("riji", write.getStringExtra("item_type"));
		final Activity editor = AppHost.open(write);
		((EditText) editor.findViewById(R.id.textedit_et)).setText("我的评论写错了");
		editor.findViewById(R.id.textedit_bt_submit).performClick();
		AppHost.until("the comment sent", 15000, new AppHost.Check() {
			public boolean done() {
				// The editor finishes once the server accepts the comment.
				return editor.isFinishing();
			}
		});
		// Hands the editor's result to the diary, which then shows the comment and a count one
		// higher.
		shadowOf(diary).receiveResult(write, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		AppHost.untilShown(diary, "我的评论写错了", 15000);
		AppHost.untilShown(diary, "评论(" + (comments + 1) + ")", 15000);
		// The new comment's id comes back in the editor's result and locates it in the store.
		long id = shadowOf(editor).getResultIntent().getLongExtra("comment_id", -1);
		assertEquals("我的评论写错了", AppHost.server().store.find(AppHost.server().store.comments, id).getString("text"));
		// one's own comment offers delete
		ListView lv = (ListView) diary.findViewById(R.id.riji_final_lv);
		View row = TextSteps.row(lv, "我的评论写错了");
		int position = lv.getPositionForView(row);
		// Tapping one's own comment opens a menu that offers delete.
		lv.performItemClick(row, position, position);
		TextSteps.choose("删除");
		TextSteps.untilToast("删除评论成功");
		assertNull(AppHost.server().store.find(AppHost.server().store.comments, id));
		// Deleting the comment brings comment_count back to its value before the comment was
		// written.
		assertEquals(comments, AppHost.item(123).getIntValue("comment_count"));
		TextSteps.untilGone(diary, "我的评论写错了");
	}
}
