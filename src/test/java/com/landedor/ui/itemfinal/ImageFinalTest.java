/*
 * Tests the detail screens of image posts (selfie, photo, skin and wallpaper channels) against the
 * in-process server. openCell() finds the grid cell whose Shaitu tag has the wanted id, opens it
 * and waits until the detail's list has an adapter and laid-out rows. comments() and
 * storedComments() then compare the screen's comments with store.comments. Guest actions open
 * LoginActivity; after login the tests repeat the action. Results of child activities such as the
 * comment writer or a deleted post are fed back by hand with receiveResult so the calling screen
 * updates.
 */
package com.landedor.ui.itemfinal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.logic.MainService;
import com.landedor.model.Comment;
import com.landedor.model.Shaitu;
import com.landedor.ui.channel.ImageChannelTest;
import com.landedor.ui.channel.ImageScreens;
import com.landedor.ui.favorite.ShaituFavriteActivity;
import com.landedor.ui.single.CommentActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.single.MessageActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.Store;

import static com.landedor.AppHost.find;
import static com.landedor.AppHost.home;
import static com.landedor.AppHost.item;
import static com.landedor.AppHost.until;
import static com.landedor.ui.channel.ImageChannelTest.cells;
import static com.landedor.ui.channel.ImageChannelTest.channel;
import static com.landedor.ui.channel.ImageChannelTest.waitForCells;
import static com.landedor.ui.channel.ImageScreens.login;
import static com.landedor.ui.channel.ImageScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The posts of the image channels, opened from their lists: images, comments, flower, egg, follow, message, comment writing and the owner's delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFinalTest {

	/** The detail's list (images, then labels and comments). */
	static ListView rows(Activity detail) {
		// The same ListView id is used by every image detail here, whatever its activity class.
		return (ListView) detail.findViewById(R.id.shaitu_final_lv);
	}

	/** Opens the grid cell of the given post and waits until its detail has its images and comments. */
	static Activity openCell(Activity grid, long id) throws Exception {
		// The grid fills from a server reply, so cells are awaited before the scan.
		waitForCells(grid);
		View cell = null;
		ListView lv = ImageScreens.list(grid);
		// Checks all three image slots of every visible row; the last slot whose Shaitu tag
		// matches the id is the one opened.
		for (int i = 0; i < lv.getChildCount(); i++)
			for (int c : new int[] { R.id.zp_list_item_ll_image1, R.id.zp_list_item_ll_image2, R.id.zp_list_item_ll_image3 }) {
				View v = lv.getChildAt(i).findViewById(c);
				if (v != null && v.getTag() != null && ((Shaitu) v.getTag()).getId() == id)
					cell = v;
			}
		final Activity detail = open(grid, cell);
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				// The detail counts as ready once its list exists, has an adapter and has laid out
				// at least one row.
				return rows(detail) != null && rows(detail).getAdapter() != null && rows(detail).getChildCount() > 0;
			}
		});
		return detail;
	}

	/**
	 * Collects the texts of the detail's Comment rows in screen order by inserting each at the
	 * front while walking backwards.
	 */
	static List<String> comments(Activity detail) {
		List<String> texts = new ArrayList<String>();
		// the rows between the images and the comments (labels, headings) have no item
		try {
			// Walks from the end because comments sit last. The walk stops when getItem throws on
			// the label rows: with 20 rows and comments at 12 to 18, those seven are collected
			// first.
			for (int i = rows(detail).getAdapter().getCount() - 1; i >= 0; i--) {
				Object row = rows(detail).getAdapter().getItem(i);
				if (row instanceof Comment)
					texts.add(0, ((Comment) row).getText());
			}
		} catch (IndexOutOfBoundsException e) {
			// reached the label rows
		}
		return texts;
	}

	/**
	 * Returns the stored comments of one post in store order, which the screen's list is expected
	 * to match.
	 */
	static List<String> storedComments(long id) {
		List<String> texts = new ArrayList<String>();
		for (JSONObject c : AppHost.server().store.comments)
			if (c.getLongValue("item_id") == id)
				texts.add(c.getString("text"));
		return texts;
	}

	@Test
	public void selfieShowsTheServersImagesAndComments() throws Exception {
		final Activity detail = openCell(channel(R.id.main_metro_rl_zipai, "今日最新"), 101);
		JSONObject post = item(101);
		// The title is shown as "(N图) " plus the post's title, N being the image count; three
		// images give "(3图) ".
		assertTrue(AppHost.show(detail).toString().contains("(" + post.getJSONArray("image_array").size() + "图) " + post.getString("title")));
		// the rows after the header and the title are the post's images, in the server's order
		for (int i = 0; i < post.getJSONArray("image_array").size(); i++)
			assertTrue(((String) rows(detail).getAdapter().getItem(2 + i)).endsWith("/img/" + post.getJSONArray("image_array").getString(i)));
		// a guest sees the home button, not the owner's delete
		assertEquals(View.GONE, detail.findViewById(R.id.title_final_bt_delete).getVisibility());
		// A guest's title bar shows the home button, while the owner's delete button stays GONE.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.title_final_bt_right_home).getVisibility());
		// the flower reaches the server
		int flowers = post.getIntValue("flower_count");
		// Child 0 is the post's header row, which holds the flower, egg and follow buttons.
		rows(detail).getChildAt(0).findViewById(R.id.list_user_ll_flower).performClick();
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return "鲜花+1".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(flowers + 1, item(101).getIntValue("flower_count"));
		// the first page of comments, then the rest once the list is scrolled to its end
		assertEquals(storedComments(101).subList(0, Store.PAGE_SIZE), comments(detail));
		// Selecting the last adapter position reaches the end of the list and triggers loading the
		// next page of comments; the wait ends when every stored comment is shown.
		rows(detail).setSelection(rows(detail).getAdapter().getCount() - 1);
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return comments(detail).equals(storedComments(101));
			}
		});
	}

	@Test
	public void guestLogsInToFollowTheAuthorAndWriteToHim() throws Exception {
		final Activity detail = openCell(channel(R.id.main_metro_rl_zipai, "今日最新"), 103);
		long author = item(103).getLongValue("uid");
		// As a guest, the follow button starts LoginActivity instead of sending a follow request.
		Activity login = open(detail, detail.findViewById(R.id.list_user_zipai_bt_follow));
		assertEquals(LoginActivity.class, login.getClass());
		login(login, "xiaomi@example.com", "123456");
		// A successful login finishes the login screen, returning to the detail.
		assertTrue(login.isFinishing());
		long me = MainService.user.getId();
		// The second tap, now logged in, sends the follow request; the button's "取消关注" text marks
		// the reply.
		rows(detail).getChildAt(0).findViewById(R.id.list_user_zipai_bt_follow).performClick();
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return find(detail, "取消关注") != null;
			}
		});
		// Looks for a follow record pairing the logged-in user with the post's author.
		boolean follows = false;
		for (JSONObject f : AppHost.server().store.follows)
			follows |= f.getLongValue("uid") == me && f.getLongValue("follow_id") == author;
		assertTrue(follows);
		// the message button writes to the author's board
		Activity message = open(detail, rows(detail).getChildAt(0).findViewById(R.id.list_user_zipai_bt_message));
		assertEquals(MessageActivity.class, message.getClass());
		// The message screen receives the author's uid, so the message goes to the author's board.
		assertEquals(author, message.getIntent().getLongExtra("uid", -1));
	}

	@Test
	public void userCommentsDeletesHisCommentAndFavoursAPhotoPost() throws Exception {
		final Activity list = channel(R.id.main_metro_rl_meitu, "全部美图");
		ImageChannelTest.waitForRows(list);
		// Item 1 of the photo list is the first post; its id is used to match stored comments.
		final long id = ((Shaitu) ImageScreens.list(list).getItemAtPosition(1)).getId();
		// Tapping the row's content block opens the photo post's detail.
		final Activity detail = open(list, ImageScreens.list(list).getChildAt(1).findViewById(R.id.list_user_ll_content));
		assertEquals(ShaituFinalActivity.class, detail.getClass());
		// The detail's comment heading, with its write button, appears once the server's reply has
		// filled the list.
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return detail.findViewById(R.id.comment_title_bt_write) != null;
			}
		});
		assertEquals(storedComments(id).subList(0, Store.PAGE_SIZE), comments(detail));
		// a guest is sent to the login screen first
		Activity login = open(detail, detail.findViewById(R.id.comment_title_bt_write));
		assertEquals(LoginActivity.class, login.getClass());
		login(login, "anan@example.com", "123456");
		// After login the same button opens CommentActivity, with the post's id passed as
		// "item_id".
		Activity write = open(detail, detail.findViewById(R.id.comment_title_bt_write));
		assertEquals(CommentActivity.class, write.getClass());
		assertEquals(id, write.getIntent().getLongExtra("item_id", -1));
		((EditText) write.findViewById(R.id.textedit_et)).setText("真好看");
		write.findViewById(R.id.textedit_bt_submit).performClick();
		// A final copy so the anonymous check can reference the writer.
		final Activity w = write;
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				// The writer finishes itself once the server accepts the comment.
				return w.isFinishing();
			}
		});
		assertTrue(storedComments(id).contains("真好看"));
		// the result goes back to the detail, which shows the new comment first
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(write).getResultIntent());
		assertEquals("真好看", comments(detail).get(0));
		// the writer's own comment offers "删除", which takes it off the server
		int first = rows(detail).getAdapter().getCount() - comments(detail).size() - 1;
		assertEquals("真好看", ((Comment) rows(detail).getAdapter().getItem(first)).getText());
		// Tapping one's own comment opens a menu whose item 0 deletes it.
		rows(detail).performItemClick(null, first, first);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return "删除评论成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(storedComments(id).contains("真好看"));
		assertFalse(comments(detail).contains("真好看"));
		// and the post is favoured from its header
		rows(detail).setSelection(0);
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return rows(detail).getFirstVisiblePosition() == 0 && rows(detail).getChildAt(0).findViewById(R.id.list_user_ll_favorite) != null;
			}
		});
		rows(detail).getChildAt(0).findViewById(R.id.list_user_ll_favorite).performClick();
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return "收藏成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The store now holds a favourite mark for the logged-in user and this post.
		assertTrue(AppHost.server().store.mark(MainService.user.getId(), "favorite", id) != null);
	}

	@Test
	public void skinPostTakesAnEggAndItsOwnerDeletesIt() throws Exception {
		// a guest's egg on another's skin
		Activity grid = channel(R.id.main_metro_rl_pifu, "今日最新");
		// Post 114 on the skin grid opens as PifuFinalActivity; a guest may throw an egg without
		// logging in.
		Activity detail = openCell(grid, 114);
		assertEquals(PifuFinalActivity.class, detail.getClass());
		int eggs = item(114).getIntValue("egg_count");
		rows(detail).getChildAt(0).findViewById(R.id.list_user_ll_egg).performClick();
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return "鸡蛋+1".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(eggs + 1, item(114).getIntValue("egg_count"));
		// the owner signs in (the write button asks for it) and deletes a post of his own
		Activity home = home();
		final Activity tags = open(home, home.findViewById(R.id.main_metro_rl_pifu));
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return find(tags, "今日最新") != null;
			}
		});
		Activity login = open(tags, tags.findViewById(R.id.title_ib_write));
		login(login, "xiaomi@example.com", "123456");
		// After login the grid is opened again from the tags, and the owner's post 113 is opened
		// from it.
		grid = open(tags, find(tags, "今日最新"));
		final Activity own = openCell(grid, 113);
		// On the owner's own post the title bar shows the delete button.
		assertEquals(View.VISIBLE, own.findViewById(R.id.title_final_bt_delete).getVisibility());
		own.findViewById(R.id.title_final_bt_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The detail finishes itself once the server confirms the delete.
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return own.isFinishing();
			}
		});
		// item() returns null once the post is gone from the store.
		assertNull(item(113));
		// the grid drops it
		shadowOf(grid).receiveResult(shadowOf(grid).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(own).getResultIntent());
		// Lets the grid redraw after the result before its cells are read.
		ImageScreens.settle();
		// cells() yields ids as Long values, hence the boxed literal.
		assertFalse(cells(grid).contains(113L));
	}

	@Test
	public void wallpaperImageIsSavedAndShared() throws Exception {
		// Post 109 on the wallpaper grid opens as ShaituFinalActivity.
		final Activity detail = openCell(channel(R.id.main_metro_rl_bizhi, "今日最新"), 109);
		assertEquals(ShaituFinalActivity.class, detail.getClass());
		String name = item(109).getJSONArray("image_array").getString(0);
		// the image's menu: 查看原图, 保存到本地, 设为壁纸, 分享壁纸, 取消
		imageMenu(detail, 1);
		// The save finishes asynchronously; its toast begins with "图片已保存到:" followed by the path.
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				String toast = ShadowToast.getTextOfLatestToast();
				return toast != null && toast.startsWith("图片已保存到:");
			}
		});
		// The saved file must exist under "gexing/" in external storage with the image's own name
		// and be non-empty.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "gexing/" + name).length() > 0);
		// (设为壁纸 is not run here: Robolectric 4.18.1's WallpaperManager shadow needs an SDK 36 class)
		imageMenu(detail, 3);
		// Menu item 3 shares; the share goes through a chooser wrapping the ACTION_SEND intent.
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared stream points to the file the save step wrote.
		assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/gexing/" + name));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("#壁纸#"));
		// a label of the post lists the wallpapers of that label
		final ListView rows = rows(detail);
		// Label row position is the image count plus 3, after the header, the title, the images
		// and one more row. Two images give position 5.
		final int labels = item(109).getJSONArray("image_array").size() + 3;
		rows.setSelection(labels);
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				// The wait ends when the label row is the first visible child and shows the "风景"
				// label.
				return rows.getFirstVisiblePosition() == labels && find(rows.getChildAt(0), "风景") != null;
			}
		});
		final Activity tagged = open(detail, find(rows.getChildAt(0), "风景"));
		assertEquals(ShaituFavriteActivity.class, tagged.getClass());
		// The tagged list receives the label and the channel type "bizhi" as extras.
		assertEquals("风景", tagged.getIntent().getStringExtra("label"));
		assertEquals("bizhi", tagged.getIntent().getStringExtra("type"));
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				// That label's list, filled from the server, must show the one post carrying it.
				return AppHost.shows(tagged, "(1图) 蓝色星空");
			}
		});
	}

	/** Taps the post's first image and chooses the menu's item. */
	static void imageMenu(Activity detail, int which) throws Exception {
		// Position 2 is the first image, after the header and the title rows.
		final ListView rows = rows(detail);
		rows.setSelection(2);
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				// Waits until the first image row is laid out as child 0 before it is tapped.
				return rows.getFirstVisiblePosition() == 2 && rows.getChildAt(0).findViewById(R.id.sfili_ll_image) != null;
			}
		});
		rows.getChildAt(0).findViewById(R.id.sfili_ll_image).performClick();
		// The tap opens an AlertDialog menu; which is the index of the item to choose.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}
}
