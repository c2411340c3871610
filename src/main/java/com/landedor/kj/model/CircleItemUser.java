/*
 * One member row in a circle list; uid is a long number while the nickname, intro and avatar_url
 * strings stay null until set.
 */
package com.landedor.kj.model;

/**
 * 圈子里的一个成员
 */
public class CircleItemUser {
	private long uid;// 用户ID
	private String nickname;// 昵称
	private String intro;// 宣言
	private String avatar_url;// 头像

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}
}
