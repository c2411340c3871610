/*
 * Answers whether anyone is logged in, and who, by reading the shared MainService.user.
 */
package com.landedor.utils;

import com.landedor.logic.MainService;
import com.landedor.model.User;

/**
 * 登录用户
 */
public class UserUtils {

	/**
	 * 没有登录
	 */
	public static boolean isNull() {
		return MainService.user == null || MainService.user.getId() <= 0;
	}

	/**
	 * user是否是登录的用户自己
	 */
	public static boolean isMe(User user) {
		// isNull() runs first, so MainService.user is known to be set before its id is read. A
		// null user gives false.
		return !isNull() && user != null && user.getId() == MainService.user.getId();
	}
}
