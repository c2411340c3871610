/*
 * Builds the footer for a UserFavriteActivity and starts loading its next page.
 */
package com.landedor.moreview;

import android.view.View;

import com.landedor.model.Task;
import com.landedor.ui.useritem.UserFavriteActivity;
import com.landedor.ui.useritem.UserGroupActivity;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;

public class TimeLineMoreView extends MoreViewImpl {
	public TimeLineMoreView(int listMoreTaskType) {
		super(listMoreTaskType);
	}

	@Override
	public View getMoreView() {
		View more = inflate(R.layout.more);
		UserFavriteActivity sfa = (UserFavriteActivity) context;
		// A UserGroupActivity loads through its own newTask; any other host gets a timeline Task
		// built from its uid, page and type.
		if (sfa instanceof UserGroupActivity) {
			((UserGroupActivity) sfa).newTask();
		} else {
			Task task = new Task(sfa.getActID(), listMoreTaskType, modelClass,
					UrlUtils.getTimeLine(sfa.getUid(), sfa.getPage(), type));
		}
		return more;
	}

}
