/*
 * Posts a diary through the real screens and checks both the server and the channel. The channel's
 * write button, followed by sign-in, yields the write screen, where a label is picked. The write
 * button there starts the editor, whose title and body come back to the write screen as a result,
 * and submit then sends the post. Each returnResult must get the very intent that started the
 * screen, so the steps have to run in this order.
 */
package com.landedor.ui.write;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.ui.channel.RijiActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A diary: the diary channel's write button, sign-in, title and body written in the full-screen editor, a label; the server holds it and the channel lists it with its title. */
@RunWith(RobolectricTestRunner.class)
public class WriteRijiActivityTest {

	@Test
	public void writesDiaryInEditorAndPublishesIt() throws Exception {
		Activity channel = AppHost.channel(RijiActivity.class, "riji", "日记");
		Activity write = WriteHost.writeSignedIn(channel, "anan@example.com", "123456");
		assertEquals(WriteRijiActivity.class, write.getClass());
		WriteHost.pickLabel(write);

		write.findViewById(R.id.riji_write_bt_write).performClick();
		// This intent is kept because returnResult below must be given the one that started the
		// editor.
		Intent editIntent = shadowOf(write).getNextStartedActivity();
		Activity editor = AppHost.open(editIntent);
		((EditText) editor.findViewById(R.id.riji_write_final_et_title)).setText("晚风");
		((EditText) editor.findViewById(R.id.riji_write_final_et_info)).setText("吃过饭去河边散步\n风很温柔");
		editor.findViewById(R.id.riji_write_final_bt_submit).performClick();
		AppHost.returnResult(write, editIntent, editor);
		assertEquals("晚风", AppHost.text(write, R.id.riji_write_et_title));

		write.findViewById(R.id.riji_write_bt_submit).performClick();
		WriteHost.awaitFinish(write);

		JSONObject posted = null;
		for (JSONObject item : AppHost.server().store.items) {
			if ("晚风".equals(item.getString("title"))) {
				posted = item;
			}
		}
		assertNotNull(posted);
		assertEquals("riji", posted.getString("type"));
		// The newline typed in the body is stored as <br/>.
		assertEquals("吃过饭去河边散步<br/>风很温柔", posted.getString("allText"));

		AppHost.returnResult(channel, write.getIntent(), write);
		assertTrue(WriteHost.shows(channel, "晚风"));
	}
}
