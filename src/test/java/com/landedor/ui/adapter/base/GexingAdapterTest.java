/*
 * Checks SetAdapter's add, delete and paging through a minimal anonymous subclass. The subclass is
 * seeded with a LinkedHashSet of Qianming with ids 1 and 2. A registered DataSetObserver counts
 * onChanged calls. Each test asserts both the order of items by id and how many notifications
 * fired.
 */
package com.landedor.ui.adapter.base;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.landedor.model.Qianming;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.LinkedHashSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GexingAdapterTest {

	private SetAdapter<Qianming> adapter;
	/**
	 * Counts onChanged calls. JUnit makes a new instance for each test, so it starts at 0 every
	 * time.
	 */
	private int changes;

	private static Qianming qianming(long id) {
		Qianming q = new Qianming();
		q.setId(id);
		return q;
	}

	private static LinkedHashSet<Qianming> set(long... ids) {
		LinkedHashSet<Qianming> set = new LinkedHashSet<Qianming>();
		for (long id : ids) {
			set.add(qianming(id));
		}
		return set;
	}

	private long idAt(int position) {
		return ((Qianming) adapter.getItem(position)).getId();
	}

	@Before
	public void setUp() {
		// The subclass supplies only what the assertions read: count and items from itemList,
		// where a null itemList counts as empty. getView returns null because nothing is drawn.
		adapter = new SetAdapter<Qianming>(RuntimeEnvironment.getApplication(), set(1, 2), null, "qianming") {
			public int getCount() {
				return itemList == null ? 0 : itemList.size();
			}

			public Object getItem(int position) {
				return itemList.get(position);
			}

			public long getItemId(int position) {
				return itemList.get(position).getId();
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
			}
		};
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes++;
			}
		});
	}

	@Test
	public void addPutsNewItemFirstAndDeleteRemovesById() {
		// Trace: adding id 3 to [1, 2] gives [3, 1, 2], so new items go first.
		adapter.addItem(qianming(3));
		assertEquals(3, adapter.getCount());
		assertEquals(3, idAt(0));

		// A null delete must leave all three items in place.
		adapter.deleteItem(null);
		assertEquals(3, adapter.getCount());

		// The removed object is a fresh Qianming with id 1, not the stored one, so removal matches
		// by id; [3, 1, 2] becomes [3, 2].
		adapter.deleteItem(qianming(1));
		assertEquals(2, adapter.getCount());
		assertEquals(3, idAt(0));
		assertEquals(2, idAt(1));
		// Exactly three notifications must have fired across the three calls above.
		assertEquals(3, changes);
	}

	@Test
	public void morePagesAppendUntilNullMeansNoMore() {
		// Trace: [1, 2] plus {2, 4} gives [1, 2, 4]. The duplicate id 2 is dropped and the new id
		// 4 is appended at the end.
		adapter.moreItem(set(2, 4));
		assertEquals(3, adapter.getCount());
		assertEquals(4, idAt(2));

		// A null page adds nothing, and the notification count over both calls must be exactly 2.
		adapter.moreItem(null);
		assertEquals(3, adapter.getCount());
		assertEquals(2, changes);
	}
}
