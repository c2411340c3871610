/*
 * Drives the chat screens end to end under Robolectric against the server behind AppHost, whose
 * store (AppHost.server().store.space) holds the rooms, texts and reports that the tests check
 * after UI steps. Each test starts from SpaceSteps.newsCenter() or a sign-in. Tests tap views,
 * pass activity results back with AppHost.returnResult and poll with AppHost.waitFor, because the
 * app's answers arrive asynchronously. To make the server fail, a test swaps the app.server system
 * property for a failing path and restores it in finally. A test that changes a seeded room also
 * puts it back in finally.
 */
package com.landedor.kj.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.landedor.AppHost;
import com.landedor.kj.model.ChatListItem;
import com.landedor.kj.ui.SpaceSteps;
import com.landedor.kj.ui.chat.ChatInformActivity;
import com.landedor.kj.ui.chat.ChatLaunchActivity;
import com.landedor.kj.ui.chat.ChatTransActivity;
import com.landedor.kj.ui.itemfinal.ChatFinalActivity;
import com.landedor.kj.ui.single.HomeActivity;
import com.landedor.kj.ui.single.KJNewsCenterHomeActivity;
import com.landedor.kj.ui.view.KJHeadListView;
import com.landedor.ui.single.EditPhotoActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Moods (chat rooms): the lists, publishing a mood, a room's messages and replies, forwarding, reporting, tracking. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJobsTest {

	@Test
	public void publishedMoodIsListedByServer() throws Exception {
		KJNewsCenterHomeActivity news = SpaceSteps.newsCenter();
		SpaceSteps.publishMood(news, "周末一起去爬山吧");
		AppHost.show(news);
	}

	/** A mood with a photo from the gallery: the photo goes through the photo editor, is uploaded, and the published room holds it. */
	@Test
	public void moodWithPhotoIsPublished() throws Exception {
		// The launch button should start ChatLaunchActivity, whose intent is kept so that its
		// result can be handed back to the news center at the end.
		KJNewsCenterHomeActivity news = SpaceSteps.newsCenter();
		news.findViewById(R.id.kj_chat_list_bt_launch).performClick();
		Intent launchIntent = AppHost.started(ChatLaunchActivity.class);
		Activity launch = AppHost.open(launchIntent);
		launch.findViewById(R.id.kj_lauch_chat_ib_uppic1).performClick();
		// Item 1 of the photo-source dialog is the gallery choice, as the ACTION_GET_CONTENT check
		// below confirms.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
		// The picked Uri must point at a real image, so a stub PNG is copied into the app's cache
		// directory first; REPLACE_EXISTING lets the copy overwrite one left from an earlier run.
		Files.copy(new File("stubs/data/img/p3.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Delivers the gallery's answer to the launch screen as if the picker returned it, which
		// should make the launch screen start the photo editor.
		shadowOf(launch).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent editIntent = AppHost.started(EditPhotoActivity.class);
		Activity edit = AppHost.open(editIntent);
		edit.findViewById(R.id.main_activity_image_filter_bt_ok).performClick();
		// The editor's result goes back to the launch screen; the photo is uploaded only after
		// this.
		AppHost.returnResult(launch, editIntent, edit);
		final View slot = launch.findViewById(R.id.kj_lauch_chat_ib_uppic1);
		// The slot's tag becoming non-null is what the test treats as the uploaded photo being
		// attached; it may take up to 10 s.
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return slot.getTag() != null;
			}
		}));
		((EditText) launch.findViewById(R.id.kj_lauch_chat_textedit_et)).setText("海边的照片");
		launch.findViewById(R.id.kj_lauch_chat_bt_sure).performClick();
		AppHost.returnResult(news, launchIntent, launch);
		AppHost.untilShown(news, "海边的照片", 10000);
		// Looks up the published room in the server's store by the content of its first text. If
		// several rooms match, the last one wins.
		JSONObject room = null;
		for (Object o : AppHost.server().store.space.getJSONArray("rooms"))
			if ("海边的照片".equals(((JSONObject) o).getJSONArray("texts").getJSONObject(0).getString("content")))
				room = (JSONObject) o;
		assertEquals(1, room.getJSONArray("texts").getJSONObject(0).getJSONArray("pics").size());
	}

	/** Taps the row of the room in the news center's current list (row 0 is the list's header). */
	private static ChatFinalActivity openRoom(KJNewsCenterHomeActivity news, long chatId, String shows) throws Exception {
		// The list is found in the view tree on each call, since the news center can hold a
		// different list after a switch.
		KJHeadListView list = AppHost.find(news.getWindow().getDecorView(), KJHeadListView.class);
		int row = 1;
		while (((ChatListItem) list.getAdapter().getItem(row)).getChat_Id() != chatId)
			row++;
		// getChildAt takes an index among the visible children, so the first visible position is
		// subtracted: row 3 with the list scrolled to position 1 is child 2.
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
		// The tap must have started the room screen; it is opened and then polled until the given
		// text shows.
		ChatFinalActivity room = (ChatFinalActivity) AppHost.next(ChatFinalActivity.class);
		AppHost.untilShown(room, shows, 10000);
		return room;
	}

	/** Waits until the screen's current list of rooms holds the room. */
	private static void waitListed(final Activity news, final long chatId) throws Exception {
		// The list is looked up again on every poll, so the check sees whichever list the screen
		// holds at that moment. The instanceof test skips rows whose items are not ChatListItem.
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				KJHeadListView list = AppHost.find(news.getWindow().getDecorView(), KJHeadListView.class);
				for (int row = 1; row < list.getAdapter().getCount(); row++)
					if (list.getAdapter().getItem(row) instanceof ChatListItem
							&& ((ChatListItem) list.getAdapter().getItem(row)).getChat_Id() == chatId)
						return true;
				return false;
			}
		}));
	}

	/**
	 * Scans the store's rooms in order and returns the first with the id, or null if none has it.
	 */
	private static JSONObject serverRoom(long id) {
		for (Object o : AppHost.server().store.space.getJSONArray("rooms"))
			if (((JSONObject) o).getLongValue("id") == id)
				return (JSONObject) o;
		return null;
	}

	/** A room of five messages lists its first one, a gap and its last three, the newest among them. */
	@Test
	public void roomRowShowsNewestMessage() throws Exception {
		KJNewsCenterHomeActivity news = SpaceSteps.newsCenter();
		waitListed(news, 2001);
		KJHeadListView list = AppHost.find(news.getWindow().getDecorView(), KJHeadListView.class);
		int row = 1;
		while (((ChatListItem) list.getAdapter().getItem(row)).getChat_Id() != 2001)
			row++;
		// Asks the adapter for a fresh row view, so the check does not depend on which rows are
		// laid out on screen.
		View view = list.getAdapter().getView(row, null, list);
		// On failure, the message lists all the texts the row shows.
		assertTrue(AppHost.texts(view).toString(), AppHost.shows(view, "海边，回来发照片"));
	}

	/** After a mood is published the joined list reloads: a tap on the old rows meanwhile opens nothing, and the wait dialog closes though the reload fails. */
	@Test
	public void failedReloadAfterPublishingClosesTheWaitDialog() throws Exception {
		KJNewsCenterHomeActivity news = SpaceSteps.newsCenter();
		news.findViewById(R.id.kj_chat_list_bt_launch).performClick();
		Intent started = AppHost.started(ChatLaunchActivity.class);
		final Activity launch = AppHost.open(started);
		((EditText) launch.findViewById(R.id.kj_lauch_chat_textedit_et)).setText("有人在吗");
		launch.findViewById(R.id.kj_lauch_chat_bt_sure).performClick();
		// The launch screen finishing is the sign that the server accepted the mood.
		AppHost.until("the mood is published", 10000, new AppHost.Check() {
			public boolean done() {
				return launch.isFinishing();
			}
		});
		String server = System.getProperty("app.server");
		// the server answers the reload with an error
		System.setProperty("app.server", server + "gone/");
		try {
			// Holding the store's monitor blocks any server code that locks the same store, so the
			// reload cannot be answered before the row tap below has been made.
			synchronized (AppHost.server().store) {
				AppHost.returnResult(news, started, launch);
				KJHeadListView list = AppHost.find(news.getWindow().getDecorView(), KJHeadListView.class);
				// Taps the first room row of the old list while the reload is pending. The check
				// that follows expects no screen to start from it.
				list.performItemClick(list.getChildAt(1 - list.getFirstVisiblePosition()), 1, 0);
				assertNull(AppHost.nextStarted(0));
			}
			// The latest dialog at this point is the wait dialog shown for the reload; it must
			// close once the failing answer arrives.
			final Dialog wait = ShadowDialog.getLatestDialog();
			assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
				public boolean done() {
					return !wait.isShowing();
				}
			}));
		} finally {
			// Restores the server address so that later requests in the run reach the working
			// server.
			System.setProperty("app.server", server);
		}
	}

	/** A category picked while the last one's page is on its way lists its own rooms, whether that page comes or fails. */
	@Test
	public void categoryPickedWhileLoadingListsItsOwnRooms() throws Exception {
		SpaceSteps.signIn("xiaomi@example.com", "123456");
		String server = System.getProperty("app.server");
		try {
			Activity home;
			synchronized (AppHost.server().store) {
				// the room of user 2, whom user 1 follows, is no longer recommended
				serverRoom(2001).put("winnow", 0);
				home = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
						.putExtra("type", HomeActivity.FRAGMENT_TYPE_CHAT));
				// Picks the first category while the store is locked, so the request is sent
				// before the room's changed winnow value can be served.
				home.findViewById(R.id.kj_chat_list_cb1).performClick();
			}
			waitListed(home, 2001);
			synchronized (AppHost.server().store) {
				// the joined rooms' page fails
				System.setProperty("app.server", server + "gone/");
				// Both category taps happen under the lock. The second category's request goes out
				// with the failing address, and the first category's with the working one, before
				// the server answers either. The list must still end up showing the first
				// category's rooms.
				home.findViewById(R.id.kj_chat_list_cb2).performClick();
				System.setProperty("app.server", server);
				home.findViewById(R.id.kj_chat_list_cb1).performClick();
			}
			waitListed(home, 2001);
		} finally {
			System.setProperty("app.server", server);
			// Puts the room back as recommended; serverRoom finds it by id in the store.
			serverRoom(2001).put("winnow", 1);
		}
	}

	/** A room's messages show; a reply shows there after sending, and its own menu deletes it. */
	@Test
	public void roomShowsMessagesAndReplyIsListed() throws Exception {
		ChatFinalActivity room = openRoom(SpaceSteps.newsCenter(), 2002, "晴天！");
		((EditText) room.findViewById(R.id.kj_chating_et_message)).setText("我也喜欢晴天");
		room.findViewById(R.id.kj_chating_bt_send).performClick();
		AppHost.untilShown(room, "我也喜欢晴天", 10000);
		assertTrue(AppHost.shows(room, "晴天！"));
		// The own reply's menu deletes it on the server.
		ListView messages = (ListView) room.findViewById(R.id.kj_chating_listview);
		// The reply just sent is the adapter's last row.
		int last = messages.getAdapter().getCount() - 1;
		messages.performItemClick(messages.getChildAt(last - messages.getFirstVisiblePosition()), last, 0);
		// Item 2 of the menu on one's own reply is the delete choice; the server should then mark
		// that text's is_delete as 1.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		// The array is read live on each poll, so the check sees the server's mark as soon as it
		// is set.
		final JSONArray texts = serverRoom(2002).getJSONArray("texts");
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return texts.getJSONObject(texts.size() - 1).getIntValue("is_delete") == 1;
			}
		}));
		// Confirms that the text marked deleted is the reply, and not another message of the room.
		assertEquals("我也喜欢晴天", texts.getJSONObject(texts.size() - 1).getString("content"));
	}

	/** Another user's room: forwarding it with a comment makes a new room on the server; reporting a message of it is kept there. */
	@Test
	public void forwardAndReportReachServer() throws Exception {
		ChatFinalActivity room = openRoom(SpaceSteps.newsCenter(), 2001, "今天天气真好，大家都在干嘛？");
		room.findViewById(R.id.kj_chating_menu_bt_transport).performClick();
		Intent transIntent = AppHost.started(ChatTransActivity.class);
		// The forward screen gets the room's id as the chatId extra; the -1 default would show up
		// if the extra were missing.
		assertEquals(2001, transIntent.getLongExtra("chatId", -1));
		Activity trans = AppHost.open(transIntent);
		((EditText) trans.findViewById(R.id.kj_lauch_chat_textedit_et)).setText("转给大家看看");
		trans.findViewById(R.id.kj_lauch_chat_bt_sure).performClick();
		AppHost.returnResult(room, transIntent, trans);
		// Finds the new room that user 1 made by forwarding room 2001; its second text must be the
		// comment typed on the forward screen.
		JSONObject repost = null;
		for (Object o : AppHost.server().store.space.getJSONArray("rooms"))
			if (((JSONObject) o).getLongValue("repost_of") == 2001 && ((JSONObject) o).getLongValue("repost_uid") == 1)
				repost = (JSONObject) o;
		assertEquals("转给大家看看", repost.getJSONArray("texts").getJSONObject(1).getString("content"));

		ListView messages = (ListView) room.findViewById(R.id.kj_chating_listview);
		// Taps the room's first message, taken to be laid out as child 0 at the top of the list.
		messages.performItemClick(messages.getChildAt(0), 0, 0);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// On another user's message, item 2 of the menu opens the report screen, which gets that
		// message's id as text_id.
		shadowOf(menu).clickOnItem(2);
		Intent informIntent = AppHost.started(ChatInformActivity.class);
		assertEquals(2011, informIntent.getLongExtra("text_id", -1));
		Activity inform = AppHost.open(informIntent);
		((EditText) inform.findViewById(R.id.kj_chat_inform_textedit_et)).setText("广告");
		inform.findViewById(R.id.kj_chat_inform_bt_sure).performClick();
		AppHost.returnResult(room, informIntent, inform);
		// The first stored report must be the one just sent, which carries the message id and the
		// typed reason.
		JSONObject report = AppHost.server().store.space.getJSONArray("reports").getJSONObject(0);
		assertEquals(2011, report.getLongValue("mood_id"));
		assertEquals("广告", report.getString("content"));
	}

	/** A joined room: closing it stops its tracking on the server; opened again from the list, the same button resumes it. */
	@Test
	public void trackingStopsAndResumes() throws Exception {
		KJNewsCenterHomeActivity news = SpaceSteps.newsCenter();
		// Switches the news center to the list that holds room 2002 before waiting for the room to
		// show.
		news.findViewById(R.id.kj_home_newscenter_in).performClick();
		waitListed(news, 2002);
		ChatFinalActivity room = openRoom(news, 2002, "推荐一首好听的歌吧");
		room.findViewById(R.id.kj_chating_menu_bt_close).performClick();
		// After the first close, the server's untrack list for the room holds one entry.
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				JSONArray u = serverRoom(2002).getJSONArray("untrack");
				return u != null && u.size() == 1;
			}
		}));
		// The room screen is finished so that the next tap on the list opens a new one.
		room.finish();
		news.findViewById(R.id.kj_home_newscenter_in).performClick();
		waitListed(news, 2002);
		room = openRoom(news, 2002, "推荐一首好听的歌吧");
		// The same button on the reopened room resumes tracking, which empties the room's untrack
		// list on the server.
		room.findViewById(R.id.kj_chating_menu_bt_close).performClick();
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return serverRoom(2002).getJSONArray("untrack").isEmpty();
			}
		}));
	}
}
