/*
 * Shows the current user's task overview: three category counts and up to eight reward badge
 * images, all filled from one server task-list request. onCreateView sends the request with the
 * uid and "img_big" set to "1". The reply comes to call, which parses it into items and posts
 * UPDATE_IMG to TaskHandler. That message fills the badges and then posts UPDATE_OK, which hides
 * the progress bar and writes the counts. Tapping a badge opens a detail dialog for the item at
 * that index. Tapping a category row opens TaskListActivity with only that type's tasks, and a
 * RESULT_OK from the unfinished or unclaimed list sends the request again.
 */
package com.landedor.kj.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landedor.kj.model.TaskList;
import com.landedor.kj.model.TaskListItem;
import com.landedor.kj.ui.single.TodayTaskActivity;
import com.landedor.kj.ui.task.TaskListActivity;
import com.landedor.logic.MainService;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskFragment extends KJBaseFragment {
	/**
	 * Request codes for the two category lists whose RESULT_OK reloads the tasks. The finished
	 * list is started without a result, so it never reloads.
	 */
	public static final int REQUEST_CODE_WEIWANCHENG = 0;
	public static final int REQUEST_CODE_WEILINGQU = 1;
	/**
	 * What codes for TaskHandler messages. UPDATE_IMG fills the badges and then posts UPDATE_OK,
	 * so the counts are written in a later pass.
	 */
	public static final int UPDATE_OK = 0;
	public static final int UPDATE_IMG = 1;
	private View mainView;
	private LinearLayout todayLl, isNotFinishedLl, isFinishedLl,
			isNotLingquLl, progressLl;

	private ImageView ivJiangZhang11, ivJiangZhang12, ivJiangZhang13,
			ivJiangZhang14, ivJiangZhang21, ivJiangZhang22, ivJiangZhang23,
			ivJiangZhang24;
	private TextView tvIsNotFinished, tvIsFinished, tvIsNotLingqu;
	/**
	 * The eight badge views in grid order. Slot i shows items.get(i), and onClick maps each badge
	 * id to the same index for showDialog, so this order must match those cases.
	 */
	private ImageView[] imgs;
	private ImageLoader imageLoader;
	/**
	 * Null until the first successful reply, and replaced by the new parsed list on every reply.
	 */
	private List<TaskListItem> items;
	private TaskHandler handler;
	private String uid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = this.inflate(R.layout.kj_task_list);
		// The logged-in user's id as a string. It stays null when no user is logged in and no
		// arguments override it.
		if (MainService.user != null) {
			uid = MainService.user.getId() + "";
		}
		/*
		 * 启动方式，如果是刚打开引用的fragment，则不显示左侧的左边按钮
		 */
		Bundle bundle = getArguments();
		// A fragment_type of 0 or more marks a standalone page. It hides the notice count and the
		// menu button, shows a back button, and takes the uid from the arguments instead of the
		// logged-in user.
		if (bundle != null
				&& getArguments().getInt("fragment_type", -1) >= 0) {
			findButtonById(R.id.kj_common_list_bt_noticencount, mainView)
					.setVisibility(View.GONE);
			uid = bundle.getString("uid");
			findImageButtonById(R.id.kj_task_list_ib_return, mainView)
					.setVisibility(View.GONE);
			findImageButtonById(R.id.kj_task_list_ib_back, mainView)
					.setVisibility(View.VISIBLE);
			findImageButtonById(R.id.kj_task_list_ib_back, mainView)
					.setOnClickListener(this);
		} else {
			findImageButtonById(R.id.kj_task_list_ib_return, mainView)
					.setOnClickListener(this);
			findImageButtonById(R.id.kj_task_list_ib_back, mainView)
					.setVisibility(View.GONE);
		}
		progressLl = findLinearLayoutById(R.id.kj_tast_ll_progress, mainView);
		todayLl = findLinearLayoutById(R.id.ll_kj_task_list_today, mainView);
		isNotFinishedLl = findLinearLayoutById(
				R.id.ll_kj_task_list_weiwancheng, mainView);

		isFinishedLl = findLinearLayoutById(R.id.ll_kj_task_list_wancheng,
				mainView);
		isNotLingquLl = findLinearLayoutById(R.id.ll_kj_task_list_weilingqu,
				mainView);
		tvIsNotFinished = findTextViewById(R.id.kj_task_list_tv_weiwancheng,
				mainView);
		tvIsFinished = findTextViewById(R.id.kj_task_list_tv_yiwancheng,
				mainView);
		tvIsNotLingqu = findTextViewById(R.id.kj_task_list_tv_weilingqu,
				mainView);
		ivJiangZhang11 = findImageViewById(R.id.kj_task_list_ll1_iv1, mainView);
		ivJiangZhang12 = findImageViewById(R.id.kj_task_list_ll1_iv2, mainView);
		ivJiangZhang13 = findImageViewById(R.id.kj_task_list_ll1_iv3, mainView);
		ivJiangZhang14 = findImageViewById(R.id.kj_task_list_ll1_iv4, mainView);
		ivJiangZhang21 = findImageViewById(R.id.kj_task_list_ll2_iv1, mainView);
		ivJiangZhang22 = findImageViewById(R.id.kj_task_list_ll2_iv2, mainView);
		ivJiangZhang23 = findImageViewById(R.id.kj_task_list_ll2_iv3, mainView);
		ivJiangZhang24 = findImageViewById(R.id.kj_task_list_ll2_iv4, mainView);
		imgs = new ImageView[] { ivJiangZhang11, ivJiangZhang12, ivJiangZhang13,
				ivJiangZhang14, ivJiangZhang21, ivJiangZhang22, ivJiangZhang23,
				ivJiangZhang24 };
		todayLl.setOnClickListener(this);
		isNotFinishedLl.setOnClickListener(this);
		isFinishedLl.setOnClickListener(this);
		isNotLingquLl.setOnClickListener(this);
		imageLoader = ImageLoader.getInstance();
		// The request is registered as soon as the view is built. Its reply arrives at call, and
		// the same parameters are sent again by updateTask.
		FInterfaceManager.getInstance().RegistrationInterfaceTasks(
				FInterfaceEnumerate.TASK_MISSION_LIST, call,
				new FParameter("uid", uid), new FParameter("img_big", "1"));
		// A Handler built without a Looper binds to the calling thread's looper, so view updates
		// posted from the callback run on this thread.
		handler = new TaskHandler();
		return mainView;
	}

	class TaskHandler extends Handler {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_OK:
				progressLl.setVisibility(View.GONE);
				// Type 1 feeds the unfinished label, type 3 the finished label and type 2 the
				// unclaimed label. For types [1,1,2,3,3,3] the labels read "[2]", "[3]" and "[1]".
				tvIsNotFinished.setText("[" + getTasknumByType(items, 1) + "]");
				tvIsFinished.setText("[" + getTasknumByType(items, 3) + "]");
				tvIsNotLingqu.setText("[" + getTasknumByType(items, 2) + "]");
				break;

			case UPDATE_IMG:

				// Only slots that have an item get an image and a listener. With 5 items, slots 0
				// to 4 are filled and clickable and slots 5 to 7 lose what an earlier load gave
				// them. With 12 items, only the first 8 are shown.
				if (items.size() <= 8) {

					for (int i = 0; i < items.size(); i++) {
						imageLoader.displayImage(items.get(i).getJiangzhang_pic(), imgs[i]);
						imgs[i].setOnClickListener(TaskFragment.this);
					}
					for (int i = items.size(); i < 8; i++) {
						imgs[i].setImageResource(R.drawable.label_return);
						imgs[i].setOnClickListener(null);
					}
					// Posts UPDATE_OK rather than writing the counts here, so the labels change
					// after the badges are set.
					updateListView(items);

				} else {

					for (int i = 0; i < 8; i++) {
						imageLoader.displayImage(items.get(i).getJiangzhang_pic(), imgs[i]);
						imgs[i].setOnClickListener(TaskFragment.this);
					}
					updateListView(items);
				}
				break;

			// The error text arrives as msg.obj, taken from error.ErrorMessage in the callback.
			case TOAST_ERR:
				progressLl.setVisibility(View.GONE);
				toast((String) msg.obj);
				break;

			case TOAST_TIME_OUT:
				progressLl.setVisibility(View.GONE);
				// Shows a fixed message asking the user to try again later, because the network
				// timed out.
				toast("网络超时，请稍后再试");
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Only logs the list size and posts UPDATE_OK. The counts themselves are read from the items
	 * field when that message is handled.
	 */
	private void updateListView(List<TaskListItem> items) {
		debug("update listview");
		debug("task count:" + items.size());
		Message msg = handler.obtainMessage();
		msg.what = UPDATE_OK;
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kj_task_list_ib_return:
			findButtonById(R.id.kj_common_list_bt_noticencount, mainView)
			.setVisibility(View.GONE);
			this.getBaseActivity().toggle();
			break;
		case R.id.kj_task_list_ib_back:
			this.getActivity().finish();
			this.animationForOld();
			break;
		// Each badge id maps to its slot index 0 to 7. Listeners are only set on slots that have
		// an item, so the index is within items.
		case R.id.kj_task_list_ll1_iv1:
			showDialog(0);
			break;
		case R.id.kj_task_list_ll1_iv2:

			showDialog(1);
			break;

		case R.id.kj_task_list_ll1_iv3:

			showDialog(2);
			break;
		case R.id.kj_task_list_ll1_iv4:

			showDialog(3);
			break;
		case R.id.kj_task_list_ll2_iv1:

			showDialog(4);
			break;
		case R.id.kj_task_list_ll2_iv2:

			showDialog(5);
			break;
		case R.id.kj_task_list_ll2_iv3:

			showDialog(6);
			break;
		case R.id.kj_task_list_ll2_iv4:

			showDialog(7);
			break;

		case R.id.ll_kj_task_list_today:
			Intent it = new Intent();
			it.setClass(this.getActivity(), TodayTaskActivity.class);
			startActivity(it);
			this.animationForNew();
			break;

		case R.id.ll_kj_task_list_weiwancheng:
			// An empty category shows a toast instead of opening an empty list. The same check
			// guards the other two rows.
			if(getTasknumByType(items, 1)==0){
				toast("没有未完成的任务");
			}else{
				Bundle bundle = new Bundle();
				Intent intent = new Intent(this.getActivity(),
						TaskListActivity.class);
				// getItemsByType builds a new ArrayList, and the cast passes it as a Serializable
				// extra.
				intent.putExtra("tasks", (Serializable) this.getItemsByType(1));
				intent.putExtra("taskType", "未完成");

				// Started for a result so that onActivityResult can reload the tasks when this
				// list returns RESULT_OK.
				this.startActivityForResult(intent, REQUEST_CODE_WEIWANCHENG);
				this.animationForNew();
			}
			break;

		case R.id.ll_kj_task_list_weilingqu:
			if(getTasknumByType(items, 2)==0){
				toast("没有未领取的任务");
			}else{
				
				Bundle bundle = new Bundle();
				Intent intent = new Intent(this.getActivity(),
						TaskListActivity.class);
				intent.putExtra("tasks", (Serializable) this.getItemsByType(2));
				intent.putExtra("taskType", "未领取");
				this.startActivityForResult(intent, REQUEST_CODE_WEILINGQU);
				this.animationForNew();
			}
			break;

		case R.id.ll_kj_task_list_wancheng:
			if(getTasknumByType(items, 3)==0){
				toast("没有已完成的任务");
			}else{
				Bundle bundle = new Bundle();
				Intent intent = new Intent(this.getActivity(),
						TaskListActivity.class);
				intent.putExtra("tasks", (Serializable) this.getItemsByType(3));
				intent.putExtra("taskType", "已完成");
				// Started without a result, so coming back from the finished list does not reload
				// anything.
				this.startActivity(intent);
				this.animationForNew();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * The dialog icon is whatever drawable the badge holds at that moment. The title and message
	 * come from the item at the same index, and a single button closes the dialog.
	 */
	public void showDialog(int i) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setIcon(this.imgs[i].getDrawable());
		builder.setTitle(items.get(i).getName());
		builder.setMessage(items.get(i).getTask_content());
		builder.setNegativeButton("确定", null);
		builder.show();
	}

	/**
	 * A linear filter that keeps the server's order. It returns a new list and leaves items
	 * unchanged.
	 */
	public List<TaskListItem> getItemsByType(int type) {
		List<TaskListItem> items1 = new ArrayList<TaskListItem>();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getTask_type() == type) {
				items1.add(items.get(i));
			}
		}
		return items1;
	}

	/**
	 * Shared by the first load and updateTask. Each outcome only posts a message, so views are
	 * touched only inside TaskHandler.
	 */
	FInterfaceCallBack call = new FInterfaceCallBack() {

		@Override
		public void RequestTimedOut(long RegID) throws Exception {
			handler.obtainMessage(TOAST_TIME_OUT).sendToTarget();
		}

		@Override
		public void RequestSuccessful(FDataPacket packet) throws Exception {
			// Parses the reply into a TaskList before the blank check below.
			TaskList task = JSON.parseObject(packet.getJsonData(),
					TaskList.class);
			// Both branches assign the newly parsed list, so each reply replaces the old one.
			if (items == null) {
				items = task.getItems();
			} else {

				items = task.getItems();
			}
			// UPDATE_IMG is posted only for a non-blank body. A blank reply leaves the badges, the
			// counts and the progress bar unchanged.
			if (!packet.getJsonData().trim().equals("")) {
				handler.sendEmptyMessage(UPDATE_IMG);
			}
		}

		@Override
		public void RequestError(FInterfaceDataError error) throws Exception {
			handler.obtainMessage(TOAST_ERR, error.ErrorMessage).sendToTarget();
		}
	};

	/**
	 * Counts entries whose task_type equals type. A null list (nothing loaded yet) counts 0.
	 */
	public int getTasknumByType(List<TaskListItem> items, int type) {
		int i = 0;
		if (items == null) {
			return 0;
		}
		for (int j = 0; j < items.size(); j++) {
			TaskListItem item = items.get(j);
			if (item.getTask_type() == type) {
				i++;
			}
		}
		return i;
	}

	private void updateTask() {

		// Sends the same request as onCreateView, with the uid resolved there, and its reply goes
		// through the same callback.
		FInterfaceManager.getInstance().RegistrationInterfaceTasks(
				FInterfaceEnumerate.TASK_MISSION_LIST, call,
				new FParameter("uid", uid), new FParameter("img_big", "1"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the unfinished and unclaimed request codes with RESULT_OK reload the tasks. Every
		// other result goes to super.
		if (requestCode == REQUEST_CODE_WEIWANCHENG
				|| requestCode == REQUEST_CODE_WEILINGQU) {
			if (resultCode == Activity.RESULT_OK) {
				debug("in taskFragment need refresh");
				updateTask();
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
