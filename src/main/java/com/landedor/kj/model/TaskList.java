/*
 * A task list page: task_total_num is stored as given and is not items.size(), so it can count
 * tasks not in items.
 */
package com.landedor.kj.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务列表
 */
public class TaskList {
	private int task_total_num;// 任务总数
	private List<TaskListItem> items = new ArrayList<TaskListItem>();// 任务

	public int getTask_total_num() {
		return task_total_num;
	}

	public void setTask_total_num(int task_total_num) {
		this.task_total_num = task_total_num;
	}

	public List<TaskListItem> getItems() {
		return items;
	}

	public void setItems(List<TaskListItem> items) {
		this.items = items;
	}
}
