/*
 * Tests writing comments on a photo post against the test server. detail() opens the first post of
 * the photo channel, and comment() finds a stored comment by its text. In each test the first tap
 * on the write button starts the login; only after signIn does a second tap start the comment
 * screen. The result of that screen is handed back to the detail, which must then show the new
 * text. A face tapped into a full comment must leave the text unchanged. A reply is prefilled with
 * the writer's name, and the stored comment holds only the typed part.
 */
package com.landedor.ui.single;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.ui.channel.ShaituActivity;
import com.landedor.ui.write.WriteHost;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A comment: a photo post's detail, its write button (sign-in first), the text; the server holds the comment and the detail shows it. A reply to a comment goes to its writer. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	/** The first photo post's detail, from the photo channel's list. */
	private static Activity detail() throws Exception {
		Activity channel = AppHost.channel(ShaituActivity.class, "shaitu", "美图");
		// The list is read only once the first post's title is shown, so the click below hits a
		// loaded row.
		WriteHost.awaitShows(channel, "海边日落");
		channel.findViewById(R.id.list_user_ll_content).performClick();
		// Opens the screen that the click just started, the post's detail.
		Activity detail = AppHost.openNext(0);
		WriteHost.awaitShows(detail, "写评论");
		return detail;
	}

	/**
	 * Scans every stored comment and returns the first whose text equals the argument exactly, or
	 * null when none does.
	 */
	private static JSONObject comment(String text) {
		for (JSONObject c : AppHost.server().store.comments) {
			if (text.equals(c.getString("text"))) {
				return c;
			}
		}
		return null;
	}

	@Test
	public void commentsOnPhotoPost() throws Exception {
		Activity detail = detail();
		detail.findViewById(R.id.comment_title_bt_write).performClick();
		// The first tap from a guest starts the login screen; signIn completes it with that
		// started intent.
		AppHost.signIn(shadowOf(detail).getNextStartedActivity(), "anan@example.com", "123456");
		detail.findViewById(R.id.comment_title_bt_write).performClick();
		Intent commentIntent = shadowOf(detail).getNextStartedActivity();
		// 105 is the id of the photo post that was opened, sent to the comment screen as item_id.
		assertEquals(105, commentIntent.getLongExtra("item_id", -1));
		Activity comment = AppHost.open(commentIntent);
		((EditText) comment.findViewById(R.id.textedit_et)).setText("好美的晚霞");
		comment.findViewById(R.id.textedit_bt_submit).performClick();
		WriteHost.awaitFinish(comment);

		JSONObject posted = comment("好美的晚霞");
		assertNotNull(posted);
		assertEquals(105, posted.getLongValue("item_id"));
		// uid 2 is the signed-in account, so the comment is credited to its writer.
		assertEquals(2, posted.getLongValue("uid"));
		// The comment screen returns the server's new comment id, which must match the stored one.
		assertEquals(posted.getLongValue("id"), shadowOf(comment).getResultIntent().getLongExtra("comment_id", -1));

		// Delivering the result to the detail is what makes the detail show the new comment.
		AppHost.returnResult(detail, commentIntent, comment);
		assertTrue(WriteHost.shows(detail, "好美的晚霞"));
	}

	@Test
	public void faceInsertedIntoFullCommentIsCutToTheLimit() throws Exception {
		Activity detail = detail();
		detail.findViewById(R.id.comment_title_bt_write).performClick();
		AppHost.signIn(shadowOf(detail).getNextStartedActivity(), "anan@example.com", "123456");
		detail.findViewById(R.id.comment_title_bt_write).performClick();
		Intent commentIntent = shadowOf(detail).getNextStartedActivity();
		// A char array is created zeroed, and replace turns every '\0' into '好'. With a max_count
		// of 3, for example, the text is "好好好", exactly the limit.
		String full = new String(new char[commentIntent.getIntExtra("max_count", -1)]).replace('\0', '好');
		Activity comment = AppHost.open(commentIntent);
		EditText et = (EditText) comment.findViewById(R.id.textedit_et);
		et.setText(full);
		comment.findViewById(R.id.textedit_bt_face).performClick();
		GridView faces = (GridView) comment.findViewById(R.id.nm_gv_face);
		// Taps the first face in the grid. Because the text is already at the limit, it must come
		// out unchanged.
		faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
		assertEquals(full, et.getText().toString());
	}

	@Test
	public void repliesToCommentWithoutItsPrefix() throws Exception {
		Activity detail = detail();
		detail.findViewById(R.id.comment_title_bt_write).performClick();
		AppHost.signIn(shadowOf(detail).getNextStartedActivity(), "anan@example.com", "123456");
		ListView list = (ListView) detail.findViewById(R.id.shaitu_final_lv);
		// Scans only the rows currently laid out. The click position adds the first visible
		// position, so it is the adapter position and not the child index.
		for (int i = 0; i < list.getChildCount(); i++) {// the comment of 晴天
			TextView nick = (TextView) list.getChildAt(i).findViewById(R.id.comment_item_tv_nickname);
			if (nick != null && nick.getText().toString().equals("晴天")) {
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
			}
		}
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);// 回复
		Intent replyIntent = shadowOf(detail).getNextStartedActivity();
		Activity reply = AppHost.open(replyIntent);
		EditText et = (EditText) reply.findViewById(R.id.textedit_et);
		// The reply screen is opened with the prefix already typed, and the reply text is appended
		// after it.
		assertEquals("回复 晴天:", et.getText().toString());
		et.append("谢谢你");
		reply.findViewById(R.id.textedit_bt_submit).performClick();
		WriteHost.awaitFinish(reply);

		// The stored text equals just the appended words, so the prefix is not sent.
		JSONObject posted = comment("谢谢你");
		assertNotNull(posted);
		// 3 is the id of the comment's writer, who receives the reply.
		assertEquals(3, posted.getLongValue("to_uid"));
		AppHost.returnResult(detail, replyIntent, reply);
		assertTrue(WriteHost.shows(detail, "谢谢你"));
	}
}
