/*
 * Body of one leave-message: string id, text, time string and picture addresses in pic.
 */
package com.landedor.kj.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 留言的内容
 */
public class LiuyanText {
	private String id;// 留言ID
	private String content;// 内容
	private String time;// 时间
	/**
	 * Starts empty; getPic returns this list itself, so adding to the result changes the message.
	 */
	private List<String> pic = new ArrayList<String>();// 图片

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public List<String> getPic() {
		return pic;
	}

	public void setPic(List<String> pic) {
		this.pic = pic;
	}
}
