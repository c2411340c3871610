/*
 * Mutable holder for one chat room as a list row: counts, flags, nicknames and the room's messages
 * in chatingItemList. Nothing here links the values, so setting new_msg leaves is_new unchanged
 * and cur_count is independent of chatCount.
 */
package com.landedor.kj.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个聊天室
 */
public class ChatListItem {
	private long chat_Id;// 聊天室ID
	private String user_name;// 发起人昵称
	private String repost_user_name;// 转发人昵称
	private long cur_count;// 发言数
	/**
	 * Boxed, unlike the other counts: getChatCount returns null until set, and unboxing that into
	 * a long throws NullPointerException.
	 */
	private Long chatCount;// 发言总数
	private long new_msg;// 新发言数
	private boolean is_new;// 是否有新发言
	private boolean is_repost;// 是否转发
	private boolean is_untrack;// 是否已不再跟踪
	/**
	 * An int while the other counts are long, so values above Integer.MAX_VALUE do not fit.
	 */
	private int repost_count;// 转发数
	/**
	 * Starts as an empty list, so a fresh item can be iterated at once; setChatingItemList can
	 * still replace it with null.
	 */
	private List<ChatSingleItem> chatingItemList = new ArrayList<ChatSingleItem>();// 发言

	public long getChat_Id() {
		return chat_Id;
	}

	public void setChat_Id(long chat_Id) {
		this.chat_Id = chat_Id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getRepost_user_name() {
		return repost_user_name;
	}

	public void setRepost_user_name(String repost_user_name) {
		this.repost_user_name = repost_user_name;
	}

	public long getCur_count() {
		return cur_count;
	}

	public void setCur_count(long cur_count) {
		this.cur_count = cur_count;
	}

	public Long getChatCount() {
		return chatCount;
	}

	public void setChatCount(Long chatCount) {
		this.chatCount = chatCount;
	}

	public long getNew_msg() {
		return new_msg;
	}

	public void setNew_msg(long new_msg) {
		this.new_msg = new_msg;
	}

	public boolean isIs_new() {
		return is_new;
	}

	public void setIs_new(boolean is_new) {
		this.is_new = is_new;
	}

	public boolean isIs_repost() {
		return is_repost;
	}

	public void setIs_repost(boolean is_repost) {
		this.is_repost = is_repost;
	}

	public boolean isIs_untrack() {
		return is_untrack;
	}

	public void setIs_untrack(boolean is_untrack) {
		this.is_untrack = is_untrack;
	}

	public int getRepost_count() {
		return repost_count;
	}

	public void setRepost_count(int repost_count) {
		this.repost_count = repost_count;
	}

	public List<ChatSingleItem> getChatingItemList() {
		return chatingItemList;
	}

	public void setChatingItemList(List<ChatSingleItem> chatingItemList) {
		this.chatingItemList = chatingItemList;
	}
}
