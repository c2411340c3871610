package com.landedor.zipai.ui;

public final class BuildConfig {

	/**
	 * 是否是开发环境，true 开发环境 false 发布环境
	 */
	public final static boolean DEBUG = false;
}
