/*
 * Builds the list footer for FavriteActivity and starts the next-page load, choosing the request
 * method and tag from the activity's label. QQGroup pages are fetched and parsed here and sent to
 * the activity under actID as a Task of type 34. Other model classes get a Task built from the
 * same URL.
 */
package com.landedor.moreview;

import android.view.View;

import com.landedor.app.GexingClient;
import com.landedor.manager.ActivityManager;
import com.landedor.model.QQGroup;
import com.landedor.model.Task;
import com.landedor.ui.favorite.FavriteActivity;
import com.landedor.utils.DebugUtils;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;

public class FavoriteMoreView extends MoreViewImpl {
	ArrayList<QQGroup> group_list = new ArrayList<QQGroup>();

	public FavoriteMoreView(int listMoreTaskType) {
		super(listMoreTaskType);
	}

	@Override
	public View getMoreView() {
		View more = inflate(R.layout.more);
		FavriteActivity fa = (FavriteActivity) context;
		String label = fa.getLabel();
		String method = fa.getMethod();
		String tag = fa.getTag();
		// A page of -1 hides the footer and starts no request.
		if (fa.getPage() == -1) {
			more.setVisibility(View.GONE);
		} else {
			// With a label, method "tag" sends the activity's tag and any other method sends an
			// empty tag; with a blank label the "myfav" method is used. method must be non-null
			// once a label is set.
			if (StringUtils.isNotBlank(label)) {
				if (method.equals("tag")) {
					newMoreTask(fa, method, tag);
				} else {
					newMoreTask(fa, method, "");
				}
			} else {
				newMoreTask(fa, "myfav", "");
			}
		}

		return more;
	}

	protected void newMoreTask(final FavriteActivity fa, String method, String tag) {
		if (modelClass == QQGroup.class) {
			String url = UrlUtils.list(method, tag, fa.getPage(), type);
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
						task.setTaskType(34);
						LinkedHashSet<QQGroup> list = new LinkedHashSet<QQGroup>();
						if (statusCode == 200 && content != null) {
							JSONArray json = new JSONArray(content);
							group_list = gson.fromJson(json.toString(), new TypeToken<ArrayList<QQGroup>>() {
							}.getType());
							list.addAll(group_list);
						}
						// Unlike the channel footer, an empty set is sent as is rather than as
						// null.
						task.setData(list);
						// Errors from the lookup, from refresh or from a non-array body are caught
						// here without any logging.
						try {
							if (ActivityManager.getInstance().getActivity(fa.getActID()) != null) {
								ActivityManager.getInstance().getActivity(fa.getActID()).refresh(task);
							}
						} catch (Exception e) {
						}
					} catch (JSONException e) {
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
			// Only the constructor's work takes effect, because the Task is not kept.
			Task task = new Task(fa.getActID(), listMoreTaskType, modelClass,
					UrlUtils.list(method, tag, fa.getPage(), type));
		}
	}
}
