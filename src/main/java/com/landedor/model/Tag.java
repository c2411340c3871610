/*
 * Tag block with name, link and image, fixed once built: there are no setters, and the
 * two-argument constructor leaves image null.
 */
package com.landedor.model;

/**
 * 标签块：名字、链接（列表的查询条件）和图片
 */
public class Tag extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String name;
	private String link;
	private String image;

	public Tag() {
	}

	public Tag(String name, String link) {
		this.name = name;
		this.link = link;
	}

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}

	public String getImage() {
		return image;
	}
}
