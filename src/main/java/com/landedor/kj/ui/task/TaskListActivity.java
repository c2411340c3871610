/*
 * Shows a list of tasks handed in through the launching intent and walks the user through checking
 * and claiming them against a server. A tap records the row in clickedItem and, depending on task
 * type, starts a check request, offers a claim dialog, or just shows the task text. Replies reach
 * one of three callbacks, which only post a numbered message to UIHandler, and the handler starts
 * the next step, so check, status update and claim run in that order. isChecking blocks taps while
 * a request runs, and isNeedRefresh makes leaving the screen report RESULT_OK to the caller.
 */
package com.landedor.kj.ui.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.kj.model.TaskListItem;
import com.landedor.kj.ui.adapter.TaskItemAdapter;
import com.landedor.kj.ui.base.KJBaseActivity;
import com.landedor.zipai.ui.R;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import java.util.List;

import org.json.JSONObject;

public class TaskListActivity extends KJBaseActivity {
	private List<TaskListItem> items;
	private String taskType;
	private TaskItemAdapter adapter;
	private ListView listView;
	private TextView tvTitle;
	private ImageButton ibReturn;
	/**
	 * Wait dialog shown whenever a request starts and cancelled by each UIHandler branch that ends
	 * a request.
	 */
	private AlertDialog ad;
	/**
	 * Index into items of the tapped task; later dialogs and the requests built from replies read
	 * it again, so it must still point at the same task when the reply arrives.
	 */
	private int clickedItem = 0;
	/**
	 * True from sending a request until its reply is handled; while set, row taps are ignored.
	 */
	private boolean isChecking = false;
	private UIHandler handler = new UIHandler();
	/**
	 * Set once a task's status was changed on the server; both exit paths then return RESULT_OK.
	 */
	private boolean isNeedRefresh = false;
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kj_task_list_type_list);
		ad = getAlertDialog();
		// Cancelled at once so the wait dialog stays hidden until a request shows it.
		ad.cancel();

		// The list is kept and changed in place: successful claims remove entries from it.
		items = (List<TaskListItem>) getIntent().getSerializableExtra("tasks");

		taskType = getIntent().getStringExtra("taskType");
		tvTitle = findTextViewById(R.id.kj_task_list_tv_type);
		tvTitle.setText(taskType);
		adapter = new TaskItemAdapter(this, items);
		listView = (ListView) findViewById(R.id.kj_task_list_ll_listview);
		adapter.setListView(listView);
		ibReturn = findImageButtonById(R.id.kj_task_list_ib_return);

		listView.setAdapter(adapter);

		ibReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like the back key, a changed task makes the caller reload.
				if (isNeedRefresh) {
					setResult(Activity.RESULT_OK);
				}
				finish();
			}
		});

		listView.setOnItemClickListener(new ItemOnClickListener());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Any key, not only back, closes the screen with RESULT_OK once a refresh is needed, and
		// the event is reported as consumed; otherwise the default handling decides.
		if (isNeedRefresh) {
			setResult(Activity.RESULT_OK);
			finish();
			animationForOld();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {

	}

	class ItemOnClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A tap during a pending request is dropped so clickedItem keeps pointing at the task
			// the reply belongs to.
			if (!isChecking) {
				clickedItem = position;
			} else {
				return;
			}
			// A position equal to the list size lies past the last task, so it is ignored.
			if (position == items.size()) {
				return;
			}
			// Type 1 tasks with a non-empty check string are verified first: the string is handed
			// to the manager as a URL task whose reply goes to checkTask.
			if (items.get(position).getTask_type() == 1
					&& !items.get(position).getTask_check().equals("")) {
				FInterfaceManager.getInstance().RegistrationUrlTasks(
						items.get(position).getTask_check(), checkTask);
				isChecking = true;
				ad.show();
			} else if (items.get(position).getTask_type() == 2) {
				// Type 2 tasks skip the check and go straight to the claim dialog; clickedItem
				// equals position here because it was just set.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TaskListActivity.this);
				builder
						.setIcon(new BitmapDrawable(items.get(clickedItem)
								.getBitmap()));
				builder.setTitle(items.get(clickedItem).getName());
				builder.setMessage(items.get(clickedItem).getTask_content());
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("领取", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Claiming sends status 3 for the task id, with the reply routed to
						// getTask.
						FInterfaceManager.getInstance().RegistrationInterfaceTasks(
								FInterfaceEnumerate.SET_TASK_STATUS, getTask,
								new FParameter("mid", Integer.toString(items.get(clickedItem).getTask_id())),
								new FParameter("status", "3"));
						isChecking = true;
						ad.show();
					}
				});
				builder.show();
			} else {
				// Any other type only shows the task's name and text with an OK button.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TaskListActivity.this);
				builder.setIcon(new BitmapDrawable(items.get(position).getBitmap()));
				builder.setTitle(items.get(position).getName());
				builder.setMessage(items.get(position).getTask_content());
				builder.setNegativeButton("确定", null);
				builder.show();
			}
		}
	}

	/**
	 * Receives every request outcome so the dialogs and list changes run on the thread that
	 * created this handler. Codes: 0 task not finished, 1 finished and ready to claim, 2 reward
	 * claimed, 3 timeout or error. A reply that comes after the screen was left is ignored.
	 */
	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			// The check reply did not report completion, so the task is shown again with just an
			// OK button.
			case 0:
				isChecking = false;
				ad.cancel();
				AlertDialog.Builder noFinish = new AlertDialog.Builder(
						TaskListActivity.this);
				noFinish.setIcon(new BitmapDrawable(items.get(clickedItem)
						.getBitmap()));
				noFinish.setTitle(items.get(clickedItem).getName());
				noFinish.setMessage(items.get(clickedItem).getTask_content());
				noFinish.setNegativeButton("确定", null);
				noFinish.show();
				break;
			// Status 2 was accepted, so the task counts as finished; the refresh flag is set even
			// if the user cancels the claim dialog.
			case 1:
				isChecking = false;
				ad.cancel();
				AlertDialog.Builder finishListAd = new AlertDialog.Builder(
						TaskListActivity.this);
				finishListAd.setIcon(new BitmapDrawable(items.get(clickedItem)
						.getBitmap()));
				finishListAd.setTitle(items.get(clickedItem).getName());
				finishListAd.setMessage(items.get(clickedItem).getTask_content());
				finishListAd.setNegativeButton("取消", null);
				finishListAd.setPositiveButton("领取", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FInterfaceManager.getInstance().RegistrationInterfaceTasks(
								FInterfaceEnumerate.SET_TASK_STATUS, getTask,
								new FParameter("mid", Integer.toString(items.get(clickedItem).getTask_id())),
								new FParameter("status", "3"));
						isChecking = true;
						ad.show();
					}
				});
				finishListAd.show();
				isNeedRefresh = true;
				break;
			case 2:
				isChecking = false;
				// remove(int) drops by index: with three tasks and clickedItem 1, the former third
				// task moves to index 1.
				items.remove(clickedItem);
				// A new adapter is built over the shortened list and attached again.
				adapter = new TaskItemAdapter(TaskListActivity.this, items);
				adapter.setListView(listView);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				ad.cancel();
				isNeedRefresh = true;
				toast("领取任务成功！");
				
				// When the last task is claimed the screen closes itself with RESULT_OK.
				if (items.size() == 0) {
					setResult(Activity.RESULT_OK);
					finish();
					animationForOld();
				}
				break;
			// A timeout or error only clears the wait state, so the user can tap again.
			case 3:
				ad.cancel();
				isChecking = false;
			default:
				break;
			}
		}
	}

	/**
	 * Reply to the check URL; timeouts and errors post code 3.
	 */
	private FInterfaceCallBack checkTask = new FInterfaceCallBack() {
		@Override
		public void RequestTimedOut(long interface_id) throws Exception {
			TaskListActivity.this.debug("check task timeout");
			handler.sendEmptyMessage(3);
		}

		@Override
		public void RequestSuccessful(FDataPacket datapacket) throws Exception {
			TaskListActivity.this.debug("check task success");
			// 判断结果
			JSONObject jo = new JSONObject(datapacket.JsonData);
			// Only a result of 1 counts as done and triggers a status update to 2 for the same
			// task via setTask; any other value posts code 0. getInt throws a JSONException when
			// result is missing or not a number.
			int result = jo.getInt("result");
			if (result == 1) {
				FInterfaceManager.getInstance().RegistrationInterfaceTasks(
						FInterfaceEnumerate.SET_TASK_STATUS, setTask,
						new FParameter("mid", Integer.toString(items.get(clickedItem)
								.getTask_id())), new FParameter("status", "2"));
			} else {
				handler.sendEmptyMessage(0);
			}
		}

		@Override
		public void RequestError(FInterfaceDataError error) throws Exception {
			TaskListActivity.this.debug("check task error");
			TaskListActivity.this.debug(error.getInterfaceDataError());
			handler.sendEmptyMessage(3);
		}
	};

	/**
	 * Reply to the status 2 update; success becomes code 1, which offers the claim.
	 */
	FInterfaceCallBack setTask = new FInterfaceCallBack() {
		@Override
		public void RequestTimedOut(long interface_id) throws Exception {
			TaskListActivity.this.debug("set task timeout");
			handler.sendEmptyMessage(3);
		}

		@Override
		public void RequestSuccessful(FDataPacket datapacket) throws Exception {
			TaskListActivity.this.debug("set task success");
			handler.sendEmptyMessage(1);
		}

		@Override
		public void RequestError(FInterfaceDataError error) throws Exception {
			TaskListActivity.this.debug("set task error");
			TaskListActivity.this.debug(error.getInterfaceDataError());
			handler.sendEmptyMessage(3);
		}
	};

	/**
	 * Reply to the status 3 claim request; success becomes code 2, which removes the task from the
	 * list.
	 */
	FInterfaceCallBack getTask = new FInterfaceCallBack() {
		@Override
		public void RequestTimedOut(long interface_id) throws Exception {
			TaskListActivity.this.debug("get reward timeout");
			handler.sendEmptyMessage(3);
		}

		@Override
		public void RequestSuccessful(FDataPacket datapacket) throws Exception {
			TaskListActivity.this.debug("get reward success");
			handler.sendEmptyMessage(2);
		}

		@Override
		public void RequestError(FInterfaceDataError error) throws Exception {
			TaskListActivity.this.debug("get reward error");
			TaskListActivity.this.debug(error.getInterfaceDataError());
			handler.sendEmptyMessage(3);
		}
	};
}
