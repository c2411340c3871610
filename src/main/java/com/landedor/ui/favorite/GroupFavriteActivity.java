/*
 * Favourites list of QQ groups. newTask builds the URL from label, method and tag, or falls back
 * to the user's own favourites. It fetches the list, parses the JSON array into a LinkedHashSet
 * with Gson, and always hands the outcome to refresh as a type-33 Task, where getList binds it to
 * QQGroupAdapter.
 */
package com.landedor.ui.favorite;

import android.os.Bundle;
import android.view.View;

import com.landedor.app.GexingClient;
import com.landedor.model.QQGroup;
import com.landedor.model.Task;
import com.landedor.ui.adapter.item.QQGroupAdapter;
import com.landedor.ui.itemfinal.QQGroupFinalActivity;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Favourites list of QQ groups. The list comes back as a bare JSON array, so the first page is
 * requested and parsed here, as QQGroupActivity does; later pages come from FavoriteMoreView.
 */
public class GroupFavriteActivity extends FavriteActivity<QQGroup> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, QQGroupFinalActivity.class, QQGroup.class);
	}

	@Override
	protected void newTask() {
		String url;
		// With a label set, the list comes from method, and tag is passed only when method is
		// "tag". Without a label, the user's favourites ("myfav") are loaded and the arrow is
		// hidden.
		if (StringUtils.isNotBlank(label)) {
			url = UrlUtils.list(method, method.equals("tag") ? tag : "", page, type);
		} else {
			arrowIv.setVisibility(View.GONE);
			url = UrlUtils.list("myfav", "", page, type);
		}
		GexingClient.getInstance().get(this, url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				debug(content);
				try {
					LinkedHashSet<QQGroup> set = new LinkedHashSet<QQGroup>();
					// Any status other than 200, or a null body, still reaches refresh, but with
					// an empty set.
					if (statusCode == 200 && content != null) {
						// Building a JSONArray first means a body that is not a JSON array throws
						// JSONException, which skips refresh and goes to exception.
						ArrayList<QQGroup> groupList = new Gson().fromJson(new JSONArray(content).toString(),
								new TypeToken<ArrayList<QQGroup>>() {}.getType());
						// The LinkedHashSet keeps the server's order and drops groups that are
						// equal to one already added.
						set.addAll(groupList);
					}
					// Type 33 makes refresh build the list through getList.
					Task task = new Task();
					task.setTaskType(33);
					task.setResponseCode(statusCode);
					task.setData(set);
					refresh(task);
				} catch (JSONException e) {
					exception(e);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A failed load ends in the retry view.
				Task task = new Task();
				task.setTaskType(33);
				refresh(task);
			}

		});
	}

	@Override
	protected void getList(Task task) {
		getList(task, QQGroupAdapter.class);
	}

}
