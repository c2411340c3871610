/*
 * Drives the app under Robolectric and checks two paths through FDataDownload: MainService's
 * repeated unread-count broadcasts, and a notification-switch reply that updates
 * UserInfoMoreActivity. Each test starts from startApp, which takes the shared Store, installs the
 * app and opens the launch activity so that MainService runs. It then clears the signed-in user
 * and calls FDataDownload.InitCookie. The tests compare two sources: the broadcasts recorded by
 * the Robolectric application shadow, which counts gathers, and the Store's own records, which
 * notices reads and the tests read directly.
 */
package com.landedor.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.kj.model.NewsCountItem;
import com.landedor.ui.single.UserInfoMoreActivity;
import com.landedor.zipai.ui.R;

import gexing.ui.framework.download.FDataDownload;
import server.Store;

/**
 * The framework path (FDataDownload and its interface callbacks): MainService's unread-count
 * polling, and an interface reply that reaches the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkPathTest {

	/**
	 * Server-side data that the tests share; the polling test adds a notice to it, and the switch
	 * test reads the user record that the server changes.
	 */
	private Store store;

	@Before
	public void startApp() throws Exception {
		store = AppHost.server().store;
		AppHost.install();
		// The splash screen starts MainService, as a run of the app does.
		Application app = RuntimeEnvironment.getApplication();
		AppHost.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// MainService.user is static, so without this a user signed in by an earlier test would
		// still be set here.
		MainService.user = null;
		FDataDownload.InitCookie();
	}

	/** The counts that MainService has broadcast so far. */
	private static List<NewsCountItem> counts() {
		// Reads every broadcast that the shadow application has recorded, so the list only grows;
		// its size counts polls (2 after the second poll), and get(1) is the second poll's count.
		List<NewsCountItem> counts = new ArrayList<NewsCountItem>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.landedor.action.notice".equals(i.getAction()))
				counts.add((NewsCountItem) i.getSerializableExtra("notice_item"));
		return counts;
	}

	/**
	 * Counts the store's notices whose uid field equals uid, which is the number a poll for that
	 * user should report.
	 */
	private int notices(long uid) {
		int n = 0;
		for (JSONObject notice : store.notices)
			if (notice.getLongValue("uid") == uid)
				n++;
		return n;
	}

	@Test
	public void pollingAsksTheServerAgainAfterItsPeriod() throws Exception {
		JSONObject user = store.user(1);
		// Signs user 1 in through the login screen, so the service's polls are made for that user.
		MainServicePathTest.signIn(user);
		// The first poll comes 20 s after the service starts.
		AppHost.until("the first poll", 25000, new AppHost.Check() {
			public boolean done() {
				return counts().size() == 1;
			}
		});
		assertEquals(notices(1), counts().get(0).getNotice());
		// Adds the notice while holding the store's monitor, so that the nextId call and the list
		// insert happen as one step against any other code that locks the store.
		synchronized (store) {
			JSONObject notice = new JSONObject();
			notice.put("id", store.nextId());
			notice.put("uid", 1);
			notice.put("text", "新的通知");
			notice.put("time", Store.now());
			store.notices.add(notice);
		}
		// The next one 10 s later sees the new notice.
		AppHost.until("the next poll", 12000, new AppHost.Check() {
			public boolean done() {
				return counts().size() == 2;
			}
		});
		// The recount now includes the added notice, so the second broadcast must report one more
		// than the first.
		assertEquals(notices(1), counts().get(1).getNotice());
	}

	@Test
	public void interfaceRepliesReachTheScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Signed out, the server refuses: the callback's error branch shows its message.
		Activity more = AppHost.open(new Intent(app, UserInfoMoreActivity.class));
		// Signed out, the click reaches the server, which refuses the change.
		more.findViewById(R.id.user_info_more_bt_notification_switch).performClick();
		AppHost.untilToast("请先登录", 10000);
		TextView status = (TextView) more.findViewById(R.id.user_info_more_tv_notification_status);
		// After the refusal the label still reads 已开启, so the error branch leaves the status
		// unchanged.
		assertEquals("已开启", status.getText().toString());

		JSONObject user = store.user(2);
		MainServicePathTest.signIn(user);
		more = AppHost.open(new Intent(app, UserInfoMoreActivity.class));
		more.findViewById(R.id.user_info_more_bt_notification_switch).performClick();
		final TextView shown = (TextView) more.findViewById(R.id.user_info_more_tv_notification_status);
		// Runs the pending main-thread work so that the click's immediate label change is applied
		// before the label is read.
		ShadowLooper.idleMainLooper();
		assertEquals("正在设置...", shown.getText().toString());
		// The status shows the request in flight even once the server has stored the change: the
		// reply reaches the screen only through the main looper.
		long end = System.currentTimeMillis() + 10000;
		// Polls the store's user record from the test thread for up to 10 s, until the server has
		// written allow_push 0.
		while (!"0".equals(user.getString("allow_push")) && System.currentTimeMillis() < end)
			Thread.sleep(50);
		Thread.sleep(200);
		// The extra 200 ms give the reply time to arrive; the label still reads 正在设置... because
		// the callback has not yet run on the main looper.
		assertEquals("正在设置...", shown.getText().toString());
		// Within AppHost.until the reply gets through, and the label reaches 已关闭 within 10 s.
		AppHost.until("the status 已关闭", 10000, new AppHost.Check() {
			public boolean done() {
				return "已关闭".equals(shown.getText().toString());
			}
		});
		assertEquals("0", user.getString("allow_push"));
		// The device also keeps the setting under isNotificationOn in the config preferences.
		assertTrue(more.getSharedPreferences("config", 0).contains("isNotificationOn"));
	}
}
