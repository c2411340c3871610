/*
 * WheelView bounds its drawing and dragging by the count and sizes its width from the longest
 * length.
 */
package com.landedor.wheel;

/**
 * The items a WheelView shows.
 */
public interface WheelAdapter {

	int getItemsCount();

	/**
	 * Text of the item at index, or null outside the items.
	 */
	String getItem(int index);

	/**
	 * Length in characters of the longest item.
	 */
	int getMaximumLength();
}
