/*
 * A network request and its parsed result in one object. Every constructor that takes a URL queues
 * the task on TaskManager as its last step, so it is already in the queue when the caller receives
 * it. The no-argument form only carries data. Once the reply arrives, Gexing.getRequest fills
 * data, responseCode and store according to taskType and modelClass.
 */
package com.landedor.model;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

import com.landedor.manager.TaskManager;
import com.loopj.android.http.RequestParams;

/**
 * 一次网络请求及其结果。带URL的构造方法把任务放进TaskManager的队列，由MainService取出执行。
 */
public class Task {
	private int actID;// 发起请求的Activity
	private int taskType;// 任务类型
	private String url;
	private RequestParams params;// post或get的参数
	private Bitmap bitmap;// 上传的图片
	private LinearLayout ll;// 点击的那一行
	@SuppressWarnings("rawtypes")
	private Class modelClass;// 列表元素的类型
	private Object data;// 解析后的结果
	/**
	 * 0 until Gexing sets 200 on success, so any other value means failure.
	 */
	private int responseCode;
	private boolean store;// 列表是否需要存储

	/**
	 * 只携带数据，不进队列
	 */
	public Task() {
	}

	/**
	 * All fields are set before addToQueue, because once the task is queued another thread may
	 * take it and run it.
	 */
	public Task(int actID, int taskType, String url) {
		this.actID = actID;
		this.taskType = taskType;
		this.url = url;
		addToQueue();
	}

	public Task(int actID, int taskType, String url, LinearLayout ll) {
		this.ll = ll;
		this.actID = actID;
		this.taskType = taskType;
		this.url = url;
		addToQueue();
	}

	public Task(int actID, int taskType, RequestParams params, String url) {
		this.params = params;
		this.actID = actID;
		this.taskType = taskType;
		this.url = url;
		addToQueue();
	}

	@SuppressWarnings("rawtypes")
	public Task(int actID, int taskType, Class modelClass, String url) {
		this.modelClass = modelClass;
		this.actID = actID;
		this.taskType = taskType;
		this.url = url;
		addToQueue();
	}

	public Task(int actID, int taskType, Bitmap bitmap, String url) {
		this.bitmap = bitmap;
		this.actID = actID;
		this.taskType = taskType;
		this.url = url;
		addToQueue();
	}

	/**
	 * body是url编码的表单（a=1&b=2），拆成参数后随请求提交
	 */
	public Task(int actID, int taskType, byte[] body, String url) {
		params = new RequestParams();
		// Bytes are read in the platform's default charset and split on '&'. The key ends at the
		// first '=', so "k=a=b" maps k to "a=b". Pairs with no '=' or an empty key are dropped:
		// "a=1&b&=2&c=x%20y" gives a=1 and c="x y".
		String[] pairs = new String(body).split("&");
		for (int i = 0; i < pairs.length; i++) {
			int index = pairs[i].indexOf('=');
			if (index > 0) {
				params.put(pairs[i].substring(0, index), decode(pairs[i].substring(index + 1)));
			}
		}
		this.actID = actID;
		this.taskType = taskType;
		this.url = url;
		addToQueue();
	}

	/**
	 * "+" becomes a space. A malformed escape such as "%zz" makes URLDecoder throw, and the raw
	 * text is kept.
	 */
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private void addToQueue() {
		TaskManager taskManager = TaskManager.getInstance();
		// addTask locks the same list again; Java locks are reentrant, so holding it here only
		// nests the lock.
		synchronized (taskManager.getTaskArray()) {
			taskManager.addTask(this);
		}
	}

	public int getActID() {
		return actID;
	}

	public int getTaskType() {
		return taskType;
	}

	/**
	 * Changing the type after queuing changes which branch Gexing uses to parse the reply.
	 */
	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public String getUrl() {
		return url;
	}

	public RequestParams getParams() {
		return params;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public LinearLayout getLl() {
		return ll;
	}

	@SuppressWarnings("rawtypes")
	public Class getModelClass() {
		return modelClass;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public boolean isStore() {
		return store;
	}

	public void setStore(boolean store) {
		this.store = store;
	}
}
