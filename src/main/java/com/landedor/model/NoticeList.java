/*
 * One page of notices plus the xiaoge User. getNickName takes a Notice's source and returns that
 * user's nickname only for source 0, otherwise a fixed system-notice text.
 */
package com.landedor.model;

import java.util.ArrayList;

/**
 * 一页通知和发通知的小哥
 */
public class NoticeList extends BaseModel {

	private static final long serialVersionUID = 1L;

	private ArrayList<Notice> list;
	private User xiaoge;

	/**
	 * 来自小哥（source为0）的显示小哥的昵称，其他为系统通知
	 */
	public String getNickName(int source) {
		// Source 0 with xiaoge null also falls back to the system text.
		if (source == 0 && xiaoge != null) {
			return xiaoge.getNickname();
		}
		return "系统通知";
	}

	public ArrayList<Notice> getList() {
		return list;
	}

	public void setList(ArrayList<Notice> list) {
		this.list = list;
	}

	public User getXiaoge() {
		return xiaoge;
	}

	public void setXiaoge(User xiaoge) {
		this.xiaoge = xiaoge;
	}
}
