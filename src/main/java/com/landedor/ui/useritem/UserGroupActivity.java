/*
 * Requests one page of a user's QQ groups from the timeline endpoint and passes the result to the
 * inherited list code as a Task. newTask reads the inherited uid, page and type fields. Every
 * reply, whether it succeeds or fails, ends in one call to refresh. The Task type is 24 for page 1
 * and 25 for any later page. The model, detail screen and adapter classes handed to the superclass
 * decide how rows are built and opened.
 */
package com.landedor.ui.useritem;

import android.os.Bundle;

import com.landedor.app.GexingClient;
import com.landedor.model.QQGroup;
import com.landedor.model.Task;
import com.landedor.ui.adapter.item.QQGroupAdapter;
import com.landedor.ui.itemfinal.QQGroupFinalActivity;
import com.landedor.utils.UrlUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 用户的QQ分组. The timeline comes back as a bare JSON array, so every page is requested and
 * parsed here (TimeLineMoreView calls newTask for the next page).
 */
public class UserGroupActivity extends UserFavriteActivity<QQGroup> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, QQGroup.class, QQGroupFinalActivity.class);
	}

	@Override
	public void newTask() {
		// Page 1 is a first load (type 24), any later page is appended (type 25).
		final int taskType = page == 1 ? 24 : 25;
		// The callbacks report taskType, a final local fixed before the request, so a later change
		// of page cannot change the type of this reply. The URL also carries the login parameters
		// when a user is logged in.
		GexingClient.getInstance().get(this, UrlUtils.getTimeLine(uid, page, type),
				new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				debug(content);
				try {
					// A LinkedHashSet keeps the server's order and drops entries that QQGroup's
					// equals finds equal.
					LinkedHashSet<QQGroup> set = new LinkedHashSet<QQGroup>();
					// A non-200 status or a null body leaves the set empty, so the data ends up
					// null just as for an empty page.
					if (statusCode == 200 && content != null) {
						// Parsing through JSONArray first means a body that is not a JSON array
						// throws JSONException, handled below. Gson then maps each element to a
						// QQGroup by field name.
						ArrayList<QQGroup> groupList = new Gson().fromJson(new JSONArray(content).toString(),
								new TypeToken<ArrayList<QQGroup>>() {}.getType());
						set.addAll(groupList);
					}
					Task task = new Task();
					task.setTaskType(taskType);
					task.setResponseCode(statusCode);
					// An empty page is passed as null, which ends the paging.
					task.setData(set.isEmpty() ? null : set);
					refresh(task);
				} catch (JSONException e) {
					exception(e);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Task task = new Task();
				task.setTaskType(taskType);
				refresh(task);
			}

		});
	}

	@Override
	protected void getList(Task task) {
		super.getList(task, QQGroupAdapter.class);
	}

}
