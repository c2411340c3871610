/*
 * One category row: id and name are fixed by the only constructor, while count alone can change
 * through setCount.
 */
package com.landedor.kj.model;

/**
 * 我的分享、我的收藏里的一个分类
 */
public class ShareOrFavListItem {
	private int id;// 分类
	private String name;// 名称
	private int count;// 条数

	public ShareOrFavListItem(int id, String name, int count) {
		this.id = id;
		this.name = name;
		this.count = count;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
