package com.landedor.kj.ui.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.kj.ui.SpaceSteps;
import com.landedor.kj.ui.single.HomeActivity;
import com.landedor.kj.ui.single.TodayTaskActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Daily tasks: the overview of the side menu, the lists of one state with check and claim, today's task. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskJobsTest {

	/** The side menu's task button shows the counts per state from the server. */
	private static HomeActivity openTasks() throws Exception {
		SpaceSteps.signIn("xiaomi@example.com", "123456");
		HomeActivity home = (HomeActivity) AppHost.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		home.findViewById(R.id.kj_user_home_mine_ib_task).performClick();
		final HomeActivity shown = home;
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return shown.findViewById(R.id.kj_task_list_tv_weiwancheng) != null
						&& text(shown, R.id.kj_task_list_tv_weiwancheng).startsWith("[");
			}
		}));
		return home;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The count of the overview's row: "[2]" is 2. */
	private static int count(Activity a, int id) {
		String t = text(a, id);
		return Integer.parseInt(t.substring(1, t.length() - 1));
	}

	private static void click(ListView list, int row) {
		list.performItemClick(list.getChildAt(row), row, 0);
	}

	private static int taskStatus(String task) {
		return AppHost.server().store.space.getJSONObject("task_status").getJSONObject("1").getIntValue(task);
	}

	/** The claimable list: claiming its task takes it off, closes the list, and the overview counts it as done. The badge of a task that the server has dropped meanwhile opens nothing then. */
	@Test
	public void claimedTaskCountsAsDone() throws Exception {
		final HomeActivity home = openTasks();
		assertEquals(1, count(home, R.id.kj_task_list_tv_weilingqu));
		final int done = count(home, R.id.kj_task_list_tv_yiwancheng);
		JSONArray tasks = AppHost.server().store.space.getJSONArray("tasks");
		Object dropped;
		synchronized (AppHost.server().store) {
			dropped = tasks.remove(tasks.size() - 1);
		}
		try {
			home.findViewById(R.id.ll_kj_task_list_weilingqu).performClick();
			Intent started = AppHost.started(TaskListActivity.class);
			Activity list = AppHost.open(started);
			AppHost.untilShown(list, "往相册上传1张照片", 10000);
			click((ListView) list.findViewById(R.id.kj_task_list_ll_listview), 0);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppHost.returnResult(home, started, list);
			assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
				public boolean done() {
					return count(home, R.id.kj_task_list_tv_yiwancheng) == done + 1;
				}
			}));
			assertEquals(0, count(home, R.id.kj_task_list_tv_weilingqu));
			assertEquals(3, taskStatus("2503"));
			Dialog last = ShadowDialog.getLatestDialog();
			home.findViewById(R.id.kj_task_list_ll2_iv4).performClick();
			assertEquals(last, ShadowDialog.getLatestDialog());
		} finally {
			synchronized (AppHost.server().store) {
				tasks.add(dropped);
			}
		}
	}

	/** A task list that the server fails to send: the overview's progress ends with the server's message, and its rows open no list. */
	@Test
	public void failedTaskListEndsItsProgress() throws Exception {
		SpaceSteps.signIn("xiaomi@example.com", "123456");
		final HomeActivity home = (HomeActivity) AppHost.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		String server = System.getProperty("app.server");
		System.setProperty("app.server", server + "gone/");
		try {
			home.findViewById(R.id.kj_user_home_mine_ib_task).performClick();
			AppHost.until("the progress ends", 10000, new AppHost.Check() {
				public boolean done() {
					View progress = home.findViewById(R.id.kj_tast_ll_progress);
					return progress != null && progress.getVisibility() == View.GONE;
				}
			});
			assertEquals("服务器数据错误", ShadowToast.getTextOfLatestToast());
			home.findViewById(R.id.ll_kj_task_list_weiwancheng).performClick();
			assertEquals("没有未完成的任务", ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("app.server", server);
		}
	}

	/** The unfinished list: a task whose goal is met is checked and claimed; one whose goal is not met only shows its details. The return button brings the overview up to date. */
	@Test
	public void unfinishedTasksAreChecked() throws Exception {
		final HomeActivity home = openTasks();
		final int done = count(home, R.id.kj_task_list_tv_yiwancheng);
		home.findViewById(R.id.ll_kj_task_list_weiwancheng).performClick();
		Intent started = AppHost.started(TaskListActivity.class);
		Activity list = AppHost.open(started);
		AppHost.untilShown(list, "发起10个聊天", 10000);
		ListView rows = (ListView) list.findViewById(R.id.kj_task_list_ll_listview);
		click(rows, 5);
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog
						&& "发起10个聊天".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
			}
		}));
		assertEquals(0, taskStatus("2508"));
		click(rows, 0);
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return "发起1个聊天".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
			}
		}));
		assertEquals(2, taskStatus("2501"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return taskStatus("2501") == 3;
			}
		}));
		list.findViewById(R.id.kj_task_list_ib_return).performClick();
		AppHost.returnResult(home, started, list);
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return count(home, R.id.kj_task_list_tv_yiwancheng) == done + 1;
			}
		}));
	}

	/** The unfinished list left while a task is being checked: the check's answer shows nothing. */
	@Test
	public void checkAnsweredAfterLeavingShowsNothing() throws Exception {
		HomeActivity home = openTasks();
		home.findViewById(R.id.ll_kj_task_list_weiwancheng).performClick();
		Activity list = AppHost.open(AppHost.started(TaskListActivity.class));
		AppHost.untilShown(list, "发起10个聊天", 10000);
		ListView rows = (ListView) list.findViewById(R.id.kj_task_list_ll_listview);
		synchronized (AppHost.server().store) {
			// the last task (the adapter's last row is its footer)
			click(rows, rows.getCount() - 2);
			list.findViewById(R.id.kj_task_list_ib_return).performClick();
		}
		final Dialog waiting = ShadowDialog.getLatestDialog();
		assertFalse(AppHost.waitFor(3000, new AppHost.Check() {
			public boolean done() {
				return ShadowDialog.getLatestDialog() != waiting;
			}
		}));
	}

	/** The server's record of a day whose work is done: online for two hours, three moods started and three replies. */
	private static void dayDone() {
		JSONObject space = AppHost.server().store.space;
		long now = Store.now();
		JSONObject online = new JSONObject();
		online.put("online_since", now - 7200);
		space.getJSONObject("today").put("1", online);
		for (int i = 0; i < 3; i++) {
			JSONArray texts = new JSONArray();
			for (int j = 0; j < 2; j++) {
				JSONObject text = new JSONObject();
				text.put("id", 3100 + i * 2 + j);
				text.put("uid", 1);
				text.put("content", "今天第" + i + "个");
				text.put("time", now);
				texts.add(text);
			}
			JSONObject room = new JSONObject();
			room.put("id", 3000 + i);
			room.put("uid", 1);
			room.put("time", now);
			room.put("texts", texts);
			space.getJSONArray("rooms").add(room);
		}
	}

	/** Today's task shows the day's progress; with the day's work done, its reward is claimed and the server counts the day. */
	@Test
	public void todayTaskShowsProgressAndRewardIsClaimed() throws Exception {
		// Two hours online must fall within today: the server's clock stands at noon.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 12);
		System.setProperty("app.server.clock", Long.toString(c.getTimeInMillis() / 1000));
		HomeActivity home = openTasks();
		home.findViewById(R.id.ll_kj_task_list_today).performClick();
		Activity today = AppHost.next(TodayTaskActivity.class);
		AppHost.untilShown(today, "当前在线：0:00", 10000);
		assertFalse(today.findViewById(R.id.kj_task_today_ll_get_reward).isShown());
		today.finish();
		dayDone();
		home.findViewById(R.id.ll_kj_task_list_today).performClick();
		today = AppHost.next(TodayTaskActivity.class);
		AppHost.untilShown(today, "当前在线：60:00", 10000);
		assertEquals("已完成 3/3", text(today, R.id.kj_task_today_tv_reply_process));
		assertTrue(today.findViewById(R.id.kj_task_today_ll_get_reward).isShown());
		today.findViewById(R.id.kj_task_today_bt_get_reward).performClick();
		final Activity claimed = today;
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return !claimed.findViewById(R.id.kj_task_today_ll_get_reward).isShown();
			}
		}));
		assertEquals(1, AppHost.server().store.space.getJSONObject("today").getJSONObject("1").getIntValue("days"));
		assertEquals(130, AppHost.server().store.space.getJSONObject("wealth").getJSONObject("1").getIntValue("gold"));
	}
}
