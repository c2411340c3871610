/*
 * Switches the topic list's type through ZhuantiLabelActivity. The list opens on the photo type
 * and its label button starts the picker, where a row is clicked. The picker's result, handed back
 * with the intent that started it, reloads the list with that type's topics and title.
 */
package com.landedor.ui.zhuanti;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.landedor.AppHost;
import com.landedor.ui.write.WriteHost;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The topic list switches its type through the type picker (ZhuantiLabelActivity) and lists that type's topics. */
@RunWith(RobolectricTestRunner.class)
public class ZhuantiListActivityTest {

	@Test
	public void typePickerSwitchesTheList() throws Exception {
		AppHost.home();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhuantiListActivity.class);
		intent.putExtra("type", "shaitu");
		intent.putExtra("typeName", "美图");
		Activity list = AppHost.open(intent);
		WriteHost.awaitShows(list, "海边的夏天");

		list.findViewById(R.id.favorite_ll_label).performClick();
		Intent pickIntent = shadowOf(list).getNextStartedActivity();
		Activity picker = AppHost.open(pickIntent);
		assertEquals(ZhuantiLabelActivity.class, picker.getClass());
		WriteHost.shows(picker, "日记专题");
		((ListView) picker.findViewById(R.id.label_lv)).getChildAt(3).findViewById(R.id.label_list_item_ll).performClick();
		WriteHost.awaitFinish(picker);
		AppHost.returnResult(list, pickIntent, picker);

		WriteHost.awaitShows(list, "雨天的心情");
		assertEquals("日记专题", AppHost.text(list, R.id.favorite_tv_title));
		// Topics of the former type are gone from the list.
		assertFalse(WriteHost.shows(list, "海边的夏天"));
	}
}
