/*
 * A private message with its author, the replied-to user and the replied-to message. bei_message
 * is itself a Message, so a reply chain can nest several levels deep. Equality and hashing use id
 * only, so repeated ids on a parsed page collapse in Gexing's LinkedHashSet.
 */
package com.landedor.model;

/**
 * 留言（私信），bei_message为被回复的留言
 */
public class Message extends BaseModel {

	private static final long serialVersionUID = 1L;

	private long id;
	private String text;
	private long time;// 秒
	private User user;
	private User bei_comment_user;
	private Message bei_message;

	public String getFormatTime() {
		return formatTime(time);
	}

	@Override
	public boolean equals(Object o) {
		// instanceof also matches subclasses; text, time, users and bei_message take no part.
		return o instanceof Message && ((Message) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getBei_comment_user() {
		return bei_comment_user;
	}

	public void setBei_comment_user(User bei_comment_user) {
		this.bei_comment_user = bei_comment_user;
	}

	public Message getBei_message() {
		return bei_message;
	}

	public void setBei_message(Message bei_message) {
		this.bei_message = bei_message;
	}
}
