package com.landedor.ui.write;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.landedor.AppHost;
import com.landedor.logic.MainService;
import com.landedor.ui.LogoActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.zipai.ui.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The steps of the write and topic tests: a returning user's start, a channel opened as its tag page opens it, the sign-in that a write button asks for. */
public class WriteHost {

	/** A condition that await waits for. */
	public interface Until {
		boolean done();
	}

	/** Waits (at most 10 s) until the condition holds, running the main looper meanwhile. */
	public static void await(Until until) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!until.done()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
	}

	/** A later run of the app (the tips were seen): the splash screen starts the service and opens the home screen. */
	public static Activity home() throws Exception {
		MainService.user = null;// a new process: nobody signed in yet
		AppHost.server();
		AppHost.install();
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("version", "2.7").putInt("version_code", 26).commit();
		Activity logo = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), LogoActivity.class));
		logo.findViewById(R.id.logo_bt_enter).performClick();
		return AppHost.follow(logo, 500);
	}

	/** Opens a channel the way its tag page does (TagsActivity's middle tags). */
	public static Activity channel(Class<? extends Activity> cls, String type, String typeName) throws Exception {
		home();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		intent.putExtra("method", "latest");
		intent.putExtra("title", "今日最新");
		intent.putExtra("type", type);
		intent.putExtra("typeName", typeName);
		return AppHost.open(intent);
	}

	/** Taps the channel's write button; signs in on the login screen that it opens; returns the composer that the channel then opens. */
	public static Activity writeSignedIn(Activity channel, String email, String password) throws Exception {
		channel.findViewById(R.id.title_ib_write).performClick();
		Intent loginIntent = shadowOf(channel).getNextStartedActivity();
		Activity login = signIn(loginIntent, email, password);
		returnTo(channel, loginIntent, login);
		return open(channel);
	}

	/** Signs in on the login screen of the intent; returns the finished login screen. */
	public static Activity signIn(Intent loginIntent, String email, String password) throws Exception {
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		final Activity login = AppHost.open(loginIntent);
		((EditText) login.findViewById(R.id.login_et_email)).setText(email);
		((EditText) login.findViewById(R.id.login_et_password)).setText(password);
		login.findViewById(R.id.login_bt_login).performClick();
		await(new Until() {
			public boolean done() {
				return login.isFinishing();
			}
		});
		assertNotNull(MainService.user);
		return login;
	}

	/** Opens the screen that the activity started last. */
	public static Activity open(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", next);
		return AppHost.open(next);
	}

	/** Hands the finished screen's result to the screen that started it for a result. */
	public static void returnTo(Activity caller, Intent started, Activity finished) {
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Waits until the composer's labels (task 9) show and ticks the first of the first group. */
	public static void pickLabel(final Activity composer) throws Exception {
		await(new Until() {
			public boolean done() {
				return boxes(composer.findViewById(R.id.label_view_ll_label1)).size() > 0;
			}
		});
		boxes(composer.findViewById(R.id.label_view_ll_label1)).get(0).performClick();
	}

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
		ShadowLooper.idleMainLooper();
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		return holds(root, text);
	}

	public static void awaitShows(final Activity a, final String text) throws Exception {
		await(new Until() {
			public boolean done() {
				return shows(a, text);
			}
		});
	}

	private static boolean holds(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (holds(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the screen finishes, and checks that it answers RESULT_OK. */
	public static void awaitFinish(final Activity a) throws Exception {
		await(new Until() {
			public boolean done() {
				return a.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}
}
