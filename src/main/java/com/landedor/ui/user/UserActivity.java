/*
 * Shows a list of users loaded for the uid and action string passed in the launching Intent.
 * onCreate reads those extras, wires the views and click handlers, then calls newTask to request
 * the first page as task type 57. Results come back through refresh: type 57 either builds a fresh
 * UsersAdapter or shows the empty or error panel, and type 58 appends rows to the existing
 * adapter. The page field is shared by these paths. Each result advances it, a result with no data
 * sets it to -1, and retry resets it to 1.
 */
package com.landedor.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.model.Task;
import com.landedor.model.User;
import com.landedor.ui.adapter.user.UsersAdapter;
import com.landedor.ui.base.BaseActivity;
import com.landedor.ui.single.UserInfoActivity;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;

import java.util.LinkedHashSet;

/**
 * 用户列表
 * 
 * 
 */
public class UserActivity extends BaseActivity {

	protected ListView listView;

	protected LinearLayout progressLl;

	protected int page = 1;

	protected UsersAdapter adapter;

	protected TextView titleTv;
	protected LinearLayout noneLl;
	Button retryBt;
	protected long uid;
	protected String action;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow);
		action = getIntent().getStringExtra("action");
		noneLl = (LinearLayout) findViewById(R.id.follow_ll_noitem);
		// When the extra is absent, uid stays -1, and newTask then sends no request at all.
		uid = getIntent().getLongExtra("uid", -1);
		listView = (ListView) findViewById(R.id.follow_lv);
		titleTv = (TextView) findViewById(R.id.follow_tv_title);
		titleTv.setText(getIntent().getStringExtra("title"));
		progressLl = findLinearLayoutById(R.id.follow_ll_progress);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Only rows that contain the nickname view open a profile; taps on other rows are
				// ignored.
				View content = v.findViewById(R.id.user_list_item_tv_nickname);
				if (content != null) {
					// The clicked user's id comes from the adapter; this local shadows the uid
					// field.
					long uid = adapter.getItemId(position);
					Intent intent = new Intent(UserActivity.this,
							UserInfoActivity.class);
					intent.putExtra("uid", uid);
					startActivity(intent);
					animationForNew();
				}
			}

		});

		newTask();// 新建任务

		findImageButtonById(R.id.follow_ib_return).setOnClickListener(this);
		findImageButtonById(R.id.follow_ib_refresh).setOnClickListener(this);
	}

	/**
	 * 用户列表获取
	 * 
	 */
	protected void newTask() {
		// A uid of zero or less, including the -1 default, issues no request.
		if (uid > 0)
			new Task(actID, 57, UrlUtils.getUsers(action, uid, page));
	}

	public int getPage() {
		return page;
	}

	public long getUid() {
		return uid;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Task task) {
		LinkedHashSet<User> userList;
		switch (task.getTaskType()) {
		case 57:
			// page advances before the data is checked, so a successful first load leaves page at
			// 2.
			page++;
			userList = (LinkedHashSet<User>) task.getData();
			if (userList == null || userList.size() == 0) {
				noneLl.setVisibility(View.VISIBLE);

				// The retry button is looked up only when the empty panel is shown, so onClick can
				// match it.
				retryBt = findButtonById(R.id.follow_bt_retry);
				retryBt.setOnClickListener(this);
				TextView noneTv = findTextViewById(R.id.follow_tv_none);
				// A 200 response with no users means the list is simply empty, so no retry button
				// is shown; any other code is treated as a failed read.
				if (task.getResponseCode() == 200) {
					noneTv.setText("啥也木有啊");
					retryBt.setVisibility(View.GONE);
				} else {
					noneTv.setText("数据读取失败，请重试");
					retryBt.setVisibility(View.VISIBLE);
				}
				// -1 marks that no further pages should be loaded until retry resets page to 1.
				page = -1;
			} else {
				noneLl.setVisibility(View.GONE);
				// Each type-57 result replaces the adapter, which drops any rows added earlier by
				// type 58.
				adapter = new UsersAdapter(userList, this, listView, action);
				listView.setAdapter(adapter);
			}
			progressLl.setVisibility(View.GONE);
			break;
		case 58:
			page++;
			LinkedHashSet<User> userListMore = (LinkedHashSet<User>) task
					.getData();
			// A null result sets page to -1; the value is still handed to moreItem unchanged.
			if (userListMore == null) {
				page = -1;
			}
			adapter.moreItem(userListMore);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.follow_ib_return:// 返回
			finish();
			animationForOld();
			break;
		case R.id.follow_ib_refresh:// 刷新
			backToHome();
			break;
		case R.id.follow_bt_retry:// 重试
			// Retry restarts from page 1 and shows the progress panel again before reissuing the
			// request.
			page = 1;
			progressLl.setVisibility(View.VISIBLE);
			newTask();
			break;
		}
	}
}
