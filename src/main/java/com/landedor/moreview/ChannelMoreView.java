/*
 * Builds the footer shown at the end of a channel list and starts loading the next page for the
 * hosting ChannelActivity, whose method, label, page and actID feed the request. For QQGroup lists
 * it fetches the page itself, parses the JSON array into a deduplicated set and hands it to the
 * activity registered under actID through refresh. For other model classes it builds a Task from
 * the same URL.
 */
package com.landedor.moreview;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landedor.app.GexingClient;
import com.landedor.manager.ActivityManager;
import com.landedor.model.QQGroup;
import com.landedor.model.Task;
import com.landedor.ui.channel.ChannelActivity;
import com.landedor.utils.DebugUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;

public class ChannelMoreView extends MoreViewImpl {
	ArrayList<QQGroup> group_list = new ArrayList<QQGroup>();

	public ChannelMoreView(int listMoreTaskType) {
		super(listMoreTaskType);
	}

	@Override
	public View getMoreView() {
		// context must be a ChannelActivity, or the cast throws ClassCastException.
		final ChannelActivity channelAct = (ChannelActivity) context;
		View more;
		// Pages 1, 6, 11 and so on get a tap-to-load footer; other pages start loading as soon as
		// the footer is built.
		if (channelAct.getPage() > 0 && channelAct.getPage() % 5 == 1) {
			more = inflate(R.layout.moreloading);
			final ProgressBar progressBar = findProgressBarById(R.id.moreloading_pb, more);
			final TextView textView = findTextViewById(R.id.moreloading_tv, more);
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shows progress only once the user taps; the request itself starts in
					// newMoreTask.
					progressBar.setVisibility(View.VISIBLE);
					textView.setText("加载中···");
					newMoreTask(channelAct);
				}
			});
		} else {

			more = inflate(R.layout.more);
			newMoreTask(channelAct);
		}

		return more;
	}

	protected void newMoreTask(final ChannelActivity channelAct) {
		if (modelClass == QQGroup.class) {
			String url = UrlUtils.list(channelAct.getMethod(), channelAct.getLabel(), channelAct.getPage(), type);
			GexingClient.getInstance().get(context, url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					DebugUtils.debug(content);
					Gson gson = new Gson();
					try {
						Task task = new Task();
						task.setTaskType(1);
						// Keeps the server's order and drops entries that QQGroup's equals treats
						// as duplicates.
						LinkedHashSet<QQGroup> list = new LinkedHashSet<QQGroup>();
						// A non-200 status, a null body or an empty page sends null, which ends the
						// list as an empty "more" page does on the other channels.
						if (statusCode == 200 && content != null) {
							// A body that is not a JSON array throws here; the exception is logged
							// below and no Task reaches the activity.
							JSONArray json = new JSONArray(content);
							group_list = gson.fromJson(json.toString(), new TypeToken<ArrayList<QQGroup>>() {
							}.getType());
							list.addAll(group_list);
						}
						task.setData(list.isEmpty() ? null : list);
						try {
							// The activity may have left the manager since the request began, so
							// the lookup is checked before refresh is called.
							if (ActivityManager.getInstance().getActivity(channelAct.getActID()) != null) {
								ActivityManager.getInstance().getActivity(channelAct.getActID()).refresh(task);
							}
						} catch (Exception e) {
							DebugUtils.exception(e);
						}
					} catch (JSONException e) {
						DebugUtils.exception(e);
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
				}
			});
		} else {
			// The reference is dropped, so only the work done by the Task constructor takes
			// effect.
			Task task = new Task(channelAct.getActID(), listMoreTaskType, modelClass,
					UrlUtils.list(channelAct.getMethod(), channelAct.getLabel(), channelAct.getPage(), type));
		}
	}

}
