/*
 * Tests the profile screen reached from row 1 of the channel's side menu. For nickname,
 * declaration and place, open() opens the screen that the profile started, and handBack returns
 * that screen's result so the profile shows the new value. A taken nickname is refused with a
 * toast and the screen stays open. The gender is chosen on the profile itself, and one submit
 * saves everything to the server and the client session. A second test feeds a picture back as the
 * gallery's result, waits for its upload, then submits.
 */
package com.landedor.ui.single;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.kj.model.ProvinceItem;
import com.landedor.logic.MainService;
import com.landedor.utils.GetAddress;
import com.landedor.wheel.WheelView;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing one's profile from the channel's user menu: nickname, declaration and place each on the
 * screen that InfoSetActivity opens, the gender, and the avatar from the gallery; saved on the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoSetActivityTest {

	/** Opens the screen that from has started for a result. */
	static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
		// Takes the intent of the screen that was started and opens it. Class.cast throws if the
		// screen that opens is of another class.
		return screen.cast(AppHost.open(AppHost.started(screen)));
	}

	/** Hands the closed screen's result back to the screen that started it. */
	static void handBack(Activity from, Activity screen) {
		// The result is delivered with the closed screen's own intent and result. Idling the
		// looper then lets the profile apply it before the test reads any text.
		assertTrue(screen.isFinishing());
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void nicknameDeclarationPlaceAndGenderAreSaved() throws Exception {
		// Row 1 of the panel's user menu opens the profile settings.
		InfoSetActivity info = AccountSteps.fromPanel(1, InfoSetActivity.class);
		assertEquals("小米粒", AppHost.text(info, R.id.infoset_tv_nickname));

		info.findViewById(R.id.infoset_ll_nickname).performClick();
		final ChangeNicknameActivity nickname = open(info, ChangeNicknameActivity.class);
		assertEquals("小米粒", AppHost.text(nickname, R.id.change_et));
		// This nickname already belongs to another account, so the server refuses it and the
		// screen must stay open.
		AppHost.type(nickname, R.id.change_et, "阿楠");
		nickname.findViewById(R.id.change_bt_submit).performClick();
		AppHost.untilToast("昵称已经被使用了", 15000);
		assertFalse(nickname.isFinishing());
		AppHost.type(nickname, R.id.change_et, "米粒儿");
		nickname.findViewById(R.id.change_bt_submit).performClick();
		// A free nickname closes the screen only after the server accepts it, hence the wait.
		AppHost.until("the nickname screen closes", 15000, new AppHost.Check() {
			public boolean done() {
				return nickname.isFinishing();
			}
		});
		handBack(info, nickname);
		assertEquals("米粒儿", AppHost.text(info, R.id.infoset_tv_nickname));

		info.findViewById(R.id.infoset_ll_xuanyan).performClick();
		ChangeXuanyanActivity xuanyan = open(info, ChangeXuanyanActivity.class);
		assertEquals("做最好的自己", AppHost.text(xuanyan, R.id.change_et));
		AppHost.type(xuanyan, R.id.change_et, "每天进步一点点");
		xuanyan.findViewById(R.id.change_bt_submit).performClick();
		// handBack asserts isFinishing at once, so the declaration screen must close on submit
		// with no wait for the server.
		handBack(info, xuanyan);
		assertEquals("每天进步一点点", AppHost.text(info, R.id.infoset_tv_declaration));

		info.findViewById(R.id.infoset_ll_position).performClick();
		WheelShowActivity wheels = open(info, WheelShowActivity.class);
		WheelView province = (WheelView) wheels.findViewById(R.id.country);
		WheelView city = (WheelView) wheels.findViewById(R.id.city);
		// The test reads the same address data as the wheels, so list indexes match wheel
		// positions.
		List<ProvinceItem> provinces = GetAddress.getShortJSON(wheels).getAddress();
		assertEquals("北京", provinces.get(province.getCurrentItem()).getProvincename());
		// If "广东" were missing, the index would stay 0. If "深圳" were missing it would stay -1, and
		// the place assertion would fail.
		int guangdong = 0;
		for (int i = 0; i < provinces.size(); i++)
			if (provinces.get(i).getProvincename().equals("广东"))
				guangdong = i;
		// The city index is searched only among Guangdong's cities, so the province wheel is set
		// first.
		province.setCurrentItem(guangdong);
		int shenzhen = -1;
		for (int i = 0; i < provinces.get(guangdong).getCitys().size(); i++)
			if (provinces.get(guangdong).getCitys().get(i).getCityname().equals("深圳"))
				shenzhen = i;
		city.setCurrentItem(shenzhen);
		wheels.findViewById(R.id.cl_bt_submit).performClick();
		handBack(info, wheels);
		// The profile shows the place as country, province and city joined by spaces.
		assertEquals("中国 广东 深圳", AppHost.text(info, R.id.infoset_tv_position));

		((RadioGroup) info.findViewById(R.id.infoset_rg_gender)).check(R.id.infoset_rb_weman);
		info.findViewById(R.id.infoset_bt_submit).performClick();
		AppHost.untilToast("修改成功", 15000);
		JSONObject stored = AppHost.server().store.user(1);
		assertEquals("米粒儿", stored.getString("nickname"));
		assertEquals("每天进步一点点", stored.getString("declaration"));
		assertEquals("广东", stored.getString("province"));
		assertEquals("深圳", stored.getString("city"));
		// The radio button picked above is stored as gender 0.
		assertEquals(0, stored.getIntValue("gender"));
		assertEquals("米粒儿", MainService.user.getNickname());
		assertEquals("中国 广东 深圳", MainService.user.getPosition());
		// A successful save closes the profile screen.
		assertTrue(info.isFinishing());
	}

	@Test
	public void avatarFromTheGalleryIsUploadedAndSaved() throws Exception {
		InfoSetActivity info = AccountSteps.fromPanel(1, InfoSetActivity.class);
		info.findViewById(R.id.infoset_fl_avatar).performClick();
		// Item 1 of the avatar dialog asks the gallery for a picture through ACTION_GET_CONTENT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = AppHost.started(null);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		// the gallery gives back the picture that the user chose, as a Uri
		File picture = new File(info.getCacheDir(), "picked.png");
		// Writes a 300×300 red PNG to the cache dir, so the result Uri points to a real file.
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		final File uploads = AppHost.server().store.uploadDir;
		// The upload starts as soon as the gallery result arrives, before any submit, so the file
		// count taken here shows a new file.
		final int before = uploads.list().length;
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		AppHost.until("the picture on the server", 15000, new AppHost.Check() {
			public boolean done() {
				return uploads.list().length > before;
			}
		});
		info.findViewById(R.id.infoset_bt_submit).performClick();
		AppHost.untilToast("修改成功", 15000);
		JSONObject me = AppHost.server().store.user(1);
		// The saved avatar must name an image that exists in the server's store.
		assertTrue(AppHost.server().store.image(me.getString("avatar")).exists());
		// The client's avatar must end with the stored value.
		assertTrue(MainService.user.getAvatar().endsWith(me.getString("avatar")));
	}
}
