/*
 * Drives screens under Robolectric and checks that requests queued as Tasks reach the server and
 * that the parsed replies refresh the screens that asked for them. startApp takes the Store from a
 * server that a static field keeps across tests. It installs the app, opens its launch activity so
 * MainService runs, and clears the signed-in user. The tests compare what the screens show with
 * the Store. diaries orders the diary items newest first, texts gathers every TextView string
 * under a view, and signIn and pickAvatar act as a user would. signIn has package access, so
 * FrameworkPathTest reuses it.
 */
package com.landedor.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.model.Riji;
import com.landedor.ui.channel.RijiActivity;
import com.landedor.ui.itemfinal.RijiFinalActivity;
import com.landedor.ui.single.InfoSetActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.view.HeadListView;
import com.landedor.zipai.ui.R;

import server.AppServer;
import server.Store;

/**
 * The Task path (MainService's queue, Gexing's parsing, the screens' refresh): list pages and
 * detail, sign-in and user info, the avatar upload and the info post, and the error reply that
 * the screens read when a request fails.
 */
@RunWith(RobolectricTestRunner.class)
public class MainServicePathTest {

	/**
	 * Kept across tests so the server starts only once; the failure test stops it and replaces it
	 * with a new server on the same port.
	 */
	private static AppServer server;
	private Store store;

	@Before
	public void startApp() throws Exception {
		// Only the first test starts a server; later tests reuse it, including the one that the
		// failure test restarts.
		if (server == null)
			server = AppHost.server();
		store = server.store;
		AppHost.install();
		// The splash screen starts MainService, as a run of the app does.
		Application app = RuntimeEnvironment.getApplication();
		AppHost.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		MainService.user = null;
	}

