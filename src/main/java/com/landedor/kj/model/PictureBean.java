/*
 * Two image addresses for one picture in a chat message, small and large; both null until set.
 */
package com.landedor.kj.model;

/**
 * 私聊消息里的图片
 */
public class PictureBean {
	private String src;// 小图
	private String bigSrc;// 大图

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getBigSrc() {
		return bigSrc;
	}

	public void setBigSrc(String bigSrc) {
		this.bigSrc = bigSrc;
	}
}
