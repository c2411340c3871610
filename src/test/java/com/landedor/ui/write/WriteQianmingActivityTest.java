/*
 * Drives the signature composer as user 2 through WriteHost. In the first test a full post is
 * found in the store by its text, and the returned result makes the channel list it. The second
 * test checks the composer's refusals in order, text first and then label, each by the latest
 * toast, with the store's item count unchanged. It then checks that confirming the exit dialog
 * keeps the typed text for the next composer.
 */
package com.landedor.ui.write;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.ui.channel.QianmingActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A text post: the signature channel's write button, sign-in, a label, the text; the server holds it and the channel lists it. Without text or label nothing is sent; an exit keeps the draft. */
@RunWith(RobolectricTestRunner.class)
public class WriteQianmingActivityTest {

	@Test
	public void publishesSignatureAndChannelShowsIt() throws Exception {
		Activity channel = AppHost.channel(QianmingActivity.class, "qianming", "个性签名");
		Activity write = WriteHost.writeSignedIn(channel, "anan@example.com", "123456");
		assertEquals(WriteQianmingActivity.class, write.getClass());
		WriteHost.pickLabel(write);
		((EditText) write.findViewById(R.id.qm_write_et_info)).setText("今天也要加油");
		write.findViewById(R.id.qm_write_bt_submit).performClick();
		WriteHost.awaitFinish(write);

		// Matching by text finds the post whatever id the server gave it; type and uid then show
		// it was filed under this channel for the signed-in user 2.
		JSONObject posted = null;
		for (JSONObject item : AppHost.server().store.items) {
			if ("今天也要加油".equals(item.getString("text"))) {
				posted = item;
			}
		}
		assertNotNull(posted);
		assertEquals("qianming", posted.getString("type"));
		assertEquals(2, posted.getLongValue("uid"));

		AppHost.returnResult(channel, write.getIntent(), write);
		assertTrue(WriteHost.shows(channel, "今天也要加油"));
	}

	@Test
	public void refusesWithoutTextOrLabelAndKeepsDraftOnExit() throws Exception {
		Activity channel = AppHost.channel(QianmingActivity.class, "qianming", "个性签名");
		Activity write = WriteHost.writeSignedIn(channel, "anan@example.com", "123456");
		// This item count, taken before any submit, is the baseline; it must be unchanged after
		// both refusals and the exit.
		int items = AppHost.server().store.items.size();
		write.findViewById(R.id.qm_write_bt_submit).performClick();
		// With empty text the refusal is about the text; the label is checked only once text is
		// present.
		assertEquals("写点什么吧", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.qm_write_et_info)).setText("没有分类的签名");
		write.findViewById(R.id.qm_write_bt_submit).performClick();
		assertEquals("至少要选择一个分类", ShadowToast.getTextOfLatestToast());

		// back asks first; "退出" keeps the text as the next composer's draft
		write.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the button's effects run before the finish check.
		ShadowLooper.idleMainLooper();
		assertTrue(write.isFinishing());
		assertEquals(items, AppHost.server().store.items.size());
		// The user is still signed in, so the write button now opens the composer directly at
		// openNext(0), and its text field holds the draft.
		channel.findViewById(R.id.title_ib_write).performClick();
		Activity again = AppHost.openNext(0);
		assertEquals("没有分类的签名", AppHost.text(again, R.id.qm_write_et_info));
	}
}
