package com.landedor.ui.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.logic.MainService;
import com.landedor.view.HeadListView;
import com.landedor.zipai.ui.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The image channels' way in, as a user goes: the app's start, the home tiles, the side panel's login; and waits for the server's replies. */
public class ImageScreens {

	public interface Shown {
		boolean check();
	}

	/** Starts the app as a later run (the tips were seen, nobody signed in) and enters the home screen. */
	public static Activity home() throws Exception {
		MainService.user = null;
		AppHost.server();
		AppHost.install();
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("version", "2.7").commit();
		Activity logo = AppHost.start(100);
		logo.findViewById(R.id.logo_bt_enter).performClick();
		return AppHost.follow(logo, 2000);
	}

	/** Clicks the view and opens the screen that it starts. */
	public static Activity open(Activity from, View v) throws Exception {
		shadowOf(from).clearNextStartedActivities();
		v.performClick();
		return next(from);
	}

	/** Opens the screen that the given one started last. */
	public static Activity next(Activity from) throws Exception {
		Intent next = null;
		long end = System.currentTimeMillis() + 3000;
		while (next == null && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			next = shadowOf(from).getNextStartedActivity();
			if (next == null)
				Thread.sleep(50);
		}
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
		return AppHost.open(next);
	}

	/** Runs the main looper until the screen shows what is checked (10 s at most). */
	public static void until(Shown shown) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (shown.check())
				return;
			Thread.sleep(100);
		}
		fail("the screen did not show the server's reply in time (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
	}

	/** Lets queued requests finish (MainService polls every second). */
	public static void settle() throws Exception {
		for (int i = 0; i < 25; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
	}

	public static View text(Activity a, String s) {
		return text(a.getWindow().getDecorView(), s);
	}

	public static View text(View v, String s) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = text(((ViewGroup) v).getChildAt(i), s);
				if (f != null)
					return f;
			}
		return null;
	}

	/** The screen's list (a channel's HeadListView). */
	public static ListView list(Activity a) {
		return find(a.getWindow().getDecorView(), HeadListView.class);
	}

	@SuppressWarnings("unchecked")
	public static <V extends View> V find(View v, Class<V> cls) {
		if (cls.isInstance(v))
			return (V) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V f = find(((ViewGroup) v).getChildAt(i), cls);
				if (f != null)
					return f;
			}
		return null;
	}

	/** The visible texts of the screen (and a screenshot). */
	public static List<String> texts(Activity a) {
		try {
			return AppHost.show(a);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static boolean shows(Activity a, String s) {
		return text(a, s) != null;
	}

	/** Signs in through a screen's login form (a channel's side panel, or the login screen). */
	public static void login(Activity channel, String email, String password) throws Exception {
		((EditText) channel.findViewById(R.id.login_et_email)).setText(email);
		((EditText) channel.findViewById(R.id.login_et_password)).setText(password);
		channel.findViewById(R.id.login_bt_login).performClick();
		until(new Shown() {
			public boolean check() {
				return MainService.user != null && MainService.user.getNickname() != null;
			}
		});
	}

	/** A post of the stand-in server's store. */
	public static JSONObject item(long id) {
		return AppHost.server().store.item(id);
	}
}
