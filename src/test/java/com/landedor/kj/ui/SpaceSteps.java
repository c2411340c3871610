package com.landedor.kj.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landedor.AppHost;
import com.landedor.logic.MainService;
import com.landedor.model.User;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.sso.gexing.GeXingSSO_UserObject;

import static org.robolectric.Shadows.shadowOf;

/** Steps of the space tests: a signed-in user, waiting for the server's replies, screens started for a result. */
public class SpaceSteps {

	public interface Check {
		boolean done() throws Exception;
	}

	/** Starts the server and signs in as the login screen does (SSO, then MainService.user with id and verify). */
	public static void signIn(String email, String password) throws Exception {
		AppHost.server();
		AppHost.install();
		final String[] reply = new String[1];
		GeXingSSOManager.getInstance().sso_login(email, password, new GeXingSSOManager.Callback() {
			public void RequestSuccessful(String response, GeXingSSO_UserObject user) {
				reply[0] = response;
			}

			public void RequestTimedOut() {
				reply[0] = "";
			}

			public void RequestError(String message) {
				reply[0] = "";
			}
		});
		waitFor(new Check() {
			public boolean done() {
				return reply[0] != null;
			}
		});
		org.json.JSONObject json = new org.json.JSONObject(reply[0]);
		User user = new User();
		user.setId(Long.parseLong(json.getString("uid")));
		user.setVerify(json.getString("verify"));
		MainService.user = user;
	}

	/** Runs the main looper until the check holds (at most 10 s); returns whether it holds. */
	public static boolean waitFor(Check check) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (check.done())
				return true;
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
		return check.done();
	}

	/** The next screen that the app starts, checked to be of the given class. */
	public static Intent started(Class<?> expected) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Check() {
			public boolean done() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		Assert.assertNotNull(expected.getSimpleName() + " started", next[0]);
		Assert.assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Waits until child finishes and hands its result back to caller, as Android does. */
	public static void returnResult(Activity caller, Intent started, final Activity child) throws Exception {
		Assert.assertTrue(waitFor(new Check() {
			public boolean done() {
				return child.isFinishing();
			}
		}));
		ShadowActivity s = shadowOf(child);
		shadowOf(caller).receiveResult(started, s.getResultCode(), s.getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** Waits until the screen shows the text. */
	public static void waitShows(final Activity a, final String text) throws Exception {
		Assert.assertTrue(text, waitFor(new Check() {
			public boolean done() {
				return shows(a.getWindow().getDecorView(), text);
			}
		}));
	}

	/** Whether a visible TextView under v shows exactly text. */
	public static boolean shows(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return false;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	public static boolean shows(Activity a, String text) {
		return shows(a.getWindow().getDecorView(), text);
	}

	/** Taps the list's first row that shows text within its texts (as an item click); returns whether there was one. */
	public static boolean clickRow(android.widget.ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (contains(list.getChildAt(i), text)) {
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				ShadowLooper.idleMainLooper();
				return true;
			}
		}
		return false;
	}

	/** Whether a visible TextView under v has text within its text. */
	public static boolean contains(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return false;
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (contains(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** The first view of the class under v. */
	public static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v))
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		return null;
	}
}
