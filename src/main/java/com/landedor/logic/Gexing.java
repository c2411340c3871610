/*
 * Turns a server reply string into model objects with fastjson and stores them on the Task,
 * choosing the shape by task type. First-page and "more" list types go through setList into a
 * LinkedHashSet. Label and topic lists become ArrayLists, and type 9 becomes an ordered map of
 * group name to string lists. User, notice-page and topic-detail types become single objects, but
 * only after isError rejects an error reply, and every other type passes the raw string on.
 * responseCode becomes 200 only on success; any exception is logged and leaves data and
 * responseCode as they were when it was thrown.
 */
package com.landedor.logic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.landedor.model.Comment;
import com.landedor.model.Label;
import com.landedor.model.Message;
import com.landedor.model.NoticeList;
import com.landedor.model.Task;
import com.landedor.model.User;
import com.landedor.model.Zhuanti;
import com.landedor.utils.DebugUtils;

/**
 * 解析服务器的返回，按任务类型放进task.setData()：
 * 列表是JSON数组（元素的键即模型的属性名），用户、通知、专题详情是JSON对象，
 * 写标签是“分组名→标签数组”的对象，其余类型原样交给页面（{"result":"ok"|"error",...}）。
 * 成功时responseCode为200；“更多”列表为空时给null。
 */
public class Gexing {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void getRequest(String content, Task task) {
		try {
			// Each group of types comes in a pair that differs only in isMore: the first is a
			// first page, the second a "more" page. Types 0/24/33 and 1/25/34 parse with the
			// element class the caller gave the Task.
			switch (task.getTaskType()) {
			case 0:
			case 24:
			case 33:
				setList(content, task, task.getModelClass(), false);
				break;
			case 1:
			case 25:
			case 34:
				setList(content, task, task.getModelClass(), true);
				break;
			case 59:
				setList(content, task, Zhuanti.class, false);
				break;
			case 60:
				setList(content, task, Zhuanti.class, true);
				break;
			case 8:
			case 110:
				setList(content, task, Comment.class, false);
				break;
			case 55:
			case 56:
				setList(content, task, Comment.class, true);
				break;
			case 20:
				setList(content, task, Message.class, false);
				break;
			case 21:
				setList(content, task, Message.class, true);
				break;
			case 57:
				setList(content, task, User.class, false);
				break;
			case 58:
				setList(content, task, User.class, true);
				break;
			case 4:// 解析失败时留下空列表
				task.setData(new ArrayList<Label>());
				task.setData(new ArrayList<Label>(JSON.parseArray(content, Label.class)));
				task.setResponseCode(200);
				break;
			case 200:
				// As with type 4, the empty list stays if parsing fails: a null or empty reply
				// makes parseArray return null, the ArrayList constructor then throws, and the
				// catch leaves the empty list with no 200.
				task.setData(new ArrayList<Zhuanti>());
				task.setData(new ArrayList<Zhuanti>(JSON.parseArray(content, Zhuanti.class)));
				task.setResponseCode(200);
				break;
			case 9:
				// The anonymous TypeReference keeps the full generic type, so fastjson builds a
				// LinkedHashMap whose values are ArrayList<String>, and group order follows the
				// JSON.
				task.setData(JSON.parseObject(content, new TypeReference<LinkedHashMap<String, ArrayList<String>>>() {
				}));
				task.setResponseCode(200);
				break;
			case 5:
				// On an error reply neither data nor responseCode is touched, so the caller sees
				// the failure by the code not being 200.
				if (!isError(content)) {
					task.setData(JSON.parseObject(content, User.class));
					task.setResponseCode(200);
				}
				break;
			case 26:
			case 27:
				if (!isError(content)) {
					task.setData(JSON.parseObject(content, NoticeList.class));
					task.setResponseCode(200);
				}
				break;
			case 61:
				if (!isError(content)) {
					JSONObject jo = JSON.parseObject(content);
					// Detaching "list" first lets toJavaObject map only the topic's own fields.
					// The entries are then parsed on their own with the Task's element class,
					// because the JSON cannot tell which type Zhuanti's T is. A missing list gives
					// an empty list, not null.
					JSONArray list = (JSONArray) jo.remove("list");
					Zhuanti zhuanti = JSON.toJavaObject(jo, Zhuanti.class);
					zhuanti.setList(new ArrayList(list == null ? new ArrayList()
							: JSON.parseArray(list.toJSONString(), task.getModelClass())));
					task.setData(zhuanti);
					task.setResponseCode(200);
				}
				break;
			default:
				// The raw text is stored before the check, so the page receives the reply even
				// when it is {"result":"error",...}; only the code tells the two apart.
				task.setData(content);
				if (!isError(content)) {
					task.setResponseCode(200);
				}
				break;
			}
		} catch (Exception e) {
			DebugUtils.exception(e);
		}
	}

	/**
	 * 第一页失败或为空时给空集合；“更多”为空或失败时给null
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void setList(String content, Task task, Class modelClass, boolean isMore) {
		// The default is set before parsing, so if parseArray throws, data is still an empty set
		// (first page) or null (more), and responseCode stays unset. Items are compared by their
		// equals, so a page with ids 5, 7, 5 becomes the set 5, 7 in that order.
		task.setData(isMore ? null : new LinkedHashSet());
		List list = JSON.parseArray(content, modelClass);
		task.setResponseCode(200);
		if (list == null || list.size() == 0) {
			return;
		}
		task.setData(new LinkedHashSet(list));
		// store is raised only when the page had items, so an empty page is answered with 200 but
		// never marked for storing.
		task.setStore(true);
	}

	/**
	 * 服务器或MainService给出的失败：{"result":"error"} 或 [{"result":"error"}]
	 */
	private boolean isError(String content) {
		if (content == null) {
			return true;
		}
		// Unwrapping the first element of a non-empty array checks both reply shapes with one
		// test. [] or a list of ordinary items is not an error. Malformed JSON throws out to
		// getRequest's catch, so responseCode stays unset.
		Object json = JSON.parse(content);
		if (json instanceof JSONArray && ((JSONArray) json).size() > 0) {
			json = ((JSONArray) json).get(0);
		}
		return json instanceof JSONObject && "error".equals(((JSONObject) json).getString("result"));
	}
}
