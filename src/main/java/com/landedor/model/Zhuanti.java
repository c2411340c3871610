/*
 * Topic: summary fields for topic lists, plus list, which holds the topic's entries. Gexing type
 * 61 removes list from the JSON, maps the rest into Zhuanti and fills list with entries parsed as
 * the Task's element class, so that class decides T, not the JSON. In list types 59, 60 and 200
 * list is left as parsed. Equality and hashing depend on id alone.
 */
package com.landedor.model;

import java.util.ArrayList;

/**
 * 专题：列表中的一项，正文时list为专题里的条目
 */
public class Zhuanti<T> extends BaseModel {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String type;
	private String from;
	private String info;
	private long time;// 秒
	private String main_image;
	private String big_image;
	private String small_image;
	/**
	 * Plain counters with no increment methods here, unlike Item's flower and egg counts.
	 */
	private int like_count;
	private int dislike_count;
	private boolean is_new;
	/**
	 * T is erased at runtime; the elements are objects of whatever class Gexing parsed them as.
	 */
	private ArrayList<T> list;

	public String getFormatTime() {
		return formatTime(time);
	}

	@Override
	public boolean equals(Object o) {
		// The wildcard cast lets topics with different T compare equal; for example, a
		// Zhuanti<Riji> with id 3 equals a Zhuanti<Shaitu> with id 3.
		return o instanceof Zhuanti && ((Zhuanti<?>) o).id == id;
	}

	@Override
	public int hashCode() {
		// Same id folding as Item, so equal ids hash equal.
		return (int) (id ^ (id >>> 32));
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getMain_image() {
		return main_image;
	}

	public void setMain_image(String main_image) {
		this.main_image = main_image;
	}

	public String getBig_image() {
		return big_image;
	}

	public void setBig_image(String big_image) {
		this.big_image = big_image;
	}

	public String getSmall_image() {
		return small_image;
	}

	public void setSmall_image(String small_image) {
		this.small_image = small_image;
	}

	public int getLike_count() {
		return like_count;
	}

	public void setLike_count(int like_count) {
		this.like_count = like_count;
	}

	public int getDislike_count() {
		return dislike_count;
	}

	public void setDislike_count(int dislike_count) {
		this.dislike_count = dislike_count;
	}

	public boolean isIs_new() {
		return is_new;
	}

	public void setIs_new(boolean is_new) {
		this.is_new = is_new;
	}

	public ArrayList<T> getList() {
		return list;
	}

	public void setList(ArrayList<T> list) {
		this.list = list;
	}
}
