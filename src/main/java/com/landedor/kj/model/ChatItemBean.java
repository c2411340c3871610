/*
 * Plain holder for one private message, with identity by id alone.
 */
package com.landedor.kj.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 私聊里的一条消息；两条消息 id 相同即为同一条
 */
public class ChatItemBean {
	private String id;// 消息ID
	private String chat_from;// 发送人ID
	private String content;// 内容
	private String add_time;// 时间
	private List<PictureBean> images = new ArrayList<PictureBean>();// 图片

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getChat_from() {
		return chat_from;
	}

	public void setChat_from(String chat_from) {
		this.chat_from = chat_from;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public List<PictureBean> getImages() {
		return images;
	}

	public void setImages(List<PictureBean> images) {
		this.images = images;
	}

	@Override
	public boolean equals(Object o) {
		// Any subclass instance also passes this check; content, sender, time and images are never
		// compared, so two beans with id "9" and different text are equal.
		if (!(o instanceof ChatItemBean))
			return false;
		String other = ((ChatItemBean) o).id;
		return id == null ? other == null : id.equals(other);
	}

	@Override
	public int hashCode() {
		// Matches equals, with a null id hashing to 0, so a HashSet keeps one bean per id.
		return id == null ? 0 : id.hashCode();
	}
}
