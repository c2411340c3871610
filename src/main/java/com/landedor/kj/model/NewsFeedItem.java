/*
 * One row of the private chat list. Every field is a String, including the unread count num and
 * the typeid flag, so a check for deletable rows compares with "1" by equals and num has to be
 * parsed before any arithmetic.
 */
package com.landedor.kj.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 私聊列表的一项
 */
public class NewsFeedItem {
	private String id;// 私聊ID
	private String uid;// 对方ID
	private String title;// 对方昵称
	private String time;// 时间
	private String desc;// 最后一条消息
	private String num;// 未读数
	private String typeid;// 1 可删除
	/**
	 * Kept apart from id; nothing here keeps the two in step.
	 */
	private String feedid;// 对话ID
	/**
	 * Starts empty, so a row without avatars yields an empty list rather than null.
	 */
	private List<String> icon = new ArrayList<String>();// 头像

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getFeedid() {
		return feedid;
	}

	public void setFeedid(String feedid) {
		this.feedid = feedid;
	}

	public List<String> getIcon() {
		return icon;
	}

	public void setIcon(List<String> icon) {
		this.icon = icon;
	}
}
