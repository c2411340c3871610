/*
 * Lists Qianming entries with QianmingAdapter and registers no detail screen, passing null as the
 * final class. The title-bar write button calls onClickEvent on titlenav first, then opens
 * WriteQianmingActivity under request code 5 for a signed-in user or LoginActivity under code 7
 * otherwise.
 */
package com.landedor.ui.channel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.landedor.config.Configs;
import com.landedor.logic.MainService;
import com.landedor.model.Qianming;
import com.landedor.model.Task;
import com.landedor.ui.adapter.item.QianmingAdapter;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.write.WriteQianmingActivity;
import com.landedor.zipai.ui.R;

public class QianmingActivity extends ChannelActivity<Qianming> {
	
	protected Qianming qianmingOperate;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState, null, Qianming.class);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.title_ib_write:
			onClickEvent(titlenav, true);
			if (MainService.user != null) {
				Intent intent = new Intent(this, WriteQianmingActivity.class);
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
	@SuppressWarnings({"rawtypes", "unchecked"})
	public void refresh(Task task){
		super.refresh(task);
		// Type 0 rebuilds the list from the task data; type 1 adds the next page; other types get
		// only super.refresh.
		switch (task.getTaskType()) {
		case 0:
			getList(task, Configs.QIANMING_LIST_STORE,QianmingAdapter.class);
			break;
		case 1:
			getListMore(task);
			break;
			
		}
	}
}
