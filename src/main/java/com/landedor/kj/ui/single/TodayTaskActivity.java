/*
 * Shows the user's daily task progress and lets them claim the day's reward. On creation it
 * requests today's task data; the task callback parses the JSON into display strings inside a
 * Bundle and stores the status and streak in fields. It then posts message 0, and UIHandler fills
 * in the views. The reward button shows the progress dialog and sends a second request through
 * getRewardTask, which posts success or failure to the same handler. The handler hides the dialog
 * in every case.
 */
package com.landedor.kj.ui.single;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landedor.kj.ui.base.KJBaseActivity;
import com.landedor.utils.StringUtils;
import com.landedor.zipai.ui.R;

import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import org.json.JSONObject;

public class TodayTaskActivity extends KJBaseActivity {

	private TextView tvOnlineTime;
	private TextView tvNewChat;
	private TextView tvReply;
	private TextView tvReward;
	private Button btGetReward;
	private TextView tvTaskLastDays;

	/**
	 * Handler codes shared by both callbacks; load failures also reuse the failure code so they
	 * show a toast the same way.
	 */
	public static final int GET_REWARD_SUCCESS = 1;
	public static final int GET_REEWARD_FAILD = 2;
	/**
	 * 1 means tasks are in progress with partial counts; 2 and 3 both show full counts, and only 2
	 * shows the reward button area.
	 */
	private int taskStatus = 1;// 任务当前状态 从1开始
	/**
	 * When this is 0 the streak label is hidden.
	 */
	private int taskLastDays = 0;// 连续完成任务天数

	private UIHandler handler = new UIHandler();

