/*
 * Checks that the FlowerData and EggData marks kept in the application's storage are keyed by user
 * id, post id and type together. Saving a mark twice still leaves it set. A flower and an egg for
 * the same key are separate, and the empty uid used when no one is signed in is a user id of its
 * own.
 */
package com.landedor.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowerDataTest {

	@Test
	public void remembersAFloweredOrEggedPostPerUserAndType() {
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(FlowerData.getFlower(context, "7", "42", "shaitu"));

		FlowerData.saveFlower(context, "7", "42", "shaitu");
		// The second save of the same mark must not undo the first, so a save is not a toggle.
		FlowerData.saveFlower(context, "7", "42", "shaitu");
		assertTrue(FlowerData.getFlower(context, "7", "42", "shaitu"));
		assertFalse(FlowerData.getFlower(context, "", "42", "shaitu"));
		assertFalse(FlowerData.getFlower(context, "7", "42", "riji"));
		assertFalse(EggData.getEgg(context, "7", "42", "shaitu"));

		// not logged in: the uid is ""
		EggData.saveEgg(context, "", "43", "qianming");
		assertTrue(EggData.getEgg(context, "", "43", "qianming"));
		assertFalse(FlowerData.getFlower(context, "", "43", "qianming"));
	}
}
