/*
 * One message in a leave-message conversation: the writer and a LiuyanText body, both null until
 * set.
 */
package com.landedor.kj.model;

/**
 * 一条留言
 */
public class LiuyanSingleItem {
	private LiuyanUser liuyanUser;// 留言人
	private LiuyanText liuyanText;// 留言内容

	public LiuyanUser getLiuyanUser() {
		return liuyanUser;
	}

	public void setLiuyanUser(LiuyanUser liuyanUser) {
		this.liuyanUser = liuyanUser;
	}

	public LiuyanText getLiuyanText() {
		return liuyanText;
	}

	public void setLiuyanText(LiuyanText liuyanText) {
		this.liuyanText = liuyanText;
	}
}
