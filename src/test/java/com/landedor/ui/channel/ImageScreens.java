/*
 * Helpers shared by the image channel and avatar tests. They open the activity a click starts,
 * give background requests time to finish, find a screen's HeadListView, and sign in through
 * AppHost before waiting for MainService.user to be filled.
 */
package com.landedor.ui.channel;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.landedor.AppHost;
import com.landedor.logic.MainService;
import com.landedor.view.HeadListView;

import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** The image channels' own steps: a tap that opens a screen, a channel's list, the side panel's login, a pause for queued requests. */
public class ImageScreens {

	/** Clicks the view and opens the screen that it starts (within 3 s). */
	public static Activity open(Activity from, View v) throws Exception {
		// Clearing the started-activity queue first makes openNext return the activity this click
		// starts, not one left over from an earlier step.
		shadowOf(from).clearNextStartedActivities();
		v.performClick();
		return AppHost.openNext(3000);
	}

	/** Lets queued requests finish (MainService polls every second). */
	public static void settle() throws Exception {
		// Trace: 25 rounds of a looper idle plus a 100 ms sleep come to about 2.5 s of wall time,
		// which spans at least two of the service's one-second polls.
		for (int i = 0; i < 25; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
	}

	/** The screen's list (a channel's HeadListView). */
	public static ListView list(Activity a) {
		// Returns the first HeadListView in the window's view tree, typed as a plain ListView.
		return AppHost.find(a.getWindow().getDecorView(), HeadListView.class);
	}

	/** Signs in through a screen's login form (a channel's side panel, or the login screen). */
	public static void login(Activity channel, String email, String password) throws Exception {
		AppHost.login(channel, email, password);
		AppHost.until("the signed-in user", 10000, new AppHost.Check() {
			public boolean done() {
				// The wait ends only once the user object and its nickname are both non-null.
				return MainService.user != null && MainService.user.getNickname() != null;
			}
		});
	}
}
