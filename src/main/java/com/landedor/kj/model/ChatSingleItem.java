/*
 * One message of a chat room, pairing the speaker (LiuyanUser) with its ChatText; both stay null
 * until set.
 */
package com.landedor.kj.model;

/**
 * 聊天室里的一条发言
 */
public class ChatSingleItem {
	private LiuyanUser liuyanUser;// 发言人
	private ChatText liuyanText;// 发言内容

	public LiuyanUser getLiuyanUser() {
		return liuyanUser;
	}

	public void setLiuyanUser(LiuyanUser liuyanUser) {
		this.liuyanUser = liuyanUser;
	}

	public ChatText getLiuyanText() {
		return liuyanText;
	}

	public void setLiuyanText(ChatText liuyanText) {
		this.liuyanText = liuyanText;
	}
}
