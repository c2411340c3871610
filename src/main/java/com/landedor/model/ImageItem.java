/*
 * An Item with a title, an image count taken from the data rather than from the list size, and the
 * list of image URLs.
 */
package com.landedor.model;

import java.util.ArrayList;

/**
 * 图片条目：标题、图片数和图片地址
 */
public class ImageItem extends Item {

	private static final long serialVersionUID = 1L;

	private String title;
	private int image_count;
	/**
	 * Starts empty, so a new item reports no images. setImage_array can still store null here,
	 * which getImageInPosition guards against.
	 */
	private ArrayList<String> image_array = new ArrayList<String>();

	/**
	 * 第position张图片的地址，没有时为null
	 */
	public String getImageInPosition(int position) {
		// Returns null for a null list, a negative position or one past the end; for example,
		// position 3 on a 3-element list gives null.
		if (image_array == null || position < 0 || position >= image_array.size()) {
			return null;
		}
		return image_array.get(position);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getImage_count() {
		return image_count;
	}

	public void setImage_count(int image_count) {
		this.image_count = image_count;
	}

	public ArrayList<String> getImage_array() {
		return image_array;
	}

	public void setImage_array(ArrayList<String> image_array) {
		this.image_array = image_array;
	}
}
