/*
 * Serializable set of unread counters for the message center, one int per category plus total. The
 * class stores total as given and never sums the other fields, so it can differ from fans plus
 * leaveword plus the rest.
 */
package com.landedor.kj.model;

import java.io.Serializable;

/**
 * 消息中心的各项新消息数
 */
public class NewsCountItem implements Serializable {
	/**
	 * Fixed at 1; changing it makes earlier serialized counters fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private int total;// 总数
	private int fans;// 新粉丝
	private int leaveword;// 新留言
	/**
	 * new_allmood and new_joinmood are kept apart from mood; none is derived from another.
	 */
	private int new_allmood;// 关注的聊天新发言
	private int new_joinmood;// 参与的聊天新发言
	private int notice;// 系统通知
	private int comment;// 评论
	private int mood;// 聊天

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getFans() {
		return fans;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	public int getLeaveword() {
		return leaveword;
	}

	public void setLeaveword(int leaveword) {
		this.leaveword = leaveword;
	}

	public int getNew_allmood() {
		return new_allmood;
	}

	public void setNew_allmood(int new_allmood) {
		this.new_allmood = new_allmood;
	}

	public int getNew_joinmood() {
		return new_joinmood;
	}

	public void setNew_joinmood(int new_joinmood) {
		this.new_joinmood = new_joinmood;
	}

	public int getNotice() {
		return notice;
	}

	public void setNotice(int notice) {
		this.notice = notice;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public int getMood() {
		return mood;
	}

	public void setMood(int mood) {
		this.mood = mood;
	}
}
