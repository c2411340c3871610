/*
 * Text post with the body and a QQ-copyable form of it. Qianming and Wangming extend it without
 * additions.
 */
package com.landedor.model;

/**
 * 文字条目：正文和可复制到QQ的正文
 */
public class TextItem extends Item {

	private static final long serialVersionUID = 1L;

	private String text;
	private String text_ql;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText_ql() {
		return text_ql;
	}

	public void setText_ql(String text_ql) {
		this.text_ql = text_ql;
	}
}
