/*
 * Test helpers that drive the whole app under Robolectric. server() starts one AppServer per JVM
 * and sets the app.server property. open builds an activity from an intent and then runs every
 * service the app asked to start, and follow and nextStarted chain the screens the app starts. App
 * requests finish on other threads, so waitFor keeps idling the main looper and sleeping until a
 * check holds; until, untilToast, untilShown and returnResult build on it. The view-tree searches
 * look only at visible views, and show numbers its screenshots with a counter shared by the whole
 * JVM.
 */
package com.landedor;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.landedor.logic.MainService;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.single.MainActivity;
import com.landedor.zipai.ui.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start under Robolectric: the stand-in server, the launcher activity, the
 * activities and services that the app starts, and what each screen shows (its texts, and a
 * screenshot under target/screens/); and the steps that the tests share.
 */
public class AppHost {

	/**
	 * This is shared by every test in the JVM and created lazily under the class lock.
	 */
	private static AppServer server;
	/**
	 * The counter prefixes screenshot names, so the files sort in the order they were taken across
	 * the run.
	 */
	private static int shots;

	/** Starts the stand-in server once per test JVM and points the app at it. */
	public static synchronized AppServer server() {
		if (server == null) {
			try {
				server = AppServer.start(0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// The property is set only after a successful start, so after a failure server stays
			// null and the next call tries again.
			System.setProperty("app.server", "http://127.0.0.1:" + server.getPort() + "/");
		}
		return server;
	}

	/** Grants the manifest's permissions, as an install does. */
	public static void install() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE",
				"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.INTERNET");
	}

	/** Starts the activity of the intent, and runs the services that the app has asked for. */
	public static Activity open(Intent intent) throws Exception {
		// The intent must name its class; one without a component throws a NullPointerException
		// here.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume and makes its window visible.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		// Services started during those callbacks run before this returns, so their work is under
		// way when the test inspects the screen.
		startServices();
		return c.get();
	}

	/**
	 * Follows the app from the given screen: each screen that it starts within waitMs is opened in
	 * turn. Returns the screen where the app arrives.
	 */
	public static Activity follow(Activity from, long waitMs) throws Exception {
		Activity current = from;
		show(current);
		while (true) {
			// Each wait idles the main looper, which lets the newly opened screen start the next
			// one; a null after waitMs ends the chain.
			Intent next = nextStarted(waitMs);
			if (next == null)
				return current;
			current = open(next);
			show(current);
		}
	}

