/*
 * Diary post: a title, HTML text that is only an excerpt while is_all is false, the full text, and
 * optional background music. copy overwrites this object in place with every field of another
 * Riji, Item's included. Any code already holding this object then sees the new values.
 */
package com.landedor.model;

import java.io.Serializable;

/**
 * 日记：标题、正文（HTML，is_all为false时只是开头）、全文和背景音乐
 */
public class Riji extends Item {

	private static final long serialVersionUID = 1L;

	private String title;
	private String text;
	private String allText;
	private boolean is_all;
	private Music music;

	/**
	 * 背景音乐
	 */
	public static class Music implements Serializable {

		private static final long serialVersionUID = 1L;

		private String name;
		private String song_id;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSong_id() {
			return song_id;
		}

		public void setSong_id(String song_id) {
			this.song_id = song_id;
		}
	}

	public boolean hasMusic() {
		// Only null means no music; a Music whose fields are empty still counts.
		return music != null;
	}

	public void copy(Riji other) {
		copyItem(other);
		title = other.title;
		text = other.text;
		allText = other.allText;
		is_all = other.is_all;
		// The Music reference is shared with other, not copied.
		music = other.music;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getAllText() {
		return allText;
	}

	public void setAllText(String allText) {
		this.allText = allText;
	}

	public boolean isIs_all() {
		return is_all;
	}

	public void setIs_all(boolean is_all) {
		this.is_all = is_all;
	}

	public Music getMusic() {
		return music;
	}

	public void setMusic(Music music) {
		this.music = music;
	}
}
