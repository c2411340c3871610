/*
 * Opens the signed-in user's notices from the user menu and deletes the top one, checking the
 * store before and after. The adapter's item id is the notice's id in store.notices, which ties a
 * row to its record.
 */
package com.landedor.ui.single;

import android.widget.ListView;

import com.landedor.AppHost;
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

/** The signed-in user's notices from the channel's user menu: the list, and a notice deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoticeActivityTest {

	@Test
	public void noticesListThenOneIsDeleted() throws Exception {
		NoticeActivity notices = AccountSteps.fromPanel(5, NoticeActivity.class);
		ListView list = AccountSteps.filled(notices, R.id.notice_lv);
		List<String> texts = AppHost.show(notices);
		assertTrue(texts.toString(), texts.contains("阿楠 关注了你。"));

		Store store = AppHost.server().store;
		// The top row's item id is the key into store.notices, and that record belongs to uid 1.
		long id = list.getAdapter().getItemId(0);
		assertEquals(1, store.find(store.notices, id).getLongValue("uid"));
		AppHost.clickRow(list, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppHost.untilToast("删除通知成功", 15000);
		// Once deleted, find returns null and the top row shows another notice.
		assertNull(store.find(store.notices, id));
		assertTrue(list.getAdapter().getItemId(0) != id);
	}
}
