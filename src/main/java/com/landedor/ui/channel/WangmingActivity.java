/*
 * Lists Wangming entries with WangmingAdapter and registers no detail screen, passing null as the
 * final class. The write button calls onClickEvent on titlenav first, then opens
 * WriteWangmingActivity under request code 5 when MainService has a user, or LoginActivity under
 * code 7 with the new-screen animation otherwise.
 */
package com.landedor.ui.channel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.landedor.config.Configs;
import com.landedor.logic.MainService;
import com.landedor.model.Task;
import com.landedor.model.Wangming;
import com.landedor.ui.adapter.item.WangmingAdapter;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.write.WriteWangmingActivity;
import com.landedor.zipai.ui.R;

public class WangmingActivity extends ChannelActivity<Wangming> {

	protected Wangming wangmingOperate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, null, Wangming.class);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_ib_write:
			onClickEvent(titlenav, true);
			if (MainService.user != null) {
				Intent intent = new Intent(this, WriteWangmingActivity.class);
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

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void refresh(Task task) {
		super.refresh(task);
		// Type 0 rebuilds the list from the task data; type 1 appends the next page.
		switch (task.getTaskType()) {
		case 0:
			getList(task, Configs.WANGMING_LIST_STORE, WangmingAdapter.class);
			break;
		case 1:
			getListMore(task);
			break;

		}
	}

}
