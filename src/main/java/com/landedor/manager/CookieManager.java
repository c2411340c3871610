/*
 * Singleton holding the current session Cookie. It starts as an empty Cookie, and clear swaps in a
 * new empty one instead of null.
 */
package com.landedor.manager;

import com.landedor.model.Cookie;

/**
 * 保存当前会话的cookie
 */
public class CookieManager {
	private static CookieManager instance;
	private Cookie cookie = new Cookie();

	private CookieManager() {
	}

	public static synchronized CookieManager getInstance() {
		if (instance == null) {
			instance = new CookieManager();
		}
		return instance;
	}

	public void setCookie(Cookie cookie) {
		this.cookie = cookie;
	}

	/**
	 * 注销时清空
	 */
	public void clear() {
		cookie = new Cookie();
	}
}
