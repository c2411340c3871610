package com.landedor.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Button;

import com.landedor.AppHost;
import com.landedor.logic.MainService;
import com.landedor.ui.single.MainActivity;
import com.landedor.ui.single.UpdateTipsActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start: the splash screen (with its enter button) opens the first-run tips, and a later run the home screen, unless back leaves it; after a crash, the splash screen again. The first test is also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

	@Test
	public void firstRunShowsTipsThenLaterRunShowsHome() throws Exception {
		AppHost.server();
		AppHost.install();
		Activity logo = AppHost.open(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.landedor.zipai.ui"));
		assertTrue(logo.findViewById(R.id.logo_bt_enter) instanceof Button);
		Activity first = AppHost.follow(logo, 7000);
		assertEquals(UpdateTipsActivity.class, first.getClass());
		// A later run is a new process: its static state starts anew.
		MainService.firstLoad = false;
		Activity later = AppHost.start(7000);
		assertEquals(MainActivity.class, later.getClass());
	}

	/** Back on the splash screen leaves the app: the home screen does not open after it. */
	@Test
	public void backOnSplashScreenOpensNothing() throws Exception {
		AppHost.server();
		AppHost.install();
		ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
		while (AppHost.nextStarted(0) != null)
			;
		logo.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(logo.get().isFinishing());
		logo.pause().stop().destroy();
		assertNull(AppHost.nextStarted(7000));
	}

	/** A crash on a worker thread while the home screen is open starts the splash screen again. */
	@Test
	public void crashStartsSplashScreenAgain() throws Exception {
		AppHost.home();
		Thread worker = new Thread() {
			public void run() {
				throw new IllegalStateException("crash");
			}
		};
		worker.start();
		worker.join();
		AppHost.started(LogoActivity.class);
	}
}
