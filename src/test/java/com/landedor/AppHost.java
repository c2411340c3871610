package com.landedor;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start under Robolectric: the stand-in server, the launcher activity, the
 * activities and services that the app starts, and what each screen shows (its texts, and a
 * screenshot under target/screens/).
 */
public class AppHost {

	private static AppServer server;
	private static int shots;

	/** Starts the stand-in server once per test JVM and points the app at it. */
	public static synchronized AppServer server() {
		if (server == null) {
			try {
				server = AppServer.start(0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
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
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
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
			Intent next = null;
			long end = System.currentTimeMillis() + waitMs;
			while (next == null && System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next == null)
					Thread.sleep(100);
			}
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
		while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = Class.forName(s.getComponent().getClassName()).asSubclass(Service.class);
				Robolectric.buildService(cls, s).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Prints the screen's class and visible texts, and saves its screenshot. */
	public static List<String> show(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		System.out.println("[screen] " + a.getClass().getName() + " " + texts);
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, (++shots) + "-" + a.getClass().getSimpleName() + ".png"));
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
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
}