	private AlertDialog ad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kj_task_today);
		// 返回
		findImageButtonById(R.id.kj_task_today_ib_return).setOnClickListener(this);
		tvOnlineTime = findTextViewById(R.id.kj_task_today_tv_onlinetime_process);
		tvNewChat = findTextViewById(R.id.kj_task_today_tv_newchat_process);
		tvReply = findTextViewById(R.id.kj_task_today_tv_reply_process);
		tvReward = findTextViewById(R.id.kj_task_today_tv_reward);
		tvTaskLastDays = findTextViewById(R.id.kj_task_today_tv_lastdays);

		// 领取
		btGetReward = findButtonById(R.id.kj_task_today_bt_get_reward);
		btGetReward.setOnClickListener(this);

		// The request starts before the dialog is created, so the dialog is never shown for this
		// first load; the handler still cancels it.
		FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.TASK_OF_TODAY, task, null);

		// 任务进度框
		ad = getAlertDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kj_task_today_ib_return:// 返回
			finish();
			animationForOld();
			break;
		case R.id.kj_task_today_bt_get_reward:// 领取奖励
			ad.show();
			FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.GET_TODAY_REWARD,
					getRewardTask, null);
			break;
		}
	}

	FInterfaceCallBack task = new FInterfaceCallBack() {

		@Override
		public void RequestTimedOut(long time) throws Exception {
			debug("today task request timeout");
			Bundle bundle = new Bundle();
			bundle.putString("text", "连接超时");
			Message msg = handler.obtainMessage();
			msg.setData(bundle);
			msg.what = GET_REEWARD_FAILD;
			handler.sendMessage(msg);
		}

		@Override
		public void RequestSuccessful(FDataPacket pack) throws Exception {
			debug("today task request success");
			debug(pack.JsonData);
			// The status and days fields are written before the message is sent, because the
			// handler reads them directly rather than from the bundle.
			JSONObject data = new JSONObject(pack.JsonData);
			taskStatus = data.getInt("status");
			taskLastDays = data.getInt("days");
			Bundle bundle = new Bundle();// 保存数据

			if (taskStatus == 1) {
				String online = data.getJSONObject("schedule").getString("online_time");
				String newchat = data.getJSONObject("schedule").getString("new_mood_post");
				String reply = data.getJSONObject("schedule").getString("new_mood_reply");
				if (online != null && StringUtils.isNotBlank(online)) {
					// "-1" is treated as finished and mapped to the full value, 60 for online time
					// and 3 for the two counters.
					if (online.equals("-1")) {
						online = "60";
					} else {
						// Otherwise the value must contain a comma, and only the part before it is
						// kept, e.g. "12,60" becomes "12".
						online = online.subSequence(0, online.indexOf(",")) + "";
					}
					bundle.putString("onlinetime", online);
				}
				if (newchat != null && StringUtils.isNotBlank(newchat)) {
					if (!newchat.equals("-1")) {
						newchat = newchat.subSequence(0, newchat.indexOf(",")) + "";
					} else {
						newchat = "3";
					}
					bundle.putString("newchat", newchat);
				}
				if (reply != null && StringUtils.isNotBlank(reply)) {
					if (!reply.equals("-1")) {
						reply = reply.subSequence(0, reply.indexOf(",")) + "";
					} else {
						reply = "3";
					}
					bundle.putString("reply", reply);
				}
			} else if (taskStatus == 2 || taskStatus == 3) {
				bundle.putString("onlinetime", "60");
				bundle.putString("newchat", "3");
				bundle.putString("reply", "3");
			}
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.setData(bundle);
			handler.sendMessage(msg);

		}

		@Override
		public void RequestError(FInterfaceDataError error) throws Exception {
			debug("today task request error");
			debug(error.getInterfaceDataError());
			Bundle bundle = new Bundle();
			bundle.putString("text", "连接超时");
			Message msg = handler.obtainMessage();
			msg.setData(bundle);
			msg.what = GET_REEWARD_FAILD;
			handler.sendMessage(msg);
		}
	};

	/**
	 * A successful claim hides the reward area; timeout and error both show the same timeout text.
	 */
	FInterfaceCallBack getRewardTask = new FInterfaceCallBack() {

		@Override
		public void RequestTimedOut(long time) throws Exception {
			debug("get reward timeout");
			Bundle bundle = new Bundle();
			bundle.putString("text", "连接超时");
			Message msg = handler.obtainMessage();
			msg.setData(bundle);
			msg.what = GET_REEWARD_FAILD;
			handler.sendMessage(msg);
		}

		@Override
		public void RequestSuccessful(FDataPacket pack) throws Exception {
			debug("get reward success");
			handler.sendEmptyMessage(GET_REWARD_SUCCESS);
		}

		@Override
		public void RequestError(FInterfaceDataError error) throws Exception {
			debug("get reward error");
			Bundle bundle = new Bundle();
			bundle.putString("text", "连接超时");
			Message msg = handler.obtainMessage();
			msg.setData(bundle);
			msg.what = GET_REEWARD_FAILD;
			handler.sendMessage(msg);
		}

	};

	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 0:// 任务详情
				if (bundle != null) {
					// The online figure is shown with ":00" appended, e.g. "12" is shown as
					// "12:00".
					tvOnlineTime.setText("当前在线：" + bundle.getString("onlinetime") + ":00");
					tvNewChat.setText("已完成 " + bundle.getString("newchat") + "/3");
					tvReply.setText("已完成 " + bundle.getString("reply") + "/3");
				}
				// The reward area is only made visible here, never hidden, so a later status
				// cannot hide it without a successful claim.
				if (taskStatus == 2) {
					findLinearLayoutById(R.id.kj_task_today_ll_get_reward).setVisibility(View.VISIBLE);
				}
				if (taskLastDays != 0) {
					tvTaskLastDays.setText("（已连续" + taskLastDays + "天）");
					tvTaskLastDays.setVisibility(View.VISIBLE);
				} else {
					tvTaskLastDays.setVisibility(View.GONE);
				}
				ad.cancel();
				break;
			case GET_REEWARD_FAILD:
				if (bundle != null) {
					String str = bundle.getString("text");
					if (str != null && StringUtils.isNotBlank(str)) {
						toast(str);
					}
				}
				ad.cancel();
				break;
			case GET_REWARD_SUCCESS:
				findLinearLayoutById(R.id.kj_task_today_ll_get_reward).setVisibility(View.GONE);
				toast("领取奖励成功！");
				ad.cancel();
				break;
			}
		}
	}

}
