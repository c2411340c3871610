/*
 * Serializable record of one photo album with plain accessors; the six-argument constructor fills
 * every field, while the empty one leaves numbers at 0 and strings null.
 */
package com.landedor.kj.model;

import java.io.Serializable;

/**
 * 一个相册
 */
public class Album implements Serializable {
	/**
	 * Keeping this at 1 lets serialized Albums be read back after fields are added; changing it
	 * makes earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private long id;// 相册ID，-1 表示“新建”
	private String name;// 名称
	private int count;// 照片数
	private String cover;// 封面
	/**
	 * Stored as the raw string, not checked against the three listed values.
	 */
	private String privacy;// 谁能看：all/fans/none
	private int isDefault;// 1 默认相册，不能编辑

	public Album() {
	}

	public Album(long id, String name, int count, String cover, String privacy, int isDefault) {
		this.id = id;
		this.name = name;
		this.count = count;
		this.cover = cover;
		this.privacy = privacy;
		this.isDefault = isDefault;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getPrivacy() {
		return privacy;
	}

	public void setPrivacy(String privacy) {
		this.privacy = privacy;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}
}
