/*
 * An Item holding one group name per element of content, with content_ql as the form for copying
 * into QQ. The two arrays are set separately, and nothing checks that their lengths match.
 */
package com.landedor.model;

/**
 * QQ分组：每行一个分组名（content_ql为可复制到QQ的写法）
 */
public class QQGroup extends Item {

	private static final long serialVersionUID = 1L;

	private String[] content;
	private String[] content_ql;

	public String[] getContent() {
		return content;
	}

	public void setContent(String[] content) {
		this.content = content;
	}

	public String[] getContent_ql() {
		return content_ql;
	}

	public void setContent_ql(String[] content_ql) {
		this.content_ql = content_ql;
	}
}
