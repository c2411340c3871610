/*
 * One album photo: string id and address plus position, a stored number that stays as last set
 * even if the list is reordered.
 */
package com.landedor.kj.model;

/**
 * 相册里的一张照片
 */
public class Photo {
	private String photo_id;// 照片ID
	private String photo_url;// 照片地址
	private int position;// 在列表中的位置

	public String getPhoto_id() {
		return photo_id;
	}

	public void setPhoto_id(String photo_id) {
		this.photo_id = photo_id;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
