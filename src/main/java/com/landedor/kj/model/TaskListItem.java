/*
 * Serializable description of one task with its medal image address and a loaded Bitmap kept
 * alongside. Java serialization skips the transient bitmap, so a copy that went through
 * serialization has bitmap null and needs the image loaded again from jiangzhang_pic.
 */
package com.landedor.kj.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 一个任务
 */
public class TaskListItem implements Serializable {
	/**
	 * Fixed at 1; changing it makes earlier serialized tasks fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private int task_id;// 任务ID
	private String name;// 名称
	private String task_content;// 说明
	/**
	 * A new object starts at 0, outside the three listed states.
	 */
	private int task_type;// 1 未完成，2 未领取，3 已完成
	private String task_check;// 检查是否完成的地址，"" 为无
	private String jiangzhang_pic;// 奖章图片
	private transient Bitmap bitmap;// 已载入的奖章，不随数据传递

	public int getTask_id() {
		return task_id;
	}

	public void setTask_id(int task_id) {
		this.task_id = task_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTask_content() {
		return task_content;
	}

	public void setTask_content(String task_content) {
		this.task_content = task_content;
	}

	public int getTask_type() {
		return task_type;
	}

	public void setTask_type(int task_type) {
		this.task_type = task_type;
	}

	public String getTask_check() {
		return task_check;
	}

	public void setTask_check(String task_check) {
		this.task_check = task_check;
	}

	public String getJiangzhang_pic() {
		return jiangzhang_pic;
	}

	public void setJiangzhang_pic(String jiangzhang_pic) {
		this.jiangzhang_pic = jiangzhang_pic;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
