/*
 * Robolectric tests drive the album screens against the stub server behind AppHost. Each test
 * signs in as a fixture user, opens the own album list through the side menu, and finds album
 * cells by searching the view tree for an Album tag. The tests then follow the activities each
 * click starts and fill their forms. Each child screen's result is handed back to the screen that
 * started it, and only then does the test wait for the list to show the server's new state. In the
 * edit and delete tests that hand-back runs innermost first: editor to viewer, then viewer to
 * home.
 */
package com.landedor.kj.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.landedor.AppHost;
import com.landedor.kj.model.Album;
import com.landedor.kj.ui.SpaceSteps;
import com.landedor.kj.ui.itemfinal.AlbumFinalActivity;
import com.landedor.kj.ui.single.CreateOrEditAlbumActivity;
import com.landedor.kj.ui.single.HomeActivity;
import com.landedor.kj.ui.single.SelectAlbumActivity;
import com.landedor.kj.ui.single.SinglePhotoActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Albums of the space: the own album list, an album's photos, creating, editing and deleting an album. */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {

	/** The user tile opens HomeActivity; the side menu's album button shows the own albums. */
	public static Activity openOwnAlbums(String email) throws Exception {
		// The album list belongs to the signed-in user, so signing in must come before
		// HomeActivity opens.
		SpaceSteps.signIn(email, "123456");
		HomeActivity home = (HomeActivity) AppHost.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		// toggle flips the menu, so it is called only while the menu is hidden; an unconditional
		// call would close an open menu and hide the album button.
		if (!home.isShowMenu())
			home.toggle();
		home.findViewById(R.id.kj_user_home_mine_ib_ablum).performClick();
		// Every fixture user has this album, so its text showing proves the server's list has
		// arrived.
		AppHost.untilShown(home, "默认相册", 10000);
		return home;
	}

	public static View albumCell(Activity a, String name) {
		return albumCell(a.getWindow().getDecorView(), name);
	}

	/**
	 * Depth-first search: a view matches when its tag is an Album with the given name; otherwise
	 * the children are searched in order and the first match wins. It returns null when nothing
	 * matches, which the delete test uses to see an album gone; name must not be null, since
	 * equals is called on it.
	 */
	private static View albumCell(View v, String name) {
		if (v.getTag() instanceof Album && name.equals(((Album) v.getTag()).getName()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = albumCell(((ViewGroup) v).getChildAt(i), name);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Opens the album's viewer and waits for its photos. */
	public static Activity openAlbum(Activity home, String name) throws Exception {
		// An album that is not listed makes albumCell return null, so this ends the test with a
		// NullPointerException instead of a failed assertion.
		albumCell(home, name).performClick();
		return AppHost.next(AlbumFinalActivity.class);
	}

	@Test
	public void albumPhotosFillFromServer() throws Exception {
		Activity home = openOwnAlbums("xiaomi@example.com");
		final Activity album = openAlbum(home, "默认相册");
		// The right photo slot only exists once the server's photos fill the viewer, so it is
		// waited for before the click.
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				View right = album.findViewById(R.id.kj_album_photo_list_item_iv_right);
				return right != null && right.isShown();
			}
		}));
		album.findViewById(R.id.kj_album_photo_list_item_iv_right).performClick();
		Intent photo = AppHost.started(SinglePhotoActivity.class);
		ArrayList<String> urls = photo.getStringArrayListExtra(SinglePhotoActivity.IMAGES);
		// The fixture album holds two photos and the right slot shows the second, so the viewer
		// gets both urls and position 1.
		assertEquals(2, urls.size());
		assertTrue(urls.get(1).endsWith("p2.png"));
		assertEquals(1, photo.getIntExtra(SinglePhotoActivity.IMAGE_POSITION, -1));
	}

	@Test
	public void emptyAlbumSaysItHasNoPhotos() throws Exception {
		final Activity album = openAlbum(openOwnAlbums("qingtian@example.com"), "默认相册");
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return album.findViewById(R.id.kj_album_list_ll_noresult).isShown();
			}
		}));
	}

	@Test
	public void createdAlbumIsListedByServer() throws Exception {
		final Activity home = openOwnAlbums("qingtian@example.com");
		home.findViewById(R.id.kj_album_list_item_iv_create).performClick();
		Intent started = AppHost.started(CreateOrEditAlbumActivity.class);
		// The started intent is kept so that the result can later be delivered against this same
		// request.
		Activity create = AppHost.open(started);
		((EditText) create.findViewById(R.id.kj_album_create_textedit_et)).setText("毕业照");
		((RadioButton) create.findViewById(R.id.kj_album_create_rb_fans)).setChecked(true);
		create.findViewById(R.id.kj_album_create_sure_bt).performClick();
		// The list is only checked after the create screen's result has reached home.
		AppHost.returnResult(home, started, create);
		AppHost.untilShown(home, "毕业照", 10000);
		// Checking the fans radio button is expected to give the server's album the privacy value
		// "fans".
		assertEquals("fans", ((Album) albumCell(home, "毕业照").getTag()).getPrivacy());
	}

	@Test
	public void albumCreatedWhileChoosingIsOffered() throws Exception {
		Activity home = openOwnAlbums("qingtian@example.com");
		// On home this id opens the album chooser, from which a new album is created.
		home.findViewById(R.id.kj_album_list_sure_bt).performClick();
		Activity select = AppHost.next(SelectAlbumActivity.class);
		select.findViewById(R.id.kj_album_select_bt_create).performClick();
		Intent started = AppHost.started(CreateOrEditAlbumActivity.class);
		Activity create = AppHost.open(started);
		((EditText) create.findViewById(R.id.kj_album_create_textedit_et)).setText("风景");
		create.findViewById(R.id.kj_album_create_sure_bt).performClick();
		AppHost.returnResult(select, started, create);
		AppHost.untilShown(select, "风景", 10000);
	}

	@Test
	public void editedAlbumNameIsListedAfterViewer() throws Exception {
		Activity home = openOwnAlbums("xiaomi@example.com");
		Activity viewer = openAlbum(home, "旅行");
				// In the viewer the same id opens the editor, prefilled with the album's name and
				// privacy.
				viewer.findViewById(R.id.kj_album_list_sure_bt).performClick();
		Intent started = AppHost.started(CreateOrEditAlbumActivity.class);
		Activity edit = AppHost.open(started);
		EditText name = (EditText) edit.findViewById(R.id.kj_album_create_textedit_et);
		assertEquals("旅行", name.getText().toString());
		assertTrue(((RadioButton) edit.findViewById(R.id.kj_album_create_rb_fans)).isChecked());
		name.setText("海边旅行");
		edit.findViewById(R.id.kj_album_create_sure_bt).performClick();
		AppHost.returnResult(viewer, started, edit);
		// The viewer was started by home, so its own intent is the request whose result goes back
		// to home.
		AppHost.returnResult(home, viewer.getIntent(), viewer);
		AppHost.untilShown(home, "海边旅行", 10000);
	}

	@Test
	public void deletedAlbumLeavesServerList() throws Exception {
		final Activity home = openOwnAlbums("anan@example.com");
		Activity viewer = openAlbum(home, "私密");
				viewer.findViewById(R.id.kj_album_list_sure_bt).performClick();
		Intent started = AppHost.started(CreateOrEditAlbumActivity.class);
		Activity edit = AppHost.open(started);
		edit.findViewById(R.id.kj_album_create_bt_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.returnResult(viewer, started, edit);
		AppHost.returnResult(home, viewer.getIntent(), viewer);
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				// Both conditions must hold, so a list that is empty or not yet loaded does not
				// pass as a deletion.
				return albumCell(home, "私密") == null && albumCell(home, "默认相册") != null;
			}
		}));
	}
}
