/*
 * Helpers that drive a text channel screen from a test. They locate the channel's list and add
 * posts straight into the server's store. They wait through AppHost.until for a toast, for text to
 * vanish or for a reloaded adapter, and they work the latest AlertDialog through its Robolectric
 * shadow. Steps that act on the UI (choose, pull, scrollToEnd) idle the main looper afterwards, so
 * work the app posts in response has run before the caller asserts.
 */
package com.landedor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.ui.channel.ChannelActivity;
import com.landedor.zipai.ui.R;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.Store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The steps of the text channels' tests that AppHost has not: a channel's list and its rows, a dialog, a sign-in on the side panel, a pull. */
public class TextSteps {

	/** The channel's HeadListView. */
	public static ListView list(Activity channel) {
		// The list is the first child of the container with id item_ll_listview. If that
		// container's first child is not a ListView, this cast throws ClassCastException.
		return (ListView) ((ViewGroup) channel.findViewById(R.id.item_ll_listview)).getChildAt(0);
	}

	/** Waits for a toast of the text (a screen may show a toast of its own view after it). */
	public static void untilToast(final String text) throws Exception {
		// Polls for up to 15 s. ShadowToast.showedToast looks through every toast shown so far,
		// not only the latest, so a toast that follows does not hide a match.
		AppHost.until("toast " + text, 15000, new AppHost.Check() {
			public boolean done() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Waits until the screen no longer shows the text. */
	public static void untilGone(final Activity a, final String text) throws Exception {
		AppHost.until(text + " gone from " + a.getClass().getSimpleName(), 15000, new AppHost.Check() {
			public boolean done() {
				return AppHost.find(a, text) == null;
			}
		});
	}

	/** Adds a post to the server's store, as another user's client would. */
	public static JSONObject post(String type, long uid, String text) {
		// The post goes straight into the store's item list, so the next request the app makes can
		// return it. Nothing here removes it: callers take it out themselves, or have the app
		// delete it.
		Store store = AppHost.server().store;
		JSONObject post = new JSONObject();
		post.put("id", store.nextId());
		post.put("type", type);
		post.put("uid", uid);
		post.put("time", Store.now());
		post.put("text", text);
		// Every post added here carries the same label.
		post.put("label", "励志");
		store.items.add(post);
		return post;
	}

	/** The list row (laid out now) that shows the text. */
	public static View row(ListView list, String text) {
		// Only rows laid out now are searched, so a row that is in the adapter but scrolled off
		// screen is not found.
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppHost.find(list.getChildAt(i), text) != null)
				return list.getChildAt(i);
		// fail throws AssertionError, so the return below is never reached. The message lists
		// every text the list shows, to show what was there instead.
		fail("no row shows " + text + ": " + AppHost.texts(list));
		return null;
	}

	/** The entries of the dialog that the app shows last. */
	public static List<String> entries() {
		List<String> entries = new ArrayList<String>();
		// Each item is turned into a String, so callers can test membership with plain strings.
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
				// After the item click, idling the main looper runs whatever the app posted in
				// response, such as a further dialog or a toast, before the caller checks it. If
				// no item matches, the loop ends and fail reports the entry.
				sd.clickOnItem(i);
				ShadowLooper.idleMainLooper();
				return;
			}
		fail("no entry " + entry);
	}

	/** Signs in with the login form of the channel's side panel, as a user does there. */
	public static void signIn(final ChannelActivity<?> channel, String email, String password) throws Exception {
		final ListView list = list(channel);
		// The adapter object is kept before login so that the reload can be told apart by
		// reference: the wait below ends once the list holds a different adapter object, not when
		// its contents change.
		final ListAdapter before = list.getAdapter();
		AppHost.login(channel, email, password);
		// The success toast is awaited first, so the adapter check only starts once the login has
		// gone through.
		untilToast("登录成功");
		// the list is loaded again for the user
		AppHost.until("the list loaded again", 15000, new AppHost.Check() {
			public boolean done() {
				return list.getAdapter() != before;
			}
		});
	}

	/** Pulls the list down from its top by the given height and lets go. */
	public static void pull(ListView list, int height) {
		// Idling first lets pending layout finish, so getWidth and the list's scroll position are
		// current.
		ShadowLooper.idleMainLooper();
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		// The gesture runs down the list's horizontal centre. For height 1500, the down is at y 2,
		// the ten moves reach y 152, 302 … 1502 at 20 ms steps up to t+200, and the up is at y
		// 1502 at t+240.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 2, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 2 + height * i / 10f, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, 2 + height, 0));
		// Runs the work the release posts, such as a refresh request, before the caller waits on
		// its result.
		ShadowLooper.idleMainLooper();
	}

	/** Scrolls the list to its last row, as a user does to reach the "more" row. */
	public static void scrollToEnd(ListView list) {
		// Idling lets the scroll, and anything the app starts on reaching the last row, run before
		// the caller checks.
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();
	}
}
