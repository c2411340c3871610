/*
 * Exercises the settings-side screens against the Store returned by FavHost.start(), whose lists
 * (installs, feedback, version) show what reached the server. The helpers open a screen by class,
 * read a TextView's text, read the app's "config" preferences, register a skin package with
 * Robolectric's package manager, and wait for the server's latest install record. Loops that drain
 * AppHost.nextStarted(0) clear intents started earlier, so the next one read is the answer to the
 * step under test. The new-version test puts the store's version and MainService.isDownload back
 * in finally.
 */
package com.landedor.ui.single;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.logic.MainService;
import com.landedor.receiver.NightModeReceiver;
import com.landedor.ui.FavHost;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The small screens: themes and the night-mode notice, new version, feedback, the static pages,
 * recommended apps and photo editing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmallScreensTest {

	/**
	 * Builds an explicit intent for the class and opens that screen through AppHost.
	 */
	private static Activity open(Class<?> cls) throws Exception {
		return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The "config" preferences file is where the screens keep the theme, the skin's package name
	 * and the night-notice state that the tests check.
	 */
	private static SharedPreferences config() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/**
	 * A skin package, as its APK installs it. A skin carries the app's resources under the same
	 * ids with other art; here it is the app's own resource table.
	 */
	private static void installSkin(String packageName) throws Exception {
		// Robolectric's test_config.properties names the resource APK built for the tests; its
		// path becomes the skin's source directory, so loading the skin loads that table.
		Properties config = new Properties();
		config.load(SmallScreensTest.class.getResourceAsStream("/com/android/tools/test_config.properties"));
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "2.7";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.sourceDir = config.getProperty("android_resource_apk");
		info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
		// Registers the package with Robolectric's package manager, so the app sees the skin as
		// installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private static JSONObject lastInstallRecord(final Store store, final String mode) throws Exception {
		// Only the newest record counts: the wait ends once the store's last install record has
		// the asked mode, and that record is returned.
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return store.installs.size() > 0 && mode.equals(store.installs.get(store.installs.size() - 1).getString("mode"));
			}
		}));
		return store.installs.get(store.installs.size() - 1);
	}

	@Test
	public void themeSwitchesToAnInstalledSkinAndBackAndTellsTheServer() throws Exception {
		Store store = FavHost.start();
		FavHost.signIn(store, 1);
		installSkin("com.landedor.night.ui");
		// Opens the theme screen through the "more" screen's theme row, as a user reaches it.
		Activity theme = fromMore(open(UserInfoMoreActivity.class), R.id.user_info_more_theme, ThemeActivity.class);
		assertEquals("当前使用：默认主题", text(theme, R.id.usertheme_tv_def));
		// With the skin installed, the night row's download button stays hidden.
		assertEquals(View.GONE, theme.findViewById(R.id.usertheme_bt_night).getVisibility());

		// Choosing the night row stores theme 1 with the skin's package name and sends a
		// theme_night record for user 1.
		theme.findViewById(R.id.usertheme_ll_night).performClick();
		assertEquals(1, config().getInt("theme", -1));
		assertEquals("com.landedor.night.ui", config().getString("packagename", ""));
		assertEquals("当前使用：夜间模式", text(theme, R.id.usertheme_tv_night));
		assertEquals(1L, lastInstallRecord(store, "theme_night").getLongValue("uid"));

		theme.findViewById(R.id.usertheme_ll_def).performClick();
		assertEquals(0, config().getInt("theme", -1));
		// Back on the default theme, the app's layout context is the application itself, not the
		// skin.
		assertEquals(RuntimeEnvironment.getApplication(), MainService.layoutContext);
		assertEquals("当前使用：默认主题", text(theme, R.id.usertheme_tv_def));
		lastInstallRecord(store, "theme_default");
		// the theme has changed since the screen opened: back goes home, to redraw in it
		while (AppHost.nextStarted(0) != null)
			;
		// Calls the key handler directly, as a hardware back press would.
		theme.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), AppHost.nextStarted(0).getComponent().getClassName());
		assertTrue(theme.isFinishing());
	}

	/** A skin that is not installed: its button downloads the package from the server, then opens it for install. */
	@Test
	public void skinIsDownloadedAndOpenedForInstall() throws Exception {
		FavHost.start();
		// External storage must be mounted, or there is nowhere to write the download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final Activity theme = fromMore(open(UserInfoMoreActivity.class), R.id.user_info_more_theme, ThemeActivity.class);
		theme.findViewById(R.id.usertheme_bt_night).performClick();
		// The button's label changing to its use-the-skin text marks the end of the download.
		AppHost.until("the download ends", 10000, new AppHost.Check() {
			public boolean done() {
				return text(theme, R.id.usertheme_bt_night).equals("使用夜间模式");
			}
		});
		while (AppHost.nextStarted(0) != null)
			;
		theme.findViewById(R.id.usertheme_bt_night).performClick();
		Intent install = AppHost.nextStarted(0);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file's length must equal the exact byte count expected, which shows that the whole
		// package arrived.
		assertEquals(2027947, new File(install.getData().getPath()).length());
		// the package lies in the app's own folder, where no other app can replace it
		assertTrue(install.getData().getPath().startsWith(theme.getExternalFilesDir(null).getPath()));
	}

	@Test
	public void nightNoticeStopsAfterTheFourthCancelAndItsButtonTurnsNightModeOn() throws Exception {
		FavHost.start();
		// Night mode starts off, so the notice has something to offer.
		MainService.isNightMode = false;
		// A screen must be open, since the receiver asks the current screen to show the notice.
		open(FAQActivity.class);
		// Expected counter after each cancel. On pass i the stored count is times[i], and the
		// notice stays enabled while i < 3. On the fourth pass (i = 3) the count reaches 3 and
		// night_notice turns false.
		int[] times = { 0, 1, 2, 3 };
		for (int i = 0; i < times.length; i++) {
			// the 20:00 alarm asks the current screen for the notice
			new NightModeReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			// Runs the work that the cancel posted to the main looper before the preferences are
			// read.
			ShadowLooper.idleMainLooper();
			assertEquals(times[i], config().getInt("night_notice_times", -1));
			assertEquals(i < 3, config().getBoolean("night_notice", true));
		}

		installSkin("com.landedor.night.ui");
		// With the skin installed, the notice's positive button turns night mode on, stores the
		// skin as the theme, swaps the layout context to the skin's package, and starts the theme
		// screen.
		new NightModeReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(MainService.isNightMode);
		assertEquals(1, config().getInt("theme", -1));
		assertEquals("com.landedor.night.ui", config().getString("packagename", ""));
		assertEquals("com.landedor.night.ui", MainService.layoutContext.getPackageName());
		assertEquals(ThemeActivity.class.getName(), AppHost.nextStarted(0).getComponent().getClassName());
	}

	@Test
	public void newVersionIsFoundOnTheServerDownloadedAndOpenedForInstall() throws Exception {
		Store store = FavHost.start();
		final Activity same = open(NewVersionActivity.class);
		// The status text stays empty until the server's version check is answered.
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return text(same, R.id.new_version_tv_down).length() > 0;
			}
		}));
		assertEquals("当前已经是最新版本", text(same, R.id.new_version_tv_down));
		assertEquals(View.GONE, same.findViewById(R.id.new_version_bt_update).getVisibility());

		String current = store.version.getString("version");
		// A higher version on the server makes the screen offer an update; the old value is put
		// back in finally.
		store.version.put("version", "2.8");
		try {
			// a phone with 200 MB free on its SD card (blocks of 4 KB)
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// The arguments are total, free and available blocks: 51200 blocks × 4096 bytes =
			// 209,715,200 bytes, which is 200 MB, and the total is 1,000,000 blocks.
			ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 51200, 51200);
			final Activity newer = open(NewVersionActivity.class);
			assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
				public boolean done() {
					return text(newer, R.id.new_version_tv_down).length() > 0;
				}
			}));
			assertEquals("检测到新版本", text(newer, R.id.new_version_tv_down));
			newer.findViewById(R.id.new_version_bt_update).performClick();
			// Item 0 of the update dialog starts the download and sets MainService.isDownload at
			// once.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			assertTrue(MainService.isDownload);
			// The open button becomes visible once the download is done.
			assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
				public boolean done() {
					return newer.findViewById(R.id.new_version_bt_open).getVisibility() == View.VISIBLE;
				}
			}));
			newer.findViewById(R.id.new_version_bt_open).performClick();
			Intent install = AppHost.nextStarted(0);
			assertEquals("application/vnd.android.package-archive", install.getType());
			File apk = new File(install.getData().getPath());
			// The server gives the size in KB, so the file must hold size × 1024 bytes; a size of
			// 100 would mean 102,400 bytes.
			assertEquals(store.version.getIntValue("size") * 1024, apk.length());
		} finally {
			store.version.put("version", current);
			// The flag is static, so it is reset for later tests.
			MainService.isDownload = false;
		}
	}

	@Test
	public void feedbackCountsItsCharactersAndReachesTheServer() throws Exception {
		final Store store = FavHost.start();
		// Signs in as user 2, whose id the stored feedback must carry.
		FavHost.signIn(store, 2);
		Activity advice = open(UserAdviceActivity.class);
		// The submit button is hidden while nothing is typed.
		assertEquals(View.GONE, advice.findViewById(R.id.user_advice_submit_text).getVisibility());
		((EditText) advice.findViewById(R.id.useradvice_write_et_info)).setText("夜间模式太暗");
		// The typed text is six characters long, so the counter reads 6 against the limit of 120.
		assertEquals("6/120", text(advice, R.id.useradvice_write_tv_info));
		// The store's size before submitting marks where the new record will land.
		final int before = store.feedback.size();
		advice.findViewById(R.id.user_advice_submit_text).performClick();
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return store.feedback.size() > before;
			}
		}));
		JSONObject record = store.feedback.get(before);
		assertEquals("夜间模式太暗", record.getString("content"));
		assertEquals(2L, record.getLongValue("uid"));
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// String.valueOf avoids a null message failing the check before the acknowledgment
				// dialog arrives.
				return d != null && "已收录，感谢你的意见反馈".equals(String.valueOf(shadowOf(d).getMessage()));
			}
		}));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the dialog's button, which should finish the feedback screen.
		ShadowLooper.idleMainLooper();
		assertTrue(advice.isFinishing());
	}

	/** Taps a row of the "more" screen and opens the screen it starts. */
	private static Activity fromMore(Activity more, int row, Class<?> expected) throws Exception {
		more.findViewById(row).performClick();
		// FavHost.opened is given the screen class the row should start.
		return FavHost.opened(expected);
	}

	@Test
	public void aboutDisclaimerAndFaqOpenFromTheMoreScreenAndCloseOnBack() throws Exception {
		FavHost.start();
		Activity more = open(UserInfoMoreActivity.class);
		Activity about = fromMore(more, R.id.user_info_more_about, AboutActivity.class);
		// The about page shows the about string resource as its text.
		assertEquals(about.getString(R.string.about), text(about, R.id.text_shenming));
		about.findViewById(R.id.shenming_ib_back).performClick();
		assertTrue(about.isFinishing());
		Activity shenming = fromMore(more, R.id.user_info_more_sm, ShenmingActivity.class);
		assertEquals(shenming.getString(R.string.shenmingtext), text(shenming, R.id.text_shenming));
		// Guards against an empty disclaimer resource: the equality above would pass for two empty
		// strings.
		assertTrue(text(shenming, R.id.text_shenming).length() > 0);
		Activity faq = fromMore(more, R.id.user_info_more_faq, FAQActivity.class);
		// The FAQ image is loaded as the view's background.
		assertTrue(faq.findViewById(R.id.faq_iv_image1).getBackground() != null);
		faq.findViewById(R.id.userinfo_more_back).performClick();
		assertTrue(faq.isFinishing());
	}

	@Test
	public void recommendedAppsComeFromTheServerAndATapDownloadsOne() throws Exception {
		FavHost.start();
		Activity faq = open(FAQActivity.class);
		// The options item with id 6 on the FAQ screen starts the recommended-apps screen.
		shadowOf(faq).clickMenuItem(6);
		Intent next = AppHost.nextStarted(0);
		assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
		final Activity apps = AppHost.open(next);
		final ListView lv = (ListView) apps.findViewById(R.id.app_lv);
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				// The server lists two apps; the adapter may not exist before its answer arrives.
				return FavHost.adapter(lv) != null && FavHost.adapter(lv).getCount() == 2;
			}
		}));
		// The list needs a layout pass before getChildAt can return its rows.
		AppHost.layout(apps);
		assertTrue(AppHost.show(apps).contains("个性相机"));
		// Taps the second app, which should hand a view intent for its APK on the server to the
		// system.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent download = AppHost.nextStarted(0);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(System.getProperty("app.server") + "apk/wallpaper.apk", download.getDataString());
	}

	@Test
	public void photoEditorRotatesTheGivenPictureAndReturnsTheSavedOne() throws Exception {
		FavHost.start();
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(picture);
		// A 40 × 20 picture, so a quarter turn shows up as swapped sides.
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// as the write screens open it (WriteZipaiActivity.startPhotoEditActivity)
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPhotoActivity.class);
		intent.setData(Uri.fromFile(picture));
		Activity edit = AppHost.open(intent);

		LinearLayout filters = (LinearLayout) edit.findViewById(R.id.rg_buttons);
		// The editor lays out 14 filter items in the row.
		assertEquals(14, filters.getChildCount());
		// Picking filter 11 moves the selection arrow to it and hides the first item's arrow.
		filters.getChildAt(11).performClick();
		assertEquals(View.VISIBLE, filters.getChildAt(11).findViewById(R.id.filter_item_arrow).getVisibility());
		assertEquals(View.INVISIBLE, filters.getChildAt(0).findViewById(R.id.filter_item_arrow).getVisibility());

		// A right turn rotates the picture a quarter turn, so the saved picture is 20 wide and 40
		// high.
		edit.findViewById(R.id.main_activity_image_filter_ib_turnright).performClick();
		edit.findViewById(R.id.main_activity_image_filter_bt_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The result intent's data is the file the editor saved, which is decoded here to check
		// its size.
		Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(shadowOf(edit).getResultIntent().getData().getPath()));
		assertEquals(20, saved.getWidth());
		assertEquals(40, saved.getHeight());
		assertTrue(edit.isFinishing());
	}
}
