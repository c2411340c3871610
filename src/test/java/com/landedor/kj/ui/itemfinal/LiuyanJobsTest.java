/*
 * Drives the message-board screens through Robolectric as a signed-in user would, and checks what
 * the screens show after the server answers. Each test signs in first. openThreads opens the
 * thread list and openThread taps one of its rows. waitContains then waits for known text, because
 * the screens fill in only after the server replies. The list activity returned by openThreads
 * stays open, so a thread can be opened from it again later. A deleted thread hands its result
 * back to that list through AppHost.returnResult. The h2000dp qualifier makes the screen tall, so
 * more list rows are laid out as views.
 */
package com.landedor.kj.ui.itemfinal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.landedor.AppHost;
import com.landedor.kj.ui.SpaceSteps;
import com.landedor.kj.ui.single.LiuyanToPepoleActivity;
import com.landedor.kj.ui.single.SelfHomeActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Message boards (留言): the thread list, one thread with its reply and deletes, a new message to a user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LiuyanJobsTest {

	/** The news center's 留言 entry opens SelfHomeActivity with type 1, which lists the threads. */
	private static Activity openThreads(String shown) throws Exception {
		// The type extra is an int; openThreads always asks for page 1 and never any other.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), SelfHomeActivity.class);
		it.putExtra("type", 1);
		Activity list = AppHost.open(it);
		// The caller passes text that one of its threads shows, so the list is known to be loaded
		// before a row is tapped.
		waitContains(list, shown);
		return list;
	}

	private static void waitContains(final Activity a, final String text) throws Exception {
		// The assertion message is the awaited text, so a failed wait names what never appeared.
		// The check searches the whole decor view, so text in any child view counts.
		assertTrue(text, AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return AppHost.contains(a.getWindow().getDecorView(), text);
			}
		}));
	}

	private static Activity openThread(Activity list, String shown) throws Exception {
		// clickRow reports whether a row with that text was found and clicked. The click starts
		// LiuyanFinalActivity, and AppHost.next hands it back.
		assertTrue(AppHost.clickRow((ListView) list.findViewById(R.id.kj_news_center_list_ll_listview), shown));
		return AppHost.next(LiuyanFinalActivity.class);
	}

	@Test
	public void writerRepliesAndServerListsIt() throws Exception {
		// Here the signed-in account is the writer of the thread opened below, which decides what
		// the thread screen allows.
		SpaceSteps.signIn("xiaomi@example.com", "123456");
		Activity list = openThreads("你的壁纸好漂亮");
		Activity thread = openThread(list, "你的壁纸好漂亮");
		waitContains(thread, "我 给 阿楠 的留言");
		// the writer may reply but not delete
		assertTrue(thread.findViewById(R.id.kj_liuyan_final_bt_delete).getVisibility() != View.VISIBLE);
		// Tapping a message row opens its menu dialog; only the number of items is checked, three
		// for the writer.
		assertTrue(AppHost.clickRow((ListView) thread.findViewById(R.id.kj_liuyan_final_listview), "你的壁纸好漂亮"));
		assertEquals(3, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems().length);
		((EditText) thread.findViewById(R.id.kj_liuyan_final_et_message)).setText("常来玩啊");
		// The reply must show in this thread first.
		thread.findViewById(R.id.kj_liuyan_final_bt_send).performClick();
		waitContains(thread, "常来玩啊");
		// Opening the same thread again from the still-open list must also show the reply, so it
		// came back from the server and not only from the local view.
		waitContains(openThread(list, "你的壁纸好漂亮"), "常来玩啊");
	}

	@Test
	public void deletedThreadLeavesList() throws Exception {
		SpaceSteps.signIn("xiaomi@example.com", "123456");
		final Activity list = openThreads("晴天");
		Activity thread = openThread(list, "晴天");
		waitContains(thread, "周末有空吗");
		// Delete ends the thread screen. returnResult passes the thread's result to the list,
		// which must then drop the row.
		thread.findViewById(R.id.kj_liuyan_final_bt_delete).performClick();
		AppHost.returnResult(list, thread.getIntent(), thread);
		// The wait passes only once the thread's text is gone from the whole list window.
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return !AppHost.contains(list.getWindow().getDecorView(), "晴天");
			}
		}));
	}

	@Test
	public void deletedEntryLeavesThread() throws Exception {
		SpaceSteps.signIn("xiaomi@example.com", "123456");
		// The list is not kept, since this test stays inside one thread.
		final Activity thread = openThread(openThreads("谢谢来访！"), "谢谢来访！");
		waitContains(thread, "谢谢来访！");
		assertTrue(AppHost.clickRow((ListView) thread.findViewById(R.id.kj_liuyan_final_listview), "谢谢来访！"));
		// Item 2 of the message menu deletes that one entry.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return !AppHost.contains(thread.getWindow().getDecorView(), "谢谢来访！");
			}
		}));
		// Another entry of the same thread must remain, so the delete removed one message, not the
		// whole thread.
		assertTrue(AppHost.contains(thread.getWindow().getDecorView(), "来踩踩你的空间"));
	}

	@Test
	public void messageToUserStartsThread() throws Exception {
		// A second account writes to the account with uid 2.
		SpaceSteps.signIn("qingtian@example.com", "123456");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), LiuyanToPepoleActivity.class);
		// Here uid is a String extra, unlike the long uid that UserHomeActivity and
		// SelfHomeActivity get in the other tests.
		it.putExtra("uid", "2");
		final Activity write = AppHost.open(it);
		((EditText) write.findViewById(R.id.kj_liuyan_create_textedit_et)).setText("你好阿楠");
		write.findViewById(R.id.kj_liuyan_create_bt_sure).performClick();
		// The write screen finishing is the only sign of a successful send that is checked here.
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return write.isFinishing();
			}
		}));
		// The sender's own thread list must then show the new text, so the send started a thread
		// that the list reads back.
		openThreads("你好阿楠");
	}
}
