/*
 * Both endpoints are built once when the class loads, so setting app.server afterwards changes
 * neither of them.
 */
package com.landedor.config;

/**
 * 服务器地址。根地址取自系统属性app.server（以“/”结尾），默认是本机的服务器。
 */
public class Urls {
	public static final String BASEURL = System.getProperty("app.server", "http://127.0.0.1:8765/");// 接口根地址
	public static final String Z_GEXING_COM = BASEURL + "z/index.php";// 总站
	public static final String Z_MOBILE_GEXING_COM = BASEURL + "m/index.php";// 手机站
}
