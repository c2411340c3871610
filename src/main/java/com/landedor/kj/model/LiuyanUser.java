/*
 * Shared user reference for chat messages, leave-messages and received comments: numeric user_id
 * plus nickname and avatar strings, reused by ChatSingleItem, LiuyanSingleItem, NewsCenterComment
 * and NewsCenterLiuyanListItem.
 */
package com.landedor.kj.model;

/**
 * 聊天、留言、评论里的用户
 */
public class LiuyanUser {
	private long user_id;// 用户ID
	private String user_nickname;// 昵称
	private String user_avatar;// 头像

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getUser_nickname() {
		return user_nickname;
	}

	public void setUser_nickname(String user_nickname) {
		this.user_nickname = user_nickname;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}
}
