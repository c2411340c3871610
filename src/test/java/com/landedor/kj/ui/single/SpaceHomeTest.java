/*
 * Drives the entry into the space from the app's home screen, and the space home with its sliding
 * side menu. The first two tests start at MainActivity and go through the intro and then login or
 * registration. They hand each finished screen's result back up the chain, innermost first, until
 * the news center opens. swipe and back feed raw touch and key events to HomeActivity, so the
 * activity's own gesture and key handling moves the menu; isShowMenu reports where it stands. The
 * last test sends the notice broadcast by hand and checks the menu badge.
 */
package com.landedor.kj.ui.single;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.landedor.AppHost;
import com.landedor.kj.model.NewsCountItem;
import com.landedor.kj.ui.SpaceSteps;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.single.MainActivity;
import com.landedor.ui.single.RegisteActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Entry to the space from the home screen, and the space home with its side menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpaceHomeTest {

	/** A visitor taps the space tile: the intro asks for a login, and after it the home screen opens the news center. */
	@Test
	public void visitorLogsInFromIntroAndReachesNewsCenter() throws Exception {
		AppHost.server();
		AppHost.install();
		// A later run: the tips have been seen.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("version", "2.7").commit();
		// start is given a limit of 7000, and the first activity must be MainActivity, the screen
		// with the space tile.
		Activity main = AppHost.start(7000);
		assertEquals(MainActivity.class, main.getClass());
		main.findViewById(R.id.main_metro_rl_zone).performClick();
		Intent introIntent = AppHost.started(KJIntroduceActivity.class);
		Activity intro = AppHost.open(introIntent);
		intro.findViewById(R.id.kj_introduce_enter).performClick();
		Intent loginIntent = AppHost.started(LoginActivity.class);
		Activity login = AppHost.open(loginIntent);
		AppHost.login(login, "xiaomi@example.com", "123456");
		// Results go back innermost first: the login to the intro, then the intro to the home
		// screen, which then opens the news center.
		AppHost.returnResult(intro, loginIntent, login);
		AppHost.returnResult(main, introIntent, intro);
		Activity news = AppHost.next(KJNewsCenterHomeActivity.class);
		// The news center must list a known entry from the server once the login has gone through.
		AppHost.untilShown(news, "推荐一首好听的歌吧", 10000);
	}

	/** A visitor registers from the intro's login screen: the intro closes, the news center opens and lists the new account's first mood. */
	@Test
	public void visitorRegistersFromIntroAndListsFirstMood() throws Exception {
		MainActivity main = AppHost.home();
		main.findViewById(R.id.main_metro_rl_zone).performClick();
		Intent introIntent = AppHost.started(KJIntroduceActivity.class);
		Activity intro = AppHost.open(introIntent);
		intro.findViewById(R.id.kj_introduce_enter).performClick();
		Intent loginIntent = AppHost.started(LoginActivity.class);
		Activity login = AppHost.open(loginIntent);
		// The register button on the login screen opens RegisteActivity inside the same chain of
		// screens.
		login.findViewById(R.id.login_bt_register).performClick();
		Activity registe = AppHost.next(RegisteActivity.class);
		AppHost.type(registe, R.id.register_et_email, "kongjian@example.com");
		AppHost.type(registe, R.id.register_et_password, "abcdef");
		AppHost.type(registe, R.id.register_et_nickname, "新来的");
		registe.findViewById(R.id.register_bt_submit).performClick();
		// Success is detected by the toast, with a limit of 15000, longer than the other waits.
		AppHost.untilToast("恭喜您，注册成功。", 15000);
		// The results still travel from login to intro to home, so registering ends the same way
		// as logging in.
		AppHost.returnResult(intro, loginIntent, login);
		AppHost.returnResult(main, introIntent, intro);
		// SpaceSteps.publishMood posts the new account's first mood in the news center.
		SpaceSteps.publishMood(AppHost.next(KJNewsCenterHomeActivity.class), "新来的，请多关照");
	}

	/** A finger on the window: down at x1, moving to x2, up there. */
	private static void swipe(Activity a, float x1, float x2) {
		// Events go to the decor view, so the whole window's touch handling sees them.
		View decor = a.getWindow().getDecorView();
		// getHeight() / 2 is integer division done before the float conversion; for example, 1001
		// gives 500.
		float y = decor.getHeight() / 2;
		// All times are offsets from one uptime: down at t, five moves 20 ms apart, and up at t +
		// 120.
		long t = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
		// Move i of 5 is at x1 + (x2 - x1) * i / 5. From 10 to 470 the moves fall at 102, 194,
		// 286, 378 and 470, so the last move already reaches x2.
		for (int i = 1; i <= 5; i++)
			decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2, y, 0));
		// Runs the tasks that the gesture posted on the main looper, before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	private static void back(Activity a) {
		// onKeyDown is called directly with a single down event, so the activity's own key
		// handling decides what back does.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * The user tile opens HomeActivity without extras: the side menu shows the user from the server; a menu
	 * button brings its page over the menu, a drag opens the menu again, a tap on the page's edge closes it,
	 * back opens it and back on the open menu goes to the home screen.
	 */
	@Test
	public void homeOpensWithSideMenuThatOpensAndCloses() throws Exception {
		SpaceSteps.signIn("xiaomi@example.com", "123456");
		HomeActivity home = (HomeActivity) AppHost.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		// Opened without extras, the home starts with its menu showing.
		assertTrue(home.isShowMenu());
		AppHost.untilShown(home, "小米粒", 10000);
		// The level text comes from the signed-in user's record on the server.
		assertTrue(AppHost.shows(home, "lv3"));
		home.findViewById(R.id.kj_user_home_mine_ib_notice).performClick();
		AppHost.untilShown(home, "消息中心", 10000);
		assertFalse(home.isShowMenu());
		int width = home.getWindow().getDecorView().getWidth();
		// A drag from near the left edge to near the right edge opens the menu again.
		swipe(home, 10, width - 10);
		assertTrue(home.isShowMenu());
		AppHost.show(home);
		// Down, moves and up all happen at width - 10, so this is a tap near the right edge, where
		// the page lies beside the open menu; it must close the menu.
		swipe(home, width - 10, width - 10);
		assertFalse(home.isShowMenu());
		// Back with the page showing opens the menu. Back again on the open menu leaves for
		// MainActivity.
		back(home);
		assertTrue(home.isShowMenu());
		back(home);
		AppHost.started(MainActivity.class);
	}

	/** The service's broadcast of the news counts puts the system-notice count on the menu's badge, above 99 as "99+", and hides it at 0. */
	@Test
	public void noticeCountOfServiceShowsOnMenuBadge() throws Exception {
		SpaceSteps.signIn("xiaomi@example.com", "123456");
		HomeActivity home = (HomeActivity) AppHost.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		TextView badge = (TextView) home.findViewById(R.id.kj_user_home_mine_bt_systemnotice_count);
		// With no counts received yet, the badge is hidden.
		assertFalse(badge.isShown());
		NewsCountItem count = new NewsCountItem();
		count.setNotice(150);
		// The count travels as a NewsCountItem extra under notice_item, in a broadcast with the
		// com.landedor.action.notice action.
		Intent notice = new Intent("com.landedor.action.notice");
		notice.putExtra("notice_item", count);
		RuntimeEnvironment.getApplication().sendBroadcast(notice);
		// Idling the main looper lets the receiver run before the badge is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(badge.isShown());
		// 150 is above 99, so the badge shows 99+ and not the number.
		assertEquals("99+", badge.getText().toString());
		count.setNotice(0);
		RuntimeEnvironment.getApplication().sendBroadcast(notice);
		ShadowLooper.idleMainLooper();
		// At 0 the badge is hidden again.
		assertFalse(badge.isShown());
	}
}
