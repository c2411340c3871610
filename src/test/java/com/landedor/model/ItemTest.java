/*
 * Checks the counters on Item subclasses. addFlower and addEgg each raise their count and set
 * their flag. addFavorite(false) raises the favourite count and sets the flag; addFavorite(true)
 * lowers the count and clears it. The second test makes the same calls through an Item reference.
 */
package com.landedor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemTest {

	@Test
	public void flowerEggAndFavoriteOnItem() {
		Shaitu shaitu = new Shaitu();
		shaitu.setFlower_count(3);
		shaitu.setEgg_count(1);
		shaitu.setFavorite_count(5);

		shaitu.addFlower();
		shaitu.addEgg();
		shaitu.addFavorite(false);
		assertEquals(4, shaitu.getFlower_count());
		assertTrue(shaitu.isIs_flower());
		assertEquals(2, shaitu.getEgg_count());
		assertTrue(shaitu.isIs_egg());
		assertEquals(6, shaitu.getFavorite_count());
		assertTrue(shaitu.isIs_favorite());

		shaitu.addFavorite(true);
		assertEquals(5, shaitu.getFavorite_count());
		assertFalse(shaitu.isIs_favorite());
	}

	@Test
	public void flowerEggAndFavoriteOnAvatarThroughItem() {
		// TouxiangSingleAdapter casts the avatar in a row's tag to Item
		Item avatar = new Avatar();
		// Starts as a favourite with count 1, so addFavorite(true) takes it to 0, while the flower
		// and egg counts go from 0 to 1.
		avatar.setIs_favorite(true);
		avatar.setFavorite_count(1);

		avatar.addFlower();
		avatar.addEgg();
		avatar.addFavorite(true);
		assertEquals(1, avatar.getFlower_count());
		assertTrue(avatar.isIs_flower());
		assertEquals(1, avatar.getEgg_count());
		assertTrue(avatar.isIs_egg());
		assertEquals(0, avatar.getFavorite_count());
		assertFalse(avatar.isIs_favorite());
	}
}
