/*
 * One notice inside a NoticeList page. NoticeList.getNickName reads source, where 0 marks the
 * xiaoge account, and text holds HTML. Notice does not override equals, so two notices with the
 * same id are still different entries in a set.
 */
package com.landedor.model;

/**
 * 通知，source为0时来自小哥
 */
public class Notice extends BaseModel {

	private static final long serialVersionUID = 1L;

	private long id;
	private int source;
	private String text;// HTML
	private long time;// 秒

	public String getFormatTime() {
		return formatTime(time);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
