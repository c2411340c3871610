/*
 * Robolectric tests for the news center and the side menu's message screens, run against the stub
 * server with native graphics. Tests either start at the news center from SpaceSteps or sign in
 * and open the message menu on HomeActivity, then read badge texts and wait for list rows from the
 * server's fixtures. Some changes are made directly in the store, under its lock, to play the
 * other side of a chat. Touch input is sent as raw MotionEvents to the decor view where a plain
 * click does not reach the sliding menu's lower layer or the list's paging. The static
 * MainService.newsNumItem is set and always reset, so it does not leak into other tests.
 */
package com.landedor.kj.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.kj.model.NewsCountItem;
import com.landedor.kj.ui.SpaceSteps;
import com.landedor.kj.ui.itemfinal.ChatFinalActivity;
import com.landedor.kj.ui.itemfinal.NewsFinalActivity;
import com.landedor.kj.ui.newscenter.CommentListActivity;
import com.landedor.kj.ui.newscenter.NoticeListActivity;
import com.landedor.kj.ui.single.HomeActivity;
import com.landedor.kj.ui.single.KJNewsCenterHomeActivity;
import com.landedor.kj.ui.single.SelfHomeActivity;
import com.landedor.kj.ui.view.KJHeadListView;
import com.landedor.logic.MainService;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news center: its tabs and badges, private chats, the message menu with comments and notices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsCenterJobsTest {

	private static String text(Activity a, int id) {
		// The view with the given id must be a TextView, or the cast throws.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The private-chat tab lists the conversations, its badge shows their unread sum; a conversation opens
	 * with its messages, a sent message shows there, and back on the list it is the conversation's latest.
	 */
	@Test
	public void privateChatsFillAndSentMessageIsListed() throws Exception {
		KJNewsCenterHomeActivity news = SpaceSteps.newsCenter();
		news.findViewById(R.id.kj_home_newscenter_friend).performClick();
		AppHost.untilShown(news, "你好呀", 10000);
		assertTrue(AppHost.shows(news, "你的自拍拍得真好"));
		// The fixture conversations hold two unread messages in all.
		assertEquals("2", text(news, R.id.kj_news_center_home_bt_friends_num));
		ListView list = (ListView) news.findViewById(R.id.kj_news_center_list_ll_listview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent started = AppHost.started(NewsFinalActivity.class);
		// The conversation is passed to the chat screen as the string extra tid.
		assertEquals("3", started.getStringExtra("tid"));
		Activity chat = AppHost.open(started);
		AppHost.untilShown(chat, "你好呀", 10000);
		((EditText) chat.findViewById(R.id.kj_liuyan_final_et_message)).setText("周末有空");
		chat.findViewById(R.id.kj_liuyan_final_bt_send).performClick();
		AppHost.untilShown(chat, "周末有空", 10000);
		chat.findViewById(R.id.kj_liuyan_final_ib_return).performClick();
		AppHost.returnResult(news, started, chat);
		AppHost.untilShown(news, "周末有空", 10000);
		// After returning from the opened conversation, the badge drops from 2 to 1.
		assertEquals("1", text(news, R.id.kj_news_center_home_bt_friends_num));
	}

	/**
	 * Signs in, opens HomeActivity and presses the message button, waiting for its title before
	 * returning.
	 */
	private static HomeActivity openMessageMenu() throws Exception {
		SpaceSteps.signIn("xiaomi@example.com", "123456");
		HomeActivity home = (HomeActivity) AppHost.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		home.findViewById(R.id.kj_user_home_mine_ib_notice).performClick();
		AppHost.untilShown(home, "消息中心", 10000);
		return home;
	}

	/** While a conversation is open, a message that the other side sends shows there by the screen's polling. */
	@Test
	public void messageOfOtherSideArrivesWhileOpen() throws Exception {
		KJNewsCenterHomeActivity news = SpaceSteps.newsCenter();
		news.findViewById(R.id.kj_home_newscenter_friend).performClick();
		AppHost.untilShown(news, "晴天", 10000);
		ListView list = (ListView) news.findViewById(R.id.kj_news_center_list_ll_listview);
		// The order of the two conversations is not fixed, so the row is chosen by which one shows
		// this name.
		int row = AppHost.shows(list.getChildAt(0), "晴天") ? 0 : 1;
		list.performItemClick(list.getChildAt(row), row, 0);
		Activity chat = AppHost.next(NewsFinalActivity.class);
		AppHost.untilShown(chat, "你好呀", 10000);
		// A message in the store's own format, from user 3, is added to chat 2202 as if the other
		// side had sent it. The screen has to fetch it by itself to show it.
		JSONObject sent = new JSONObject();
		sent.put("id", AppHost.server().store.nextId());
		sent.put("uid", 3);
		sent.put("content", "晚上一起吃饭吗");
		sent.put("time", Store.now());
		sent.put("pics", new JSONArray());
		// The append is made while holding the store's monitor, so it does not interleave with
		// other code that locks the store.
		synchronized (AppHost.server().store) {
			for (Object o : AppHost.server().store.space.getJSONArray("chats"))
				if (((JSONObject) o).getLongValue("id") == 2202)
					((JSONObject) o).getJSONArray("items").add(sent);
		}
		AppHost.untilShown(chat, "晚上一起吃饭吗", 10000);
		chat.finish();
	}

	/** A long press on a conversation deletes it from the list, and the server no longer lists it. */
	@Test
	public void conversationIsDeleted() throws Exception {
		KJNewsCenterHomeActivity news = SpaceSteps.newsCenter();
		news.findViewById(R.id.kj_home_newscenter_friend).performClick();
		AppHost.untilShown(news, "阿楠", 10000);
		final ListView list = (ListView) news.findViewById(R.id.kj_news_center_list_ll_listview);
		// The row count is taken first, so the wait below looks for exactly one fewer row.
		final int rows = list.getAdapter().getCount();
		int row = AppHost.shows(list.getChildAt(0), "阿楠") ? 0 : 1;
		// The long-click listener is called directly, with the row's view and position.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return list.getAdapter().getCount() == rows - 1;
			}
		}));
		assertFalse(AppHost.shows(news, "阿楠"));
		// The server keeps the conversation but records user 1 in its hidden list.
		for (Object chat : AppHost.server().store.space.getJSONArray("chats"))
			if (((JSONObject) chat).getLongValue("id") == 2201)
				assertTrue(((JSONObject) chat).getJSONArray("hidden").contains(1L));
	}

	/** A finger tapping the middle of the view. */
	private static void tap(Activity a, View v) {
		// The window position matches the decor view's touch coordinates, and the centre uses
		// integer halves: a width of 101 gives 50.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2, y = at[1] + v.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		View decor = a.getWindow().getDecorView();
		// A down and an up 50 ms apart at the same point make a tap; idling the looper for a
		// second lets the click handlers run.
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** The side menu's message button shows the counts from the server; its rows open the comments, the notices, my chats and the message boards. */
	@Test
	public void messageMenuCountsAndListsFill() throws Exception {
		HomeActivity home = openMessageMenu();
		// The fixture counts are 15 comments and 2 fans.
		assertEquals("15", text(home, R.id.kj_news_center_comment_bt_num));
		assertEquals("2", text(home, R.id.kj_news_center_fans_bt_num));
		home.findViewById(R.id.kj_news_center_ll_comment).performClick();
		AppHost.untilShown(AppHost.next(CommentListActivity.class), "喜欢这张", 10000);
		home.findViewById(R.id.kj_news_center_ll_notic).performClick();
		AppHost.untilShown(AppHost.next(NoticeListActivity.class), "新版本的主题已经上线，快去换一个吧。", 10000);
		home.findViewById(R.id.kj_news_center_ll_mychat).performClick();
		Activity mychat = AppHost.next(SelfHomeActivity.class);
		AppHost.untilShown(mychat, "我参与的", 10000);
		AppHost.untilShown(mychat, "今天天气真好，大家都在干嘛？", 10000);
		// Its list lies in the sliding menu's lower layer: a finger on a row reaches it.
		tap(mychat, AppHost.find(mychat.getWindow().getDecorView(), KJHeadListView.class).getChildAt(1));
		// The tapped row 1 is the first room, so the started room has chatId 2002.
		assertEquals(2002, AppHost.started(ChatFinalActivity.class).getLongExtra("chatId", -1));
		home.findViewById(R.id.kj_news_center_ll_mychat_about).performClick();
		Activity about = AppHost.next(SelfHomeActivity.class);
		AppHost.untilShown(about, "我关注的", 10000);
		AppHost.untilShown(about, "推荐一首好听的歌吧", 10000);
		home.findViewById(R.id.kj_news_center_ll_liuyan).performClick();
		AppHost.untilShown(AppHost.next(SelfHomeActivity.class), "悄悄话：周末有空吗？", 10000);
	}

	/** Comments come ten at a time: a finger drawing the list up to its end loads the next ones. */
	@Test
	public void commentsPageOnAtListEnd() throws Exception {
		HomeActivity home = openMessageMenu();
		home.findViewById(R.id.kj_news_center_ll_comment).performClick();
		Activity comments = AppHost.next(CommentListActivity.class);
		final ListView list = (ListView) comments.findViewById(R.id.kj_news_center_list_ll_listview);
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				// The first page holds ten comments, and the adapter counts one row more, so its
				// count reaches 11.
				return list.getAdapter().getCount() == 11;
			}
		}));
		View decor = comments.getWindow().getDecorView();
		// At most six upward swipes, stopping once the last visible position reaches 10. Each
		// swipe starts 20 px above the bottom, moves up 300 px in ten 30 px steps, and lifts after
		// two seconds; the looper is then idled so scrolling and loading go on.
		for (int k = 0; k < 6 && list.getLastVisiblePosition() < 10; k++) {
			long t = SystemClock.uptimeMillis();
			float x = decor.getWidth() / 2, y = decor.getHeight() - 20;
			decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 10; i++)
				decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
			decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 300, 0));
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				// 16 rows means five more comments were loaded, for 15 in all.
				return list.getAdapter().getCount() == 16;
			}
		}));
	}

	/** Once the app's service has counted the news, the message menu and the news center's tabs show its counts. */
	@Test
	public void serviceCountsShowInMenuAndTabs() throws Exception {
		NewsCountItem count = new NewsCountItem();
		count.setFans(2);
		count.setLeaveword(1);
		count.setNew_allmood(5);
		count.setNew_joinmood(3);
		count.setNotice(4);
		count.setTotal(15);
		// The counts are placed in the static field directly, and finally clears it even when an
		// assertion fails.
		MainService.newsNumItem = count;
		try {
			serviceCountsShow();
		} finally {
			MainService.newsNumItem = null;
		}
	}

	private void serviceCountsShow() throws Exception {
		HomeActivity home = openMessageMenu();
		// The menu shows total 15; my chats shows new_joinmood 3; the joined-about row shows
		// new_allmood 5.
		assertEquals("15", text(home, R.id.kj_news_center_bt_num));
		assertEquals("3", text(home, R.id.kj_news_center_mychat_num));
		assertEquals("5", text(home, R.id.kj_news_center_mychat_about_bt_num));
		KJNewsCenterHomeActivity news = (KJNewsCenterHomeActivity) AppHost.open(
				new Intent(RuntimeEnvironment.getApplication(), KJNewsCenterHomeActivity.class));
		// The news center's tabs read the same item: attent 5 from new_allmood, in 3 from
		// new_joinmood, and liuyan 1 from leaveword.
		assertEquals("5", text(news, R.id.kj_news_center_home_bt_attent_num));
		assertEquals("3", text(news, R.id.kj_news_center_home_bt_in_num));
		assertEquals("1", text(news, R.id.kj_news_center_home_bt_liuyan_num));
	}

	/** The side menu's system-notice button lists the notices. */
	@Test
	public void systemNoticesFill() throws Exception {
		SpaceSteps.signIn("xiaomi@example.com", "123456");
		HomeActivity home = (HomeActivity) AppHost.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		home.findViewById(R.id.kj_user_home_mine_ib_systemnotice).performClick();
		AppHost.untilShown(home, "新版本的主题已经上线，快去换一个吧。", 10000);
		AppHost.show(home);
	}
}
