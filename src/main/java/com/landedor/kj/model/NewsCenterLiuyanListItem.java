/*
 * Summary row for one leave-message conversation in the message center: instead of every message,
 * as LiuyanItem keeps, it carries only the latest text, its time, an unread count and the other
 * party as a LiuyanUser.
 */
package com.landedor.kj.model;

/**
 * 消息中心的一组留言对话
 */
public class NewsCenterLiuyanListItem {
	private long id;// 对话ID
	private long from_uid;// 发起人
	private long to_uid;// 接收人
	/**
	 * Named new_msg_num here but new_msg in LiuyanItem; the two classes share no code.
	 */
	private int new_msg_num;// 新留言数
	/**
	 * Only 0 is described; other values pass through unchanged.
	 */
	private int is_privacy;// 0 公开
	private String content;// 最后一条留言
	private String time;// 时间
	private LiuyanUser user;// 对方

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getFrom_uid() {
		return from_uid;
	}

	public void setFrom_uid(long from_uid) {
		this.from_uid = from_uid;
	}

	public long getTo_uid() {
		return to_uid;
	}

	public void setTo_uid(long to_uid) {
		this.to_uid = to_uid;
	}

	public int getNew_msg_num() {
		return new_msg_num;
	}

	public void setNew_msg_num(int new_msg_num) {
		this.new_msg_num = new_msg_num;
	}

	public int getIs_privacy() {
		return is_privacy;
	}

	public void setIs_privacy(int is_privacy) {
		this.is_privacy = is_privacy;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public LiuyanUser getUser() {
		return user;
	}

	public void setUser(LiuyanUser user) {
		this.user = user;
	}
}
