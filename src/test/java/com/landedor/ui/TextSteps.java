package com.landedor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.logic.MainService;
import com.landedor.ui.channel.ChannelActivity;
import com.landedor.ui.single.MainActivity;
import com.landedor.zipai.ui.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The steps that the text channels' tests share: the start, the screens that follow, what a screen shows, a sign-in, a pull. */
public class TextSteps {

	public interface Check {
		boolean done() throws Exception;
	}

	public static Store store() {
		return AppHost.server().store;
	}

	/** A later run of the app: the splash screen, its enter button, the home screen. */
	public static MainActivity home() throws Exception {
		AppHost.server();
		AppHost.install();
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("config", 0).edit().putString("version", "2.7").putInt("version_code", 26).commit();
		MainService.firstLoad = false;
		MainService.user = null;
		Activity logo = AppHost.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// no one signed in: a user that an earlier test stored is not this run's
		MainService.user = null;
		logo.findViewById(R.id.logo_bt_enter).performClick();
		return next(MainActivity.class);
	}

	/** The app started, then a channel's list of the newest posts, as its tag screen's "今日最新" opens it. */
	public static Activity channel(Class<? extends Activity> cls, String type, String typeName) throws Exception {
		home();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		intent.putExtra("method", "latest");
		intent.putExtra("title", "今日最新");
		intent.putExtra("type", type);
		intent.putExtra("typeName", typeName);
		return AppHost.open(intent);
	}

	/** The channel's HeadListView. */
	public static ListView list(Activity channel) {
		return (ListView) ((ViewGroup) channel.findViewById(R.id.item_ll_listview)).getChildAt(0);
	}

	/** Opens the screen that the app starts next, which must be of the given class. */
	public static <T extends Activity> T next(Class<T> expected) throws Exception {
		return expected.cast(AppHost.open(nextIntent(expected)));
	}

	public static Intent nextIntent(Class<? extends Activity> expected) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			ShadowLooper.idleMainLooper();
			next = shadowOf(app).getNextStartedActivity();
			if (next == null)
				Thread.sleep(100);
		}
		assertNotNull("no screen opened, expected " + expected.getSimpleName(), next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Runs the app until the check holds (requests go out once a second), at most 15 s. */
	public static void until(String what, Check check) throws Exception {
		for (int i = 0; i < 150; i++) {
			ShadowLooper.idleMainLooper();
			if (check.done())
				return;
			Thread.sleep(100);
		}
		fail("not seen within 15 s: " + what);
	}

	public static void untilShown(final Activity a, final String text) throws Exception {
		until(text + " on " + a.getClass().getSimpleName(), new Check() {
			public boolean done() {
				return find(a, text) != null;
			}
		});
	}

	/** Waits for a toast of the text (a screen may show a toast of its own view after it). */
	public static void untilToast(final String text) throws Exception {
		for (int i = 0; i < 150; i++) {
			ShadowLooper.idleMainLooper();
			if (ShadowToast.showedToast(text))
				return;
			Thread.sleep(100);
		}
		fail("toast " + text + " not seen within 15 s, the last: " + ShadowToast.getTextOfLatestToast());
	}

	/** The shown view whose text is the given one. */
	public static void untilGone(final Activity a, final String text) throws Exception {
		until(text + " gone from " + a.getClass().getSimpleName(), new Check() {
			public boolean done() {
				return find(a, text) == null;
			}
		});
	}

	/** Adds a post to the server's store, as another user's client would. */
	public static JSONObject post(String type, long uid, String text) {
		JSONObject post = new JSONObject();
		post.put("id", store().nextId());
		post.put("type", type);
		post.put("uid", uid);
		post.put("time", Store.now());
		post.put("text", text);
		post.put("label", "励志");
		store().items.add(post);
		return post;
	}

	public static TextView find(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}

	public static TextView find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	/** The texts that the view shows. */
	public static List<String> texts(View v) {
		List<String> texts = new ArrayList<String>();
		collect(v, texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}

	/** The list row (laid out now) that shows the text. */
	public static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (find(list.getChildAt(i), text) != null)
				return list.getChildAt(i);
		fail("no row shows " + text + ": " + texts(list));
		return null;
	}

	/** The entries of the dialog that the app shows last. */
	public static List<String> entries() {
		List<String> entries = new ArrayList<String>();
		for (CharSequence item : shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getItems())
			entries.add(item.toString());
		return entries;
	}

	/** Presses the positive button of the dialog that the app shows last. */
	public static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Picks an entry of the dialog that the app shows last. */
	public static void choose(String entry) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ShadowAlertDialog sd = shadowOf(dialog);
		for (int i = 0; i < sd.getItems().length; i++)
			if (entry.equals(sd.getItems()[i].toString())) {
				sd.clickOnItem(i);
				ShadowLooper.idleMainLooper();
				return;
			}
		fail("no entry " + entry);
	}

	/** Signs in with the login form of the channel's side panel, as a user does there. */
	public static void signIn(final ChannelActivity<?> channel, String email, String password) throws Exception {
		final ListView list = list(channel);
		final ListAdapter before = list.getAdapter();
		((EditText) channel.findViewById(R.id.login_et_email)).setText(email);
		((EditText) channel.findViewById(R.id.login_et_password)).setText(password);
		channel.findViewById(R.id.login_bt_login).performClick();
		untilToast("登录成功");
		// the list is loaded again for the user
		until("the list loaded again", new Check() {
			public boolean done() {
				return list.getAdapter() != before;
			}
		});
	}

	/** Pulls the list down from its top by the given height and lets go. */
	public static void pull(ListView list, int height) {
		ShadowLooper.idleMainLooper();
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 2, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 2 + height * i / 10f, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, 2 + height, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Scrolls the list to its last row, as a user does to reach the "more" row. */
	public static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();
	}

	/** A post of the store, by id. */
	public static JSONObject item(long id) {
		return store().item(id);
	}
}
