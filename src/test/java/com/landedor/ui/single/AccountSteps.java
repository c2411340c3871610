/*
 * Shared steps for the account tests, all built on AppHost's polling and started-intent helpers.
 * loggedIn signs in through the home screen's account entry. fromPanel builds on it to reach a
 * screen from the avatar channel's side menu. untilText and filled wait for asynchronous server
 * data to reach a view.
 */
package com.landedor.ui.single;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.landedor.AppHost;
import com.landedor.kj.ui.single.HomeActivity;
import com.landedor.ui.channel.TouxiangActivity;
import com.landedor.zipai.ui.R;

import org.robolectric.shadows.ShadowLooper;

/** The account tests' own steps: a text to wait for, the login from the home screen, a panel's rows, a filled list. */
public class AccountSteps {

	/**
	 * Polls up to 15 s until the view's text equals expected. The expected text also serves as the
	 * wait's description.
	 */
	public static void untilText(final Activity a, final int id, final String expected) throws Exception {
		AppHost.until(expected, 15000, new AppHost.Check() {
			public boolean done() {
				return expected.equals(AppHost.text(a, id));
			}
		});
	}

	/** Signs in from the home screen's account entry; the home screen then opens the user's space. */
	public static MainActivity loggedIn(String email, String password) throws Exception {
		MainActivity home = AppHost.home();
		// As a guest, the account entry starts LoginActivity; started takes that intent so it can
		// be signed in directly.
		home.findViewById(R.id.main_metro_rl_user).performClick();
		Intent loginIntent = AppHost.started(LoginActivity.class);
		Activity login = AppHost.signIn(loginIntent, email, password);
		// Handing the login's result back to home lets home go on to start the user's space.
		AppHost.returnResult(home, loginIntent, login);
		// the space that the home screen then opens is not followed here
		AppHost.started(HomeActivity.class);
		return home;
	}

	/**
	 * Signs in, opens a channel from the home screen ("today": the avatar channel) and taps the
	 * row of its side panel's user menu (我的主页, 资料设置, 我的关注, 我的粉丝, 留言板, 通知, ...).
	 */
	public static <T extends Activity> T fromPanel(int row, Class<T> expected) throws Exception {
		// Every panel test signs in as the same fixed account, so panel screens show that user's
		// data.
		MainActivity home = loggedIn("xiaomi@example.com", "123456");
		home.findViewById(R.id.main_metro_rl_today).performClick();
		TouxiangActivity channel = AppHost.next(TouxiangActivity.class);
		ListView menu = (ListView) channel.findViewById(R.id.user_oprate_lv);
		// The row's view is built by the adapter itself, so the click needs no prior layout of the
		// menu. The position and item id are the row's own.
		menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, menu.getAdapter().getItemId(row));
		return AppHost.next(expected);
	}

	/** The list of the screen once it has rows. */
	public static ListView filled(Activity a, int id) throws Exception {
		final ListView list = (ListView) a.findViewById(id);
		AppHost.until("rows in the list", 15000, new AppHost.Check() {
			public boolean done() {
				// Waits only for the adapter to report at least one item.
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		// Idling the main looper runs posted layout work, so the list's child views exist for the
		// caller.
		ShadowLooper.idleMainLooper();
		return list;
	}
}
