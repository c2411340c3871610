/*
 * Holds one leave-message conversation between from_uid and to_uid, with both nicknames, unread
 * information and its messages in datas, in list order.
 */
package com.landedor.kj.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组留言对话
 */
public class LiuyanItem {
	/**
	 * A long, while LiuyanText keeps each message id as a String.
	 */
	private long id;// 对话ID
	private long from_uid;// 发起人
	private long to_uid;// 接收人
	private String liuyanren_name;// 发起人昵称
	private String to_liuyanren_name;// 接收人昵称
	/**
	 * An int flag, unlike ChatListItem's boolean is_new; this class does not tie it to new_msg.
	 */
	private int is_new;// 是否有新留言
	private int new_msg;// 新留言数
	/**
	 * Starts empty instead of null, so a fresh conversation iterates as zero messages; setDatas
	 * replaces the whole list.
	 */
	private List<LiuyanSingleItem> datas = new ArrayList<LiuyanSingleItem>();// 留言

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getFrom_uid() {
		return from_uid;
	}

	public void setFrom_uid(long from_uid) {
		this.from_uid = from_uid;
	}

	public long getTo_uid() {
		return to_uid;
	}

	public void setTo_uid(long to_uid) {
		this.to_uid = to_uid;
	}

	public String getLiuyanren_name() {
		return liuyanren_name;
	}

	public void setLiuyanren_name(String liuyanren_name) {
		this.liuyanren_name = liuyanren_name;
	}

	public String getTo_liuyanren_name() {
		return to_liuyanren_name;
	}

	public void setTo_liuyanren_name(String to_liuyanren_name) {
		this.to_liuyanren_name = to_liuyanren_name;
	}

	public int getIs_new() {
		return is_new;
	}

	public void setIs_new(int is_new) {
		this.is_new = is_new;
	}

	public int getNew_msg() {
		return new_msg;
	}

	public void setNew_msg(int new_msg) {
		this.new_msg = new_msg;
	}

	public List<LiuyanSingleItem> getDatas() {
		return datas;
	}

	public void setDatas(List<LiuyanSingleItem> datas) {
		this.datas = datas;
	}
}
