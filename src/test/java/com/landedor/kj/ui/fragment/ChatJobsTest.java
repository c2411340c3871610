package com.landedor.kj.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.landedor.AppHost;
import com.landedor.kj.ui.SpaceSteps;
import com.landedor.kj.ui.chat.ChatInformActivity;
import com.landedor.kj.ui.chat.ChatLaunchActivity;
import com.landedor.kj.ui.chat.ChatTransActivity;
import com.landedor.kj.ui.itemfinal.ChatFinalActivity;
import com.landedor.kj.ui.single.KJNewsCenterHomeActivity;
import com.landedor.kj.ui.view.KJHeadListView;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Moods (chat rooms): the lists, publishing a mood, a room's messages and replies, forwarding, reporting, tracking. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJobsTest {

	/** The space tile of a logged-in user opens the news center; its first tab lists the recommended moods. */
	private static KJNewsCenterHomeActivity openNewsCenter() throws Exception {
		SpaceSteps.signIn("xiaomi@example.com", "123456");
		KJNewsCenterHomeActivity news = (KJNewsCenterHomeActivity) AppHost.open(
				new Intent(RuntimeEnvironment.getApplication(), KJNewsCenterHomeActivity.class));
		SpaceSteps.waitShows(news, "推荐一首好听的歌吧");
		return news;
	}

	@Test
	public void publishedMoodIsListedByServer() throws Exception {
		KJNewsCenterHomeActivity news = openNewsCenter();
		news.findViewById(R.id.kj_chat_list_bt_launch).performClick();
		Intent started = SpaceSteps.started(ChatLaunchActivity.class);
		Activity launch = AppHost.open(started);
		((EditText) launch.findViewById(R.id.kj_lauch_chat_textedit_et)).setText("周末一起去爬山吧");
		launch.findViewById(R.id.kj_lauch_chat_bt_sure).performClick();
		SpaceSteps.returnResult(news, started, launch);
		SpaceSteps.waitShows(news, "周末一起去爬山吧");
		AppHost.show(news);
	}

	/** Opens the room in the given row of the news center's current list. */
	private static ChatFinalActivity openRoom(KJNewsCenterHomeActivity news, int row, String shows) throws Exception {
		KJHeadListView list = SpaceSteps.find(news.getWindow().getDecorView(), KJHeadListView.class);
		list.performItemClick(list.getChildAt(row), row, 0);
		ChatFinalActivity room = (ChatFinalActivity) AppHost.open(SpaceSteps.started(ChatFinalActivity.class));
		SpaceSteps.waitShows(room, shows);
		return room;
	}

	private static JSONObject serverRoom(long id) {
		for (Object o : AppHost.server().store.space.getJSONArray("rooms"))
			if (((JSONObject) o).getLongValue("id") == id)
				return (JSONObject) o;
		return null;
	}

	@Test
	public void roomShowsMessagesAndReplyIsListed() throws Exception {
		ChatFinalActivity room = openRoom(openNewsCenter(), 1, "晴天！");
		((EditText) room.findViewById(R.id.kj_chating_et_message)).setText("我也喜欢晴天");
		room.findViewById(R.id.kj_chating_bt_send).performClick();
		SpaceSteps.waitShows(room, "我也喜欢晴天");
		assertTrue(SpaceSteps.shows(room, "晴天！"));
	}

	/** Another user's room: forwarding it with a comment makes a new room on the server; reporting a message of it is kept there. */
	@Test
	public void forwardAndReportReachServer() throws Exception {
		ChatFinalActivity room = openRoom(openNewsCenter(), 2, "今天天气真好，大家都在干嘛？");
		room.findViewById(R.id.kj_chating_menu_bt_transport).performClick();
		Intent transIntent = SpaceSteps.started(ChatTransActivity.class);
		assertEquals(2001, transIntent.getLongExtra("chatId", -1));
		Activity trans = AppHost.open(transIntent);
		((EditText) trans.findViewById(R.id.kj_lauch_chat_textedit_et)).setText("转给大家看看");
		trans.findViewById(R.id.kj_lauch_chat_bt_sure).performClick();
		SpaceSteps.returnResult(room, transIntent, trans);
		JSONObject repost = null;
		for (Object o : AppHost.server().store.space.getJSONArray("rooms"))
			if (((JSONObject) o).getLongValue("repost_of") == 2001 && ((JSONObject) o).getLongValue("repost_uid") == 1)
				repost = (JSONObject) o;
		assertEquals("转给大家看看", repost.getJSONArray("texts").getJSONObject(1).getString("content"));

		ListView messages = (ListView) room.findViewById(R.id.kj_chating_listview);
		messages.performItemClick(messages.getChildAt(0), 0, 0);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(2);
		Intent informIntent = SpaceSteps.started(ChatInformActivity.class);
		assertEquals(2011, informIntent.getLongExtra("text_id", -1));
		Activity inform = AppHost.open(informIntent);
		((EditText) inform.findViewById(R.id.kj_chat_inform_textedit_et)).setText("广告");
		inform.findViewById(R.id.kj_chat_inform_bt_sure).performClick();
		SpaceSteps.returnResult(room, informIntent, inform);
		JSONObject report = AppHost.server().store.space.getJSONArray("reports").getJSONObject(0);
		assertEquals(2011, report.getLongValue("mood_id"));
		assertEquals("广告", report.getString("content"));
	}

	/** A joined room: closing it stops its tracking on the server; opened again from the list, the same button resumes it. */
	@Test
	public void trackingStopsAndResumes() throws Exception {
		KJNewsCenterHomeActivity news = openNewsCenter();
		news.findViewById(R.id.kj_home_newscenter_in).performClick();
		SpaceSteps.waitShows(news, "推荐一首好听的歌吧");
		ChatFinalActivity room = openRoom(news, 1, "推荐一首好听的歌吧");
		room.findViewById(R.id.kj_chating_menu_bt_close).performClick();
		assertTrue(SpaceSteps.waitFor(new SpaceSteps.Check() {
			public boolean done() {
				JSONArray u = serverRoom(2002).getJSONArray("untrack");
				return u != null && u.size() == 1;
			}
		}));
		room.finish();
		news.findViewById(R.id.kj_home_newscenter_in).performClick();
		SpaceSteps.waitShows(news, "推荐一首好听的歌吧");
		room = openRoom(news, 1, "推荐一首好听的歌吧");
		room.findViewById(R.id.kj_chating_menu_bt_close).performClick();
		assertTrue(SpaceSteps.waitFor(new SpaceSteps.Check() {
			public boolean done() {
				return serverRoom(2002).getJSONArray("untrack").isEmpty();
			}
		}));
	}
}
