/*
 * Shared steps for the write and topic tests, built on AppHost and Robolectric shadows.
 * writeSignedIn and pickLabel run in that order and leave a composer ready for text. shows idles
 * the looper and lays the screen out before it searches the visible texts. awaitShows and
 * awaitFinish poll through AppHost.until with a 10 s limit.
 */
package com.landedor.ui.write;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.landedor.AppHost;
import com.landedor.zipai.ui.R;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The write and topic tests' own steps: the sign-in that a write button asks for, a composer's label, a laid-out screen's texts, a finished screen. */
public class WriteHost {

	/** Taps the channel's write button; signs in on the login screen that it opens; returns the composer that the channel then opens. */
	public static Activity writeSignedIn(Activity channel, String email, String password) throws Exception {
		channel.findViewById(R.id.title_ib_write).performClick();
		// On a signed-out channel the write button starts the login screen. Its intent is kept so
		// the login result can be returned to the channel, which then starts the composer that
		// openNext(0) opens.
		Intent loginIntent = shadowOf(channel).getNextStartedActivity();
		Activity login = AppHost.signIn(loginIntent, email, password);
		AppHost.returnResult(channel, loginIntent, login);
		return AppHost.openNext(0);
	}

	/** Waits until the composer's labels (task 9) show and ticks the first of the first group. */
	public static void pickLabel(final Activity composer) throws Exception {
		AppHost.until("the labels", 10000, new AppHost.Check() {
			public boolean done() {
				// The labels arrive later, so this polls until label_view_ll_label1 holds at least
				// one CheckBox; the tap afterwards walks the tree again to get a fresh list.
				return boxes(composer.findViewById(R.id.label_view_ll_label1)).size() > 0;
			}
		});
		boxes(composer.findViewById(R.id.label_view_ll_label1)).get(0).performClick();
	}

	/**
	 * Collects CheckBoxes depth-first in child order, so get(0) is the first box in layout order;
	 * a null view or a plain view gives an empty list.
	 */
	private static List<CheckBox> boxes(View v) {
		List<CheckBox> list = new ArrayList<CheckBox>();
		if (v instanceof CheckBox) {
			list.add((CheckBox) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				list.addAll(boxes(((ViewGroup) v).getChildAt(i)));
			}
		}
		return list;
	}

	/** Lays the screen out and tells whether one of its visible texts holds the text. */
	public static boolean shows(Activity a, String text) {
		// Idling the main looper first runs any posted UI work, so texts set by callbacks are in
		// the views before layout and search.
		ShadowLooper.idleMainLooper();
		AppHost.layout(a);
		return AppHost.contains(a.getWindow().getDecorView(), text);
	}

	public static void awaitShows(final Activity a, final String text) throws Exception {
		// The text and the screen's class name form the label passed to AppHost.until for this
		// wait.
		AppHost.until(text + " on " + a.getClass().getSimpleName(), 10000, new AppHost.Check() {
			public boolean done() {
				return shows(a, text);
			}
		});
	}

	/** Waits until the screen finishes, and checks that it answers RESULT_OK. */
	public static void awaitFinish(final Activity a) throws Exception {
		AppHost.until(a.getClass().getSimpleName() + " finishes", 10000, new AppHost.Check() {
			public boolean done() {
				return a.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}
}
