/*
 * Holds one chat room message body: id, text, time string, picture addresses and deleted flag.
 */
package com.landedor.kj.model;

/**
 * 聊天室发言的内容
 */
public class ChatText {
	private long text_Id;// 发言ID
	private String text_content;// 内容
	private String text_time;// 时间
	/**
	 * Has no default, so it is null until set; the getter hands out this same array, so edits to
	 * it show here.
	 */
	private String[] textPics;// 图片
	private int is_delete;// 1 已删除

	public long getText_Id() {
		return text_Id;
	}

	public void setText_Id(long text_Id) {
		this.text_Id = text_Id;
	}

	public String getText_content() {
		return text_content;
	}

	public void setText_content(String text_content) {
		this.text_content = text_content;
	}

	public String getText_time() {
		return text_time;
	}

	public void setText_time(String text_time) {
		this.text_time = text_time;
	}

	public String[] getTextPics() {
		return textPics;
	}

	public void setTextPics(String[] textPics) {
		this.textPics = textPics;
	}

	public int getIs_delete() {
		return is_delete;
	}

	public void setIs_delete(int is_delete) {
		this.is_delete = is_delete;
	}
}
