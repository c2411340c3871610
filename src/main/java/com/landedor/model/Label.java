/*
 * One entry of the label list that Gexing type 4 parses from a JSON array. method and tag together
 * form the list query, text is what is shown, and is_first is a flag carried over from the data.
 */
package com.landedor.model;

/**
 * 标签页的一项：method和tag组成列表的查询条件，text为显示文字
 */
public class Label extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String method;
	private String tag;
	private String text;
	private boolean is_first;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isIs_first() {
		return is_first;
	}

	public void setIs_first(boolean is_first) {
		this.is_first = is_first;
	}
}
