/*
 * Immutable pair of int resource ids for one page of the new-version tips: one for the text, one
 * for the image.
 */
package com.landedor.model;

/**
 * 新版本提示的一页：文字和图片的资源id
 */
public class UpdateTip {

	private int text;
	private int image;

	public UpdateTip(int text, int image) {
		this.text = text;
		this.image = image;
	}

	public int getText() {
		return text;
	}

	public int getImage() {
		return image;
	}
}
