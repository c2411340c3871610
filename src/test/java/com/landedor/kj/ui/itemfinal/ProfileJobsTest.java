/*
 * Checks the signed-in user's profile pages by driving the activities and then reading the
 * server's stored user, so each change is checked both on screen and where it was saved.
 * openProfile signs in, opens HomeActivity with its side menu showing, and taps the profile
 * button. It returns only after known profile text appears. storedUser reads one user record from
 * the server's store by id. Each editor is opened from the intent the profile started, and its
 * result is handed back with AppHost.returnResult. After that the profile has to show the new
 * value.
 */
package com.landedor.kj.ui.itemfinal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioButton;

import com.landedor.AppHost;
import com.landedor.kj.ui.SpaceSteps;
import com.landedor.kj.ui.single.HomeActivity;
import com.landedor.kj.ui.single.SelfHomeActivity;
import com.landedor.logic.MainService;
import com.landedor.ui.single.MainActivity;
import com.landedor.wheel.WheelView;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The own profile in the space: shown from the server, gender and area changed through their editors; the settings page. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/** The side menu's 资料 button shows the signed-in user's profile. */
	private static Activity openProfile() throws Exception {
		SpaceSteps.signIn("xiaomi@example.com", "123456");
		HomeActivity home = (HomeActivity) AppHost.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		// toggle flips the menu, so it is called only when the menu is closed. Calling it on an
		// open menu would hide the button clicked next.
		if (!home.isShowMenu())
			home.toggle();
		home.findViewById(R.id.kj_user_home_mine_ib_info).performClick();
		// Two waits: first the page title, then text from the user's own record, which appears
		// only once the server has answered.
		AppHost.untilShown(home, "我的资料", 10000);
		AppHost.untilShown(home, "做最好的自己", 10000);
		return home;
	}

	private static com.alibaba.fastjson.JSONObject storedUser(long id) {
		// Reads the server's record, so values asserted after an edit are the ones the app sent.
		return AppHost.server().store.user(id);
	}

	@Test
	public void genderEditorSavesOnServer() throws Exception {
		Activity home = openProfile();
		// The stored gender shows as 女 at first, and the editor must open with the matching radio
		// button checked.
		AppHost.untilShown(home, "女", 10000);
		home.findViewById(R.id.kj_user_info_ll_gender).performClick();
		// started returns the intent that the click started. The editor is created from that same
		// intent, so it receives the profile's extras.
		Intent started = AppHost.started(KJUserMoreChangeFinalActivity.class);
		Activity change = AppHost.open(started);
		assertTrue(((RadioButton) change.findViewById(R.id.kj_user_infoset_rb_weman)).isChecked());
		((RadioButton) change.findViewById(R.id.kj_user_infoset_rb_man)).setChecked(true);
		change.findViewById(R.id.change_bt_submit).performClick();
		AppHost.returnResult(home, started, change);
		AppHost.untilShown(home, "男", 10000);
		// After the switch the screen shows 男 and the stored gender is 1, so 1 is the value the
		// editor saves for that button.
		assertEquals(1, storedUser(1).getIntValue("gender"));
	}

	@Test
	public void areaWheelsSaveOnServer() throws Exception {
		Activity home = openProfile();
		// The area line has four space-separated parts. The last part is empty at first, which
		// leaves the trailing space; after the edit the same line reads 中国 重庆 重庆 江北区.
		AppHost.untilShown(home, "中国 北京 海淀 ", 10000);
		home.findViewById(R.id.kj_user_info_ll_area).performClick();
		Intent started = AppHost.started(KJWheelShowActivity.class);
		// The wheel editor receives the current province under its PROVINCE key.
		assertEquals("北京", started.getStringExtra(KJWheelShowActivity.PROVINCE));
		Activity wheels = AppHost.open(started);
		((WheelView) wheels.findViewById(R.id.kj_country)).setCurrentItem(3);
		((WheelView) wheels.findViewById(R.id.kj_area)).setCurrentItem(1);
		// Item 3 of the kj_country wheel and item 1 of the kj_area wheel give 重庆 and 江北区, as the
		// shown line and the stored area confirm.
		wheels.findViewById(R.id.cl_bt_submit).performClick();
		AppHost.returnResult(home, started, wheels);
		AppHost.untilShown(home, "中国 重庆 重庆 江北区", 10000);
		assertEquals("江北区", storedUser(1).getString("area"));
		// The province also changes in MainService.useritem, the user held in memory, not only on
		// the server.
		assertEquals("重庆", MainService.useritem.getUser().getProvince());
	}

	@Test
	public void ownAvatarOpensProfileThatReturnCloses() throws Exception {
		SpaceSteps.signIn("xiaomi@example.com", "123456");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), SelfHomeActivity.class);
		// The signed-in user's own uid, as a long, together with the nickname makes
		// SelfHomeActivity show that user's profile page.
		it.putExtra("uid", 1L);
		it.putExtra("nickname", "小米粒");
		Activity self = AppHost.open(it);
		AppHost.untilShown(self, "我的资料", 10000);
		AppHost.untilShown(self, "小米粒", 10000);
		self.findViewById(R.id.kj_user_info_ib_return).performClick();
		// The return button must finish the screen at once, with no wait.
		assertTrue(self.isFinishing());
	}

	@Test
	public void settingsClearCacheAndLogOut() throws Exception {
		SpaceSteps.signIn("xiaomi@example.com", "123456");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
		// This extra opens HomeActivity straight on the settings page instead of the menu.
		it.putExtra("type", HomeActivity.FRAGMENT_TYPE_USERINFOMORE);
		Activity home = AppHost.open(it);
		home.findViewById(R.id.user_info_more_clear).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Clearing runs only after the dialog's positive button is pressed; the toast is the sign
		// that it finished.
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return "缓存清除成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		// Logging out is confirmed the same way. It must start MainActivity and clear
		// MainService.user.
		home.findViewById(R.id.user_info_more_zhanghao).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.started(MainActivity.class);
		assertNull(MainService.user);
	}
}
