/*
 * One page of received comments: page_id numbers the page, and list holds its NewsCenterComment
 * entries, starting empty rather than null.
 */
package com.landedor.kj.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表的一页
 */
public class NewsCenterCommentPageId {
	private long page_id;// 页码
	private List<NewsCenterComment> list = new ArrayList<NewsCenterComment>();// 评论

	public long getPage_id() {
		return page_id;
	}

	public void setPage_id(long page_id) {
		this.page_id = page_id;
	}

	public List<NewsCenterComment> getList() {
		return list;
	}

	public void setList(List<NewsCenterComment> list) {
		this.list = list;
	}
}
