/*
 * Builds the "more" settings page: each row either opens another screen or runs an action. About,
 * statement, theme, FAQ and new-version rows start activities, and the feedback row opens the
 * Umeng feedback screen. Clearing the cache runs on a thread pool after the user confirms. Logging
 * out clears the shared user state and cookies, and exiting the app goes through
 * MainService.alertExit.
 */
package com.landedor.kj.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landedor.logic.MainService;
import com.landedor.manager.CookieManager;
import com.landedor.ui.single.AboutActivity;
import com.landedor.ui.single.FAQActivity;
import com.landedor.ui.single.NewVersionActivity;
import com.landedor.ui.single.ShenmingActivity;
import com.landedor.ui.single.ThemeActivity;
import com.landedor.zipai.ui.R;
import com.umeng.fb.UMFeedbackService;

import gexing.ui.framework.foundation.callback.FCallback;
import gexing.ui.framework.foundation.prioritylevel.FPriorityLevelEnum;
import gexing.ui.framework.foundation.task.FTask;
import gexing.ui.framework.resourcecache.ResourceCacheManager;
import gexing.ui.framework.threadpool.FThreadPoolManagement;

public class UserinfoMoreFragment extends KJBaseFragment {

	private View mainView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = this.inflate(R.layout.userinfomore);
		/*
		 * 启动方式，如果是刚打开引用的fragment，则不显示左侧的左边按钮
		 */
		Bundle bundle = getArguments();
		// When fragment_type is 0 or more, the back button is hidden and gets no listener.
		// Otherwise a tap calls the base activity's toggle().
		if (bundle != null
				&& getArguments().getInt("fragment_type", -1) >= 0) {
			mainView.findViewById(R.id.userinfo_more_back).setVisibility(
					View.GONE);
		} else {
			mainView.findViewById(R.id.userinfo_more_back).setOnClickListener(
					this);
		}

		mainView.findViewById(R.id.user_info_more_about).setOnClickListener(
				this);
		mainView.findViewById(R.id.user_info_more_sm).setOnClickListener(this);
		mainView.findViewById(R.id.user_info_more_usercomment)
				.setOnClickListener(this);
		mainView.findViewById(R.id.user_info_more_faq).setOnClickListener(this);
		mainView.findViewById(R.id.user_info_more_new).setOnClickListener(this);
		mainView.findViewById(R.id.user_info_more_yingyong)
				.setOnClickListener(this);
		mainView.findViewById(R.id.user_info_more_zhanghao)
				.setOnClickListener(this);
		mainView.findViewById(R.id.user_info_more_theme)
				.setOnClickListener(this);
		mainView.findViewById(R.id.user_info_more_clear).setOnClickListener(
				this);
		return mainView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userinfo_more_back:
			this.getBaseActivity().toggle();
			break;
		case R.id.user_info_more_about:
			Intent abortIntent = new Intent(this.getBaseActivity(),
					AboutActivity.class);
			startActivity(abortIntent);
			break;

		case R.id.user_info_more_sm:
			Intent smIntent = new Intent(this.getBaseActivity(),
					ShenmingActivity.class);
			startActivity(smIntent);
			break;

		case R.id.user_info_more_theme:
			Intent themeIntent = new Intent(this.getBaseActivity(),
					ThemeActivity.class);
			startActivity(themeIntent);
			break;
		case R.id.user_info_more_usercomment:
			UMFeedbackService.openUmengFeedbackSDK(getBaseActivity());
			break;

		case R.id.user_info_more_faq:
			Intent faqIntent = new Intent(this.getBaseActivity(),
					FAQActivity.class);
			startActivity(faqIntent);
			break;

		case R.id.user_info_more_new:
			Intent newVersionIntent = new Intent(this.getBaseActivity(),
					NewVersionActivity.class);
			startActivity(newVersionIntent);
			// Only the new-version row plays animationForNew after starting its activity.
			this.animationForNew();
			break;

		case R.id.user_info_more_clear:
			AlertDialog.Builder ab = new AlertDialog.Builder(
					this.getBaseActivity());
			ab.setTitle("提示");
			ab.setMessage("确定清除缓存数据吗?");
			ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Created inside the dialog's click handler, so runnables posted to it run on
					// the thread handling that click.
					final Handler hand = new Handler();
					FTask task = new FTask() {

						// deleteAll runs as a pool task, away from the click handler.
						public void task() {
							ResourceCacheManager.getInstance().deleteAll();
						}
					};
					FCallback call = new FCallback() {

						public void call() {
							// The toast is posted through hand rather than called directly, so it
							// is shown on the thread that created hand, whichever thread invokes
							// call.
							hand.post(new Runnable() {

								@Override
								public void run() {
									toast("缓存清除成功");
								}
							});

						}
					};
					// The cache deletion is queued at the lowest priority, so it may wait behind
					// other pool tasks.
					FThreadPoolManagement.getInstance().RegistrationTask(task,
							call, FPriorityLevelEnum.Lowest);
				}
			});
			ab.setNegativeButton("取消", null);
			// Returning true for every back-key event consumes it, so the dialog stays open until
			// one of its two buttons is pressed.
			ab.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
			ab.create().show();

			break;
		case R.id.user_info_more_zhanghao:
			alertCancel();
			break;

		case R.id.user_info_more_yingyong:
			MainService.alertExit(getBaseActivity());
			break;
		default:
			break;
		}

	}

	/**
	 * Asks the user to confirm leaving the current account. The key listener blocks the back key
	 * in the same way as the cache dialog.
	 */
	private void alertCancel() {

		AlertDialog.Builder ab = new AlertDialog.Builder(this.getBaseActivity());
		ab.setTitle("提示");
		ab.setMessage("确定退出此账户吗?");
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// 退出此账号
				MainService.user = null;
				// The new-fans, message and notice counters are reset to 0 along with the user.
				MainService.newFans = 0;
				MainService.newMessage = 0;
				MainService.newNotice = 0;
				// Called after user is set to null, so the cleared state is what gets stored.
				MainService.storeUser();
				CookieManager.getInstance().clear();
				// Runs last, after the user, the counters and the cookies are cleared.
				backToHome();
			}
		});
		ab.setNegativeButton("取消", null);
		ab.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		ab.create().show();

	}

}
