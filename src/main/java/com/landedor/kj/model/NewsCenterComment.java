/*
 * One comment received by the current user: numeric comment_id, text, time string and the
 * commenter as a LiuyanUser, which stays null until set.
 */
package com.landedor.kj.model;

/**
 * 我收到的一条评论
 */
public class NewsCenterComment {
	/**
	 * A long, unlike the String ids in LiuyanText and ChatItemBean.
	 */
	private long comment_id;// 评论ID
	private String comment_content;// 内容
	private String comment_time;// 时间
	private LiuyanUser user;// 评论人

	public long getComment_id() {
		return comment_id;
	}

	public void setComment_id(long comment_id) {
		this.comment_id = comment_id;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

	public String getComment_time() {
		return comment_time;
	}

	public void setComment_time(String comment_time) {
		this.comment_time = comment_time;
	}

	public LiuyanUser getUser() {
		return user;
	}

	public void setUser(LiuyanUser user) {
		this.user = user;
	}
}
