package com.landedor.ui.single;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.AppHost;
import com.landedor.kj.ui.single.HomeActivity;
import com.landedor.logic.MainService;
import com.landedor.ui.channel.TouxiangActivity;
import com.landedor.zipai.ui.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The steps that the account tests share: the start to the home screen, the screens that follow, the login. */
public class AccountSteps {

	public interface Check {
		boolean done();
	}

	/** A later run of the app (not the first): the splash screen, its enter button, the home screen. */
	public static MainActivity home() throws Exception {
		AppHost.server();
		AppHost.install();
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("config", 0).edit().putString("version", "2.7").putInt("version_code", 26).commit();
		// a new process: no one signed in yet
		MainService.firstLoad = false;
		MainService.user = null;
		MainService.newsNumItem = null;
		Activity logo = AppHost.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		logo.findViewById(R.id.logo_bt_enter).performClick();
		return next(MainActivity.class);
	}

	/** Opens the screen that the app starts next, which must be of the given class. */
	public static <T extends Activity> T next(Class<T> expected) throws Exception {
		return expected.cast(AppHost.open(nextIntent(expected)));
	}

	/** The intent of the screen that the app starts next (of the given class, unless null). */
	public static Intent nextIntent(Class<? extends Activity> expected) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			ShadowLooper.idleMainLooper();
			next = shadowOf(app).getNextStartedActivity();
			if (next == null)
				Thread.sleep(100);
		}
		assertNotNull("no screen opened, expected " + expected, next);
		if (expected != null)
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

	public static void untilToast(final String text) throws Exception {
		until("toast " + text, new Check() {
			public boolean done() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void untilText(final Activity a, final int id, final String expected) throws Exception {
		until(expected, new Check() {
			public boolean done() {
				return expected.equals(text(a, id));
			}
		});
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Signs in from the home screen's account entry; the home screen then opens the user's space. */
	public static MainActivity loggedIn(String email, String password) throws Exception {
		MainActivity home = home();
		home.findViewById(R.id.main_metro_rl_user).performClick();
		Intent loginIntent = nextIntent(LoginActivity.class);
		final LoginActivity login = (LoginActivity) AppHost.open(loginIntent);
		type(login, R.id.login_et_email, email);
		type(login, R.id.login_et_password, password);
		login.findViewById(R.id.login_bt_login).performClick();
		until("login screen closes", new Check() {
			public boolean done() {
				return login.isFinishing();
			}
		});
		shadowOf(home).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// the space that the home screen then opens is not followed here
		nextIntent(HomeActivity.class);
		return home;
	}

	/**
	 * Signs in, opens a channel from the home screen ("today": the avatar channel) and taps the
	 * row of its side panel's user menu (我的主页, 资料设置, 我的关注, 我的粉丝, 留言板, 通知, ...).
	 */
	public static <T extends Activity> T fromPanel(int row, Class<T> expected) throws Exception {
		MainActivity home = loggedIn("xiaomi@example.com", "123456");
		home.findViewById(R.id.main_metro_rl_today).performClick();
		TouxiangActivity channel = next(TouxiangActivity.class);
		ListView menu = (ListView) channel.findViewById(R.id.user_oprate_lv);
		menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, menu.getAdapter().getItemId(row));
		return next(expected);
	}

	/** The list of the screen once it has rows. */
	public static ListView filled(Activity a, int id) throws Exception {
		final ListView list = (ListView) a.findViewById(id);
		until("rows in the list", new Check() {
			public boolean done() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		ShadowLooper.idleMainLooper();
		return list;
	}

	/** Taps the list's row at position, as a user does. */
	public static void tapRow(ListView list, int position) {
		ShadowLooper.idleMainLooper();
		android.view.View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null)
			row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}
}
