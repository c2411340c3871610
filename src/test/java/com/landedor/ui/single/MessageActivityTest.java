/*
 * Tests the message board opened from the channel's user menu against the test server's store: the
 * rows the adapter holds, a reply made through the row dialog's second item, and a deletion
 * through its first. The static message helper ties the screen to the store, and
 * UserInfoActivityTest uses it too.
 */
package com.landedor.ui.single;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.model.Message;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message board from the channel's user menu: its list, a reply sent to a visitor's message, a message deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageActivityTest {

	/**
	 * Scans store.messages for the first record whose text matches exactly; null means there is
	 * none, which the deletion check relies on.
	 */
	static JSONObject message(Store store, String text) {
		for (JSONObject m : store.messages)
			if (text.equals(m.getString("text")))
				return m;
		return null;
	}

	@Test
	public void boardListsRepliesAndDeletes() throws Exception {
		MessageActivity board = AccountSteps.fromPanel(4, MessageActivity.class);
		ListView list = AccountSteps.filled(board, R.id.message_lv);
		List<String> texts = AppHost.show(board);
		assertTrue(texts.toString(), texts.contains("你的自拍好好看"));
		Store store = AppHost.server().store;

		// the newest message is 阿楠's: reply to it
		Message first = (Message) list.getAdapter().getItem(0);
		assertEquals("阿楠", first.getUser().getNickname());
		AppHost.clickRow(list, 0);
		// Item 1 of the row dialog starts a reply and fills in the prefix; item 0, used below,
		// deletes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("回复 阿楠:", AppHost.text(board, R.id.message_et_message));
		AppHost.type(board, R.id.message_et_message, "回复 阿楠:好呀");
		board.findViewById(R.id.message_bt_send).performClick();
		AppHost.untilToast("留言已发布成功", 15000);
		// Only the text after the reply prefix is stored, and the record links owner 1, replied-to
		// user 2 and the replied message's id.
		JSONObject reply = message(store, "好呀");
		assertEquals(1, reply.getLongValue("owner"));
		assertEquals(2, reply.getLongValue("bei_comment_uid"));
		assertEquals(first.getId(), reply.getLongValue("mid"));
		assertEquals("", AppHost.text(board, R.id.message_et_message));

		// the new message is on top; delete it
		assertEquals("好呀", ((Message) list.getAdapter().getItem(0)).getText());
		AppHost.clickRow(list, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppHost.untilToast("删除留言成功", 15000);
		assertNull(message(store, "好呀"));
		// After the delete, the reply is gone from the store and the replied message is back on
		// top.
		assertEquals("阿楠", ((Message) list.getAdapter().getItem(0)).getUser().getNickname());
	}
}
