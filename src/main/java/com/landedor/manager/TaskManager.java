/*
 * Singleton first-in first-out queue of Task objects; Task constructors add to it and a consumer
 * reads by index and removes. Every method locks taskArray. getTaskArray exposes the same list, so
 * a caller can hold that lock across several calls, such as getSize then getTask(0), without the
 * list changing in between.
 */
package com.landedor.manager;

import java.util.ArrayList;
import java.util.List;

import com.landedor.model.Task;

/**
 * 任务队列，先进先出。读写都在getTaskArray()的锁里进行。
 */
public class TaskManager {
	private static TaskManager instance;
	private final List<Task> taskArray = new ArrayList<Task>();

	private TaskManager() {
	}

	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	public List<Task> getTaskArray() {
		return taskArray;
	}

	public void addTask(Task task) {
		synchronized (taskArray) {
			taskArray.add(task);
		}
	}

	public void removeTask(Task task) {
		synchronized (taskArray) {
			taskArray.remove(task);
		}
	}

	public int getSize() {
		synchronized (taskArray) {
			return taskArray.size();
		}
	}

	public Task getTask(int index) {
		synchronized (taskArray) {
			// Throws IndexOutOfBoundsException unless the index is below getSize at that moment.
			return taskArray.get(index);
		}
	}
}