	/** Launches the manifest's launcher activity and follows the app from it. */
	public static Activity start(long waitMs) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return follow(open(launch), waitMs);
	}

	public static void startServices() {
		Intent s;
		// The queue is drained until empty, so a service that starts another in its onStartCommand
		// is run too.
		while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = Class.forName(s.getComponent().getClassName()).asSubclass(Service.class);
				// Each command is sent with flags 0 and startId 1.
				Robolectric.buildService(cls, s).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Prints the screen's class and visible texts, and saves its screenshot. */
	public static List<String> show(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		List<String> texts = texts(root);
		System.out.println("[screen] " + a.getClass().getName() + " " + texts);
		// A window not yet laid out has zero size, and Bitmap.createBitmap rejects that, so
		// 480x800 is used instead.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		// For example, the third screenshot, taken of a LoginActivity, is 3-LoginActivity.png.
		FileOutputStream out = new FileOutputStream(new File(dir, (++shots) + "-" + a.getClass().getSimpleName() + ".png"));
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return texts;
	}

	/** The visible texts under the view. */
	public static List<String> texts(View v) {
		List<String> texts = new ArrayList<String>();
		collect(v, texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		// A hidden or gone view hides its whole subtree, so its children are not visited.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Buttons and EditTexts are TextViews too, so their labels and input are collected; empty
		// texts are not.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}

	/** A condition that a step waits for. */
	public interface Check {
		boolean done() throws Exception;
	}

	/**
	 * Runs the main looper until the check holds (the requests run on other threads), at most ms;
	 * returns whether it holds. The bounds are given for an idle machine: a busy one (CI, two
	 * cores) gets three times as long.
	 */
	public static boolean waitFor(long ms, Check check) throws Exception {
		// For example, waitFor(10000, ...) gives up after 30 s.
		long end = System.currentTimeMillis() + 3 * ms;
		while (true) {
			// The looper is idled and the check tested before the deadline test, so the check runs
			// at least once even when ms is 0.
			ShadowLooper.idleMainLooper();
			if (check.done())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			// The pause lets other threads post their results before the next idle.
			Thread.sleep(50);
		}
	}

	/** Runs the main looper until the check holds; fails when it does not within ms. */
	public static void until(String what, long ms, Check check) throws Exception {
		if (!waitFor(ms, check))
			fail("not seen within " + ms / 1000 + " s: " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
	}

	/** Waits (at most ms) until the latest toast is the text. */
	public static void untilToast(final String text, long ms) throws Exception {
		until("toast " + text, ms, new Check() {
			public boolean done() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits (at most ms) until the screen shows the text. */
	public static void untilShown(final Activity a, final String text, long ms) throws Exception {
		until(text + " on " + a.getClass().getSimpleName(), ms, new Check() {
			public boolean done() {
				return shows(a, text);
			}
		});
	}

	/** The screen that the app starts next, waiting at most ms for it; null if none. */
	public static Intent nextStarted(long ms) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(ms, new Check() {
			public boolean done() {
				// getNextStartedActivity takes the intent off the queue, so each started screen is
				// returned only once.
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// This is null when the wait timed out, so the boolean from waitFor is not needed.
		return next[0];
	}

	/** The intent of the screen that the app starts next (within 10 s), of the given class unless null. */
	public static Intent started(Class<?> expected) throws Exception {
		Intent next = nextStarted(10000);
		assertNotNull("no screen opened, expected " + expected, next);
		if (expected != null)
			assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Opens the screen that the app starts next (within 10 s), which must be of the given class. */
	public static <T extends Activity> T next(Class<T> expected) throws Exception {
		return expected.cast(open(started(expected)));
	}

	/** Opens the screen that the app starts next within ms; fails when there is none. */
	public static Activity openNext(long ms) throws Exception {
		Intent next = nextStarted(ms);
		assertNotNull("no screen started", next);
		return open(next);
	}

	/** Waits until child finishes and hands its result back to caller, as Android does. */
	public static void returnResult(Activity caller, Intent started, final Activity child) throws Exception {
		until(child.getClass().getSimpleName() + " finishes", 10000, new Check() {
			public boolean done() {
				return child.isFinishing();
			}
		});
		ShadowActivity s = shadowOf(child);
		// The child's result code and data reach the caller's onActivityResult for the request of
		// that intent, and the looper then runs whatever the caller posts in reply.
		shadowOf(caller).receiveResult(started, s.getResultCode(), s.getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** A later run of the app (the tips were seen, no one signed in): the splash screen, its enter button, the home screen. */
	public static MainActivity home() throws Exception {
		return home(false);
	}

	/** A later run of the app, as home(); with keepSession, the user that an earlier run stored is signed in again. */
	public static MainActivity home(boolean keepSession) throws Exception {
		server();
		install();
		Application app = RuntimeEnvironment.getApplication();
		// The settings are stored as an earlier run would leave them, so this start counts as a
		// later one.
		app.getSharedPreferences("config", 0).edit().putString("version", "2.7").putInt("version_code", 26).commit();
		// a new process: no one signed in yet
		MainService.firstLoad = false;
		MainService.user = null;
		MainService.newsNumItem = null;
		// The launcher is opened only after the statics are reset, so it starts from a clean
		// session.
		Activity logo = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		if (!keepSession)
			// a user that an earlier test stored is not this run's
			MainService.user = null;
		// The enter button starts the home screen, which next() opens after checking its class.
		logo.findViewById(R.id.logo_bt_enter).performClick();
		return next(MainActivity.class);
	}

	/** The app started, then a channel's list of the newest posts, as its tag screen's "今日最新" opens it. */
	public static Activity channel(Class<? extends Activity> cls, String type, String typeName) throws Exception {
		// The app is started first, so the server, permissions and session are as after a normal
		// start.
		home();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		intent.putExtra("method", "latest");
		intent.putExtra("title", "今日最新");
		intent.putExtra("type", type);
		intent.putExtra("typeName", typeName);
		return open(intent);
	}

	/** Fills a login form (the login screen's, or a channel's side panel) and presses its button. */
	public static void login(Activity form, String email, String password) {
		type(form, R.id.login_et_email, email);
		type(form, R.id.login_et_password, password);
		form.findViewById(R.id.login_bt_login).performClick();
	}

	/** Signs in on the login screen of the intent; returns the login screen once it has finished. */
	public static Activity signIn(Intent loginIntent, String email, String password) throws Exception {
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		final Activity login = open(loginIntent);
		login(login, email, password);
		// The sign-in finishes off the main thread, so the test waits for the screen to finish
		// before it checks MainService.user.
		until("the login screen closes", 10000, new Check() {
			public boolean done() {
				return login.isFinishing();
			}
		});
		// This runs what finishing posted before the user is checked.
		ShadowLooper.idleMainLooper();
		assertNotNull(MainService.user);
		return login;
	}

	/** A post of the stand-in server's store, by id. */
	public static JSONObject item(long id) {
		// This starts the server if no test has started it yet.
		return server().store.item(id);
	}

	public static String text(Activity a, int id) {
		// The view must be a TextView, otherwise the cast throws.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Lays the view tree out on a phone-sized screen, so that lists make their rows. */
	public static void layout(Activity a) {
		layout(a, 800);
	}

	public static void layout(Activity a, int height) {
		View root = a.getWindow().getDecorView();
		// The width is exactly 480 px, the same as show's default width.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, height);
	}

	public static boolean shows(Activity a, String text) {
		return find(a, text) != null;
	}

	/** Whether a visible TextView under v shows exactly text. */
	public static boolean shows(View v, String text) {
		return find(v, text) != null;
	}

	public static TextView find(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}

	/** The visible TextView under v that shows exactly text, or null. */
	public static TextView find(View v, String text) {
		// A null v lets callers pass a findViewById result directly.
		if (v == null || v.getVisibility() != View.VISIBLE)
			return null;
		// Only an exact match counts here; contains() looks for the text inside.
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
		// Unlike the text searches, this ignores visibility. It searches depth first, with
		// children in order.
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

	/** Taps the list's row at position (laid out, or made by the adapter), as a user does. */
	public static void clickRow(ListView list, int position) {
		ShadowLooper.idleMainLooper();
		// Children are indexed from the first visible position; for example, position 12 with
		// first visible 10 is child 2.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null)
			row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		ShadowLooper.idleMainLooper();
	}

	/** Taps the list's first laid-out row that shows text within its texts; returns whether there was one. */
	public static boolean clickRow(ListView list, String text) {
		// Only laid-out children are searched, so a list never laid out matches nothing.
		for (int i = 0; i < list.getChildCount(); i++)
			if (contains(list.getChildAt(i), text)) {
				clickRow(list, list.getFirstVisiblePosition() + i);
				return true;
			}
		return false;
	}
}
