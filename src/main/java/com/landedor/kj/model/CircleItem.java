/*
 * Serializable circle entry with id, name and member count; the empty constructor leaves them at 0
 * and null.
 */
package com.landedor.kj.model;

import java.io.Serializable;

/**
 * 一个圈子（关注、粉丝……）
 */
public class CircleItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;// 圈子ID，6 为粉丝
	private String name;// 名称
	private int count;// 人数

	/**
	 * Written out because the four-argument constructor removes Java's implicit no-argument one.
	 */
	public CircleItem() {
	}

	/**
	 * @param type 圈子类别，无人读取
	 */
	public CircleItem(int type, int count, long id, String name) {
		this.count = count;
		this.id = id;
		this.name = name;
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
}
