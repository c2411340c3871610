/*
 * Lists QQGroup entries and opens QQGroupFinalActivity as its detail screen. newListTask downloads
 * a JSON array, turns it into a set of QQGroup objects and hands it to refresh as a type-0 task,
 * which rebuilds the list with QQGroupAdapter; type 1 appends a further page. The write button
 * calls onClickEvent on titlenav, then opens WriteQQGroupActivity for a signed-in user or
 * LoginActivity otherwise.
 */
package com.landedor.ui.channel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.landedor.app.GexingClient;
import com.landedor.config.Configs;
import com.landedor.logic.MainService;
import com.landedor.model.QQGroup;
import com.landedor.model.Task;
import com.landedor.ui.adapter.item.QQGroupAdapter;
import com.landedor.ui.itemfinal.QQGroupFinalActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.write.WriteQQGroupActivity;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;

public class QQGroupActivity extends ChannelActivity<QQGroup> {
	
	/**
	 * Holds the last parsed page; each successful parse replaces it rather than extending it.
	 */
	ArrayList<QQGroup> group_list = new ArrayList<QQGroup>();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState, QQGroupFinalActivity.class, QQGroup.class);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.title_ib_write:
			onClickEvent(titlenav, true);
			if (MainService.user != null) {
				Intent intent = new Intent(this, WriteQQGroupActivity.class);
				startActivityForResult(intent, 5);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, 7);
				animationForNew();
			}
			break;
		}
	}

	@Override
	protected void newListTask() {
		// The query is built from the method, label, page and type fields, so page must be set
		// before this runs to fetch the intended page.
		String url =  UrlUtils.list(method, label, page, type);
		GexingClient.getInstance().get(this, url ,new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				debug(content);
				Gson gson = new Gson();
		        try
		        {
		        	// The set keeps response order while dropping entries that compare equal. It
		        	// stays empty when the status is not 200 or the body is null, and refresh
		        	// still receives a type-0 task with no items.
		        	LinkedHashSet<QQGroup> set = new LinkedHashSet<QQGroup>();
		        	if (statusCode == 200) {
		        		if(content != null){
		        			JSONArray json = new JSONArray(content);
		        			group_list = gson.fromJson(json.toString(), new TypeToken<ArrayList<QQGroup>>() {}.getType());
		        			set.addAll(group_list);
		        			group_list.size();
		        		}
		        	}
		        	Task task = new Task();
		        	task.setTaskType(0);
		    		task.setData(set);
		        	refresh(task);
		        	
		        } catch (JSONException e) {
					// A body that is not a JSON array ends here, so refresh is not called for this
					// response.
					exception(e);
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
			
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
			}
			
		});
		
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void refresh(Task task) {
		super.refresh(task);
		switch (task.getTaskType()) {
		case 0:
			getList(task, Configs.FENZU_LIST_STORE,QQGroupAdapter.class);
			break;
		case 1:
			getListMore(task);
			break;
		}
	}

}
