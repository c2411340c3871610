/*
 * Holds one recommended app as described by the server's list. There are getters for the server
 * fields and setters only for the two on-device flags, downOrStart and update.
 */
package com.landedor.ui.single;

/**
 * 推荐应用. Fields are the keys of the appInfo.php list; downOrStart and update are set on the
 * device.
 */
public class AppInfo {

	private String appname;
	private String packagename;
	private String url;
	/**
	 * Unlike the other strings, weburl starts non-null.
	 */
	private String weburl = "";
	private String icon;
	private String desc;
	/**
	 * versioncode is held as a String, so any numeric comparison has to parse it first.
	 */
	private String versioncode;
	private boolean downOrStart;
	private boolean update;

	public String getAppname() {
		return appname;
	}

	public String getPackagename() {
		return packagename;
	}

	public String getUrl() {
		return url;
	}

	public String getWeburl() {
		return weburl;
	}

	public String getIcon() {
		return icon;
	}

	public String getDesc() {
		return desc;
	}

	public String getVersioncode() {
		return versioncode;
	}

	public boolean isDownOrStart() {
		return downOrStart;
	}

	public void setDownOrStart(boolean downOrStart) {
		this.downOrStart = downOrStart;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}
}
