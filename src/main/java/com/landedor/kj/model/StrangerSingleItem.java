/*
 * Pairs a profile with its wealth data. Java serialization writes both fields, so a non-null
 * user_caifu must itself be Serializable or writing fails.
 */
package com.landedor.kj.model;

import java.io.Serializable;

/**
 * 一个用户的资料和财富
 */
public class StrangerSingleItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private StrangerDetailItem user;// 资料
	private UserCaifu user_caifu;// 财富

	public StrangerDetailItem getUser() {
		return user;
	}

	public void setUser(StrangerDetailItem user) {
		this.user = user;
	}

	public UserCaifu getUser_caifu() {
		return user_caifu;
	}

	public void setUser_caifu(UserCaifu user_caifu) {
		this.user_caifu = user_caifu;
	}
}
