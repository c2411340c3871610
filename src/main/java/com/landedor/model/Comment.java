/*
 * A comment with its author and the replied-to user. Two Comments are equal when their ids match,
 * so the LinkedHashSet that Gexing builds from a page drops repeated ids.
 */
package com.landedor.model;

/**
 * 评论，bei_comment_user为被回复的用户
 */
public class Comment extends BaseModel {

	private static final long serialVersionUID = 1L;

	private long id;
	private String text;
	private long time;// 秒
	private User user;
	private User bei_comment_user;

	/**
	 * time is in seconds and is formatted through BaseModel.formatTime.
	 */
	public String getFormatTime() {
		return formatTime(time);
	}

	public String getNickname() {
		// Returns "" rather than null when the author is missing, so the result can go straight
		// into a TextView.
		return user == null ? "" : user.getNickname();
	}

	@Override
	public boolean equals(Object o) {
		// Only id is compared; text and users are ignored, and instanceof also matches subclasses.
		return o instanceof Comment && ((Comment) o).id == id;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id the way Long.hashCode does, so equal ids give equal hashes; for
		// example, id 1 gives 1.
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
}
