/*
 * One system notice with a numeric id, its text and a time string; the class only stores these and
 * never parses or formats the time.
 */
package com.landedor.kj.model;

/**
 * 一条系统通知
 */
public class NewsCenterNotice {
	private long notice_id;// 通知ID
	private String notice_content;// 内容
	private String notice_time;// 时间

	public long getNotice_id() {
		return notice_id;
	}

	public void setNotice_id(long notice_id) {
		this.notice_id = notice_id;
	}

	public String getNotice_content() {
		return notice_content;
	}

	public void setNotice_content(String notice_content) {
		this.notice_content = notice_content;
	}

	public String getNotice_time() {
		return notice_time;
	}

	public void setNotice_time(String notice_time) {
		this.notice_time = notice_time;
	}
}
