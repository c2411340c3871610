package com.landedor.kj.model;

/**
 * 新消息数的回复
 */
public class PullNewsItem {
	private NewsCountItem count;// 各项新消息数

	public NewsCountItem getCount() {
		return count;
	}

	public void setCount(NewsCountItem count) {
		this.count = count;
	}
}
