package com.landedor.kj.model;

/**
 * 修改资料的回复
 */
public class UserUpdateBackItem {
	private StrangerDetailItem user;// 修改后的资料

	public StrangerDetailItem getUser() {
		return user;
	}

	public void setUser(StrangerDetailItem user) {
		this.user = user;
	}
}
