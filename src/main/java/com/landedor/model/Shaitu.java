/*
 * Image post used for several image kinds, whose copy takes the list fields but not the images.
 */
package com.landedor.model;

import java.util.ArrayList;

/**
 * 晒图（也用于字牌、QQ皮肤、壁纸）
 */
public class Shaitu extends ImageItem {

	private static final long serialVersionUID = 1L;

	/**
	 * 取列表中的条目，图片留空，由正文接口填入全部图片
	 */
	public void copy(Shaitu other) {
		copyItem(other);
		setTitle(other.getTitle());
		setImage_count(other.getImage_count());
		// A fresh empty list rather than other's, so getImageInPosition returns null until images
		// are filled in, and filling them leaves other untouched.
		setImage_array(new ArrayList<String>());
	}
}
