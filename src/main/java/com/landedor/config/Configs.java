/*
 * Holds only file-name constants: two for the signed-in user and the session cookie, the rest one
 * per cached content list. Because the values are the file names themselves, renaming one means a
 * file saved under the old name is no longer the one opened.
 */
package com.landedor.config;

/**
 * 存储文件名（都在MainService.fileDir下，互不相同）
 */
public class Configs {
	public static final String USERSTORE = "user.store";// 登录用户
	public static final String COOKIE = "cookie.store";// 会话cookie

	public static final String SHAITU_LIST_STORE = "shaitu_list.store";
	public static final String RIJI_LIST_STORE = "riji_list.store";
	public static final String QIANMING_LIST_STORE = "qianming_list.store";
	public static final String WANGMING_LIST_STORE = "wangming_list.store";
	public static final String FENZU_LIST_STORE = "fenzu_list.store";
	public static final String ZIPAI_LIST_STORE = "zipai_list.store";
	public static final String PIFU_LIST_STORE = "pifu_list.store";
	public static final String BIZHI_LIST_STORE = "bizhi_list.store";
	public static final String TOUXIANG_LIST_STORE = "touxiang_list.store";
}
