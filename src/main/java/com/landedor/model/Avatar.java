/*
 * One avatar image within an avatar group. It adds the group's parent_id, the image url and a
 * favorite time string to Item's fields. Equality uses Item's class-and-id rule.
 */
package com.landedor.model;

/**
 * 单张头像：所属头像组parent_id、图片地址、收藏时间，计数与条目相同
 */
public class Avatar extends Item {

	private static final long serialVersionUID = 1L;

	private long parent_id;
	private String url;
	private String fav_time;

	public long getParent_id() {
		return parent_id;
	}

	public void setParent_id(long parent_id) {
		this.parent_id = parent_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFav_time() {
		return fav_time;
	}

	public void setFav_time(String fav_time) {
		this.fav_time = fav_time;
	}
}
