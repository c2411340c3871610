/*
 * Publishes QQ group names as user 2 and checks the stored post, found in the store by type fenzu
 * and uid 2. All 15 lines must be stored, with the two typed ones first. The composer's result is
 * then returned to the channel by hand, so that the channel's list can show the new post.
 */
package com.landedor.ui.write;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.ui.channel.QQGroupActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** QQ group names: the group channel's write button, sign-in, two of the fifteen lines, a label; the server holds the 15 lines and the channel lists them. */
@RunWith(RobolectricTestRunner.class)
public class WriteQQGroupActivityTest {

	@Test
	public void publishesGroupNames() throws Exception {
		Activity channel = AppHost.channel(QQGroupActivity.class, "fenzu", "QQ分组");
		// Waiting for an existing group first makes sure the channel has loaded before its write
		// button is tapped.
		WriteHost.awaitShows(channel, "相亲相爱一家人");
		Activity write = WriteHost.writeSignedIn(channel, "anan@example.com", "123456");
		assertEquals(WriteQQGroupActivity.class, write.getClass());
		WriteHost.pickLabel(write);
		View lines = write.findViewById(R.id.qqgroup_write_content_ll1);
		((EditText) lines.findViewById(R.id.main_qq_line1).findViewById(R.id.qq_item_et)).setText("我的同桌");
		((EditText) lines.findViewById(R.id.main_qq_line2).findViewById(R.id.qq_item_et)).setText("老 朋友");
		write.findViewById(R.id.qg_write_bt_submit).performClick();
		WriteHost.awaitFinish(write);

		JSONObject posted = null;
		// The loop keeps the last match, so if user 2 has several fenzu posts, the last one in
		// store order is checked.
		for (JSONObject item : AppHost.server().store.items) {
			if ("fenzu".equals(item.getString("type")) && item.getLongValue("uid") == 2) {
				posted = item;
			}
		}
		assertNotNull(posted);
		JSONArray content = posted.getJSONArray("content");
		// There are fifteen entries though only two lines were typed, so every line slot is stored
		// and the index follows the line order; "老 朋友" also shows that inner spaces are kept.
		assertEquals(15, content.size());
		assertEquals("我的同桌", content.getString(0));
		assertEquals("老 朋友", content.getString(1));

		AppHost.returnResult(channel, write.getIntent(), write);
		assertTrue(WriteHost.shows(channel, "老 朋友"));
	}
}
