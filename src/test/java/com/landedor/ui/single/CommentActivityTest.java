package com.landedor.ui.single;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.ui.channel.ShaituActivity;
import com.landedor.ui.write.WriteHost;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A comment: a photo post's detail, its write button (sign-in first), the text; the server holds the comment and the detail shows it. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	@Test
	public void commentsOnPhotoPost() throws Exception {
		Activity channel = WriteHost.channel(ShaituActivity.class, "shaitu", "美图");
		WriteHost.awaitShows(channel, "海边日落");
		channel.findViewById(R.id.list_user_ll_content).performClick();
		Activity detail = WriteHost.open(channel);
		WriteHost.awaitShows(detail, "写评论");

		detail.findViewById(R.id.comment_title_bt_write).performClick();
		WriteHost.signIn(shadowOf(detail).getNextStartedActivity(), "anan@example.com", "123456");
		detail.findViewById(R.id.comment_title_bt_write).performClick();
		Intent commentIntent = shadowOf(detail).getNextStartedActivity();
		assertEquals(105, commentIntent.getLongExtra("item_id", -1));
		Activity comment = AppHost.open(commentIntent);
		((EditText) comment.findViewById(R.id.textedit_et)).setText("好美的晚霞");
		comment.findViewById(R.id.textedit_bt_submit).performClick();
		WriteHost.awaitFinish(comment);

		JSONObject posted = null;
		for (JSONObject c : AppHost.server().store.comments) {
			if ("好美的晚霞".equals(c.getString("text"))) {
				posted = c;
			}
		}
		assertNotNull(posted);
		assertEquals(105, posted.getLongValue("item_id"));
		assertEquals(2, posted.getLongValue("uid"));
		assertEquals(posted.getLongValue("id"), shadowOf(comment).getResultIntent().getLongExtra("comment_id", -1));

		WriteHost.returnTo(detail, commentIntent, comment);
		assertTrue(WriteHost.shows(detail, "好美的晚霞"));
	}
}
