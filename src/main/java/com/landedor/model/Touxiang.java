/*
 * Avatar group: an ImageItem plus a list of Avatar entries, each carrying a parent_id for its
 * group. Unlike image_array, this list starts null.
 */
package com.landedor.model;

import java.util.ArrayList;

/**
 * 头像（一组头像图片）
 */
public class Touxiang extends ImageItem {

	private static final long serialVersionUID = 1L;

	private ArrayList<Avatar> avatars;

	public ArrayList<Avatar> getAvatars() {
		return avatars;
	}

	public void setAvatars(ArrayList<Avatar> avatars) {
		this.avatars = avatars;
	}
}
