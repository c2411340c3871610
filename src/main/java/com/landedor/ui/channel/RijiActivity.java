/*
 * Lists Riji entries with RijiAdapter and opens RijiFinalActivity for a tapped row. The write
 * button first calls onClickEvent on titlenav, then opens WriteRijiActivity with the current type
 * for a signed-in user, or LoginActivity under request code 7.
 */
package com.landedor.ui.channel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.landedor.config.Configs;
import com.landedor.logic.MainService;
import com.landedor.model.Riji;
import com.landedor.model.Task;
import com.landedor.ui.adapter.item.RijiAdapter;
import com.landedor.ui.itemfinal.RijiFinalActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.write.WriteRijiActivity;
import com.landedor.zipai.ui.R;

public class RijiActivity extends ChannelActivity<Riji> {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, RijiFinalActivity.class, Riji.class);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.list_user_ll_content:
			// A tap on a row's content area opens the detail screen, passing the tapped view along
			// with the detail class.
			startFinalAct(RijiFinalActivity.class, v);
			break;
		case R.id.title_ib_write:
			onClickEvent(titlenav, true);
			if (MainService.user != null) {
				Intent intent = new Intent(this, WriteRijiActivity.class);
				// Only type is forwarded to the editor, unlike the image channels that also pass
				// actID and typeName.
				intent.putExtra("type", type);
				startActivityForResult(intent, 5);
				animationForNew();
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
		switch (task.getTaskType()) {
		case 0:
			getList(task, Configs.RIJI_LIST_STORE, RijiAdapter.class);
			break;
		case 1:
			getListMore(task);
			break;

		}
	}

}