	/**
	 * Walks the view tree depth first and adds the text of every TextView, including Button and
	 * EditText subclasses, to the given list, which it returns.
	 */
	private static List<String> texts(View v, List<String> texts) {
		if (v instanceof TextView)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), texts);
		return texts;
	}

	/** Signs the user in on LoginActivity; its user-info request makes MainService.user. */
	static void signIn(JSONObject user) throws Exception {
		// Logs in with the record's email and password; the nickname check then confirms that the
		// user-info reply has set MainService.user, which the toast alone does not show.
		AppHost.signIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class),
				user.getString("email"), user.getString("password"));
		AppHost.untilToast("登录成功", 10000);
		assertEquals(user.getString("nickname"), MainService.user.getNickname());
	}

	/** Chooses the gallery in the avatar dialog and returns the picture as the gallery does. */
	private static void pickAvatar(Activity infoSet, Bitmap picture) {
		// Opens the avatar dialog, where item 1 is the gallery choice; the intent that this starts
		// is answered with RESULT_OK and the bitmap in the data extra.
		infoSet.findViewById(R.id.infoset_ll_avatar_change).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(infoSet).getNextStartedActivityForResult().intent;
		shadowOf(infoSet).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", picture));
	}

	/** The store's diaries, newest first. */
	private List<JSONObject> diaries() {
		// Inserts each diary before the first entry that is older, so equal times keep store
		// order: times 5, 9a, 9b give 9a, 9b, 5.
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject item : store.items)
			if ("riji".equals(item.getString("type"))) {
				int i = 0;
				while (i < list.size() && list.get(i).getLongValue("time") >= item.getLongValue("time"))
					i++;
				list.add(i, item);
			}
		return list;
	}

	@Test
	public void listPagesAndDetailComeBackToTheirScreens() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Opens the diary channel with the two extras a channel reads: type riji and its display
		// name.
		final RijiActivity channel = (RijiActivity) AppHost.open(new Intent(app, RijiActivity.class)
				.putExtra("type", "riji").putExtra("typeName", "日记"));
		final HeadListView listView = AppHost.find(channel.getWindow().getDecorView(), HeadListView.class);
		AppHost.until("the first page", 10000, new AppHost.Check() {
			public boolean done() {
				return listView.getAdapter() != null;
			}
		});
		// The list view wraps the adapter to add header and footer rows; the wrapped adapter holds
		// the items and the more row.
		final ListAdapter adapter = ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
		final List<JSONObject> diaries = diaries();
		// A page of three, then the "more" row.
		assertEquals(4, adapter.getCount());
		// The first three ids follow diaries, so the page is in newest-first order.
		for (int i = 0; i < 3; i++)
			assertEquals(diaries.get(i).getLongValue("id"), ((Riji) adapter.getItem(i)).getId());
		// Showing the "more" row asks for the next page.
		adapter.getView(adapter.getCount() - 1, null, listView);
		// The wait ends once every diary is listed along with the more row, so the store's diaries
		// fit in two pages.
		AppHost.until("the second page", 10000, new AppHost.Check() {
			public boolean done() {
				return adapter.getCount() == diaries.size() + 1;
			}
		});
		assertEquals(diaries.get(3).getLongValue("id"), ((Riji) adapter.getItem(3)).getId());
		// An empty page ends the list: page -1, and the "more" row goes.
		adapter.getView(adapter.getCount() - 1, null, listView);
		AppHost.until("the end of the list", 10000, new AppHost.Check() {
			public boolean done() {
				// getPage returns -1 once the empty reply has ended the paging.
				return channel.getPage() == -1;
			}
		});
		// With the more row gone, the count equals the number of diaries alone.
		assertEquals(diaries.size(), adapter.getCount());

		View row = adapter.getView(0, null, listView);
		// Positions in performItemClick include header rows, so the first item's position is the
		// header count.
		listView.performItemClick(row, listView.getHeaderViewsCount(), 0);
		Activity detail = AppHost.openNext(0);
		assertEquals(RijiFinalActivity.class, detail.getClass());
		final ListView commentsLv = (ListView) detail.findViewById(R.id.riji_final_lv);
		AppHost.until("the detail", 10000, new AppHost.Check() {
			public boolean done() {
				return commentsLv.getAdapter() != null;
			}
		});
		// The detail request brings the full text.
		assertTrue(texts(commentsLv.getAdapter().getView(1, null, commentsLv), new ArrayList<String>())
				.contains(diaries.get(0).getString("allText")));
	}

	@Test
	public void panelLoginUserInfoUploadAndPostReachTheStore() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		RijiActivity channel = (RijiActivity) AppHost.open(new Intent(app, RijiActivity.class)
				.putExtra("type", "riji").putExtra("typeName", "日记"));
		// User 1 signs in through the side panel's form on the channel screen, first with a wrong
		// password.
		JSONObject user = store.user(1);
		// The side panel's login form.
		AppHost.login(channel, user.getString("email"), "wrong-password");
		AppHost.untilToast("邮箱或密码错误", 10000);
		// A refused login leaves MainService.user null.
		assertEquals(null, MainService.user);
		((EditText) channel.findViewById(R.id.login_et_password)).setText(user.getString("password"));
		channel.findViewById(R.id.login_bt_login).performClick();
		AppHost.untilToast("登录成功", 10000);
		assertEquals(user.getString("nickname"), MainService.user.getNickname());
		// The signed-in user holds the same verify token as the store's record.
		assertEquals(user.getString("verify"), MainService.user.getVerify());

		// The panel's menu: its second row opens the info screen.
		ListView menu = (ListView) channel.findViewById(R.id.user_oprate_lv);
		// The menu's second row opens InfoSetActivity; the click passes that row's view with
		// position 1 and id 1.
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		Activity infoSet = AppHost.openNext(0);
		assertEquals(InfoSetActivity.class, infoSet.getClass());
		// A fresh bitmap lets the wait check identity: only the same object proves that the picked
		// picture itself is shown.
		final Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		pickAvatar(infoSet, picture);
		final ImageView avatar = AppHost.find(infoSet.findViewById(R.id.infoset_ll_avatar), ImageView.class);
		// The list reload and the count that the sign-in queued go first, one task a second.
		AppHost.until("the picked avatar", 20000, new AppHost.Check() {
			public boolean done() {
				return avatar.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) avatar.getDrawable()).getBitmap() == picture;
			}
		});
		((RadioGroup) infoSet.findViewById(R.id.infoset_rg_gender)).check(R.id.infoset_rb_secret);
		// Submits with the secret gender, which the store records as 2, as the asserts below
		// check.
		infoSet.findViewById(R.id.infoset_bt_submit).performClick();
		AppHost.untilToast("修改成功", 10000);
		assertTrue(infoSet.isFinishing());
		// The upload leaves a file in the store's upload directory named by the user's avatar
		// field, and the signed-in user's avatar URL ends with that name.
		assertTrue(new File(store.uploadDir, user.getString("avatar")).exists());
		assertEquals(2, user.getIntValue("gender"));
		assertTrue(MainService.user.getAvatar().endsWith(user.getString("avatar")));
		assertEquals(2, MainService.user.getGender());
	}

	@Test
	public void failedRequestsGiveTheErrorReplyThatScreensRead() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// User 2 signs in while the server still runs; the server is then stopped, so the requests
		// that follow fail.
		signIn(store.user(2));
		// The port is kept so the finally block can start a new server on the same port for later
		// tests.
		int port = server.getPort();
		server.stop();
		try {
			Activity infoSet = AppHost.open(new Intent(app, InfoSetActivity.class));
			// The upload's error reply comes in the bitmap form that the screen reads.
			pickAvatar(infoSet, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
			AppHost.untilToast("请求失败", 10000);
			((RadioGroup) infoSet.findViewById(R.id.infoset_rg_gender)).check(R.id.infoset_rb_secret);
			infoSet.findViewById(R.id.infoset_bt_submit).performClick();
			AppHost.untilToast("修改失败", 10000);
			// When the info post fails, the screen shows 修改失败 and stays open.
			assertFalse(infoSet.isFinishing());
		} finally {
			// Replaces the static server, so in later tests startApp takes the new server's store.
			server = AppServer.start(port);
		}
	}
}
