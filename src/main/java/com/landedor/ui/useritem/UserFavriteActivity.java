/*
 * Abstract base for screens listing one user's saved items of a single category. Each subclass
 * passes its model class and detail-screen class to onCreate(Bundle, Class, Class) and picks an
 * adapter class in getList(Task). onCreate reads the extras, builds a HeadListView in code, and
 * calls newTask to issue task type 24. refresh then routes results by task type to the list,
 * load-more, delete and send handlers. The page, adapter, listView, type and actID fields are
 * inherited and shared with PageActivity. deleteCount records deletions, and while it is positive,
 * leaving the screen reports result code 6 to the caller.
 */
package com.landedor.ui.useritem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landedor.app.GexingAD;
import com.landedor.inter.MoreView;
import com.landedor.manager.SendObjManager;
import com.landedor.model.Item;
import com.landedor.model.Task;
import com.landedor.model.User;
import com.landedor.moreview.TimeLineMoreView;
import com.landedor.ui.adapter.base.SetAdapter;
import com.landedor.ui.base.PageActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.utils.UrlUtils;
import com.landedor.utils.UserUtils;
import com.landedor.view.HeadListView;
import com.landedor.zipai.ui.R;

import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏列表功能的通用类
 * 
 * 
 * @param <T>
 */
public abstract class UserFavriteActivity<T extends Item> extends PageActivity {

	/**
	 * Passed to every Task that newTask issues, alongside the timeline URL.
	 */
	protected Class modelClass;// 对应的Model
	/**
	 * Attached to every loaded item via setUser; stays null when no actID extra was sent.
	 */
	protected User user;
	protected long uid;
	protected String nickname;

	protected LinearLayout progressLl;
	protected TextView titleTv;
	protected ImageView arrowIv;
	protected LinearLayout noneLl;
	private RelativeLayout ad_container;
	private LinearLayout listLl;

	private String typeName;

	// -----------------------------------

	private int deleteCount = 0;

	/**
	 * 将model和对应的类传入
	 * @param savedInstanceState
	 * @param modelClass
	 * @param finalClass
	 */
	protected void onCreate(Bundle savedInstanceState, Class modelClass,
			Class finalClass) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);

		type = getIntent().getStringExtra("type");
		typeName = getIntent().getStringExtra("typeName");
		this.modelClass = modelClass;

		int actId = getIntent().getIntExtra("actID", -1);
		// The caller stores the User in SendObjManager under its own actID and passes that key as
		// the extra.
		if (actId != -1)
			user = (User) SendObjManager.getInstance().get(actId);

		uid = getIntent().getLongExtra("uid", -1);
		nickname = getIntent().getStringExtra("nickname");

		listLl = findLinearLayoutById(R.id.favorite_ll_list);
		// The list view is created in code rather than inflated, then added into listLl with full
		// width and height.
		listView = new HeadListView(this);

		listView.setFastScrollEnabled(true);
		listView.setSelector(android.R.color.transparent);
		listView.setDivider(getThemeDrawable(R.color.favorite_lv_divider));
		listView.setFadingEdgeLength(0);
		listView.setBackgroundDrawable(getThemeDrawable(R.drawable.repeat_item_listview_bg));
		listView.setScrollingCacheEnabled(false);
		listView.setVerticalScrollBarEnabled(false);
		LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);// 横向全屏，纵向填充
		listLl.addView(listView, listViewParams);
		// With a null finalClass no item listener is set, so tapping a row does nothing.
		if (finalClass != null) {
			listViewClick(finalClass);
		}
		progressLl = findLinearLayoutById(R.id.favorite_ll_progress);
		noneLl = (LinearLayout) findViewById(R.id.favorite_ll_noitem);
		titleTv = findTextViewById(R.id.favorite_tv_title);
		titleTv.setText(nickname + "的" + typeName);

		arrowIv = (ImageView) findViewById(R.id.favorite_iv_arrow);
		arrowIv.setVisibility(View.GONE);
		a1 = AnimationUtils.loadAnimation(this, R.anim.scale_in);
		a2 = AnimationUtils.loadAnimation(this, R.anim.scale_out);

		findButtonById(R.id.favorite_bt_retry).setOnClickListener(this);
		findImageButtonById(R.id.favorite_ib_refresh).setOnClickListener(this);
		findImageButtonById(R.id.favorite_ib_return).setOnClickListener(this);

		newTask();
		GexingAD.initInterstitialAD(this);
	}

	/**
	 * Called at the end of every getList, so the ad container is set up again on each full load.
	 */
	private void initDomobAD() {
		ad_container = (RelativeLayout) findViewById(R.id.item_ad);
		GexingAD.initAD(this, ad_container);

	}

	private void listViewClick(final Class finalClass) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Only rows with the time view react. The item is stored in SendObjManager under
				// this screen's actID, which the detail screen receives as the "actID" extra.
				if (v.findViewById(R.id.list_user_tv_time) != null) {
					Item item = (Item) listView.getItemAtPosition(position);
					SendObjManager.getInstance().add(actID, item);
					Intent intent = new Intent(UserFavriteActivity.this,
							finalClass);
					intent.putExtra("actID", actID);
					intent.putExtra("id", item.getId());
					intent.putExtra("type", type);
					intent.putExtra("typeName", typeName);
					// Request code 6 is what onActivityResult matches to remove the item on
					// return.
					startActivityForResult(intent, 6);
					animationForNew();
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. The detail screen returns the actID under which the deleted
		// item is stored, and that item is removed from the adapter and counted.
		if (resultCode == RESULT_OK) {
			int actId;
			switch (requestCode) {
			case 6:
				actId = data.getIntExtra("actID", -1);
				T t = (T) SendObjManager.getInstance().get(actId);
				adapter.deleteItem(t);
				deleteCount++;
				break;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (adapter != null) {
			// Redraws the rows each time the screen starts again, such as after a detail screen
			// closes.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.favorite_ib_return:
			finishThis();
			break;
		case R.id.favorite_ib_refresh:
		case R.id.favorite_bt_retry:
			retry();
			break;
		// These ids belong to views inside the list rows; the send methods are inherited.
		case R.id.list_user_ll_flower:
			sendFlower(v);
			break;
		case R.id.list_user_ll_egg:
			sendEgg(v);
			break;
		case R.id.list_user_ll_favorite:
			sendFavorite(v);
			break;
		}
	}

	@Override
	protected void sendFavorite(View v) {
		// A user who is not logged in is sent to the login screen instead of saving the favorite.
		if (UserUtils.isNull()) {
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivity(loginIntent);
			animationForNew();
		} else {
			super.sendFavorite(v);
		}
	}

	private void finishThis() {
		// If items were deleted, leaving returns the count to the caller instead of finishing
		// silently.
		if (deleteCount > 0) {
			finishWithDelete();
		} else {
			finish();
			animationForOld();
		}
	}

	private void retry() {
		page = 1;
		progressLl.setVisibility(View.VISIBLE);
		newTask();
	}

	protected void startFinalAct(View v, Class finalClass) {
		// The row is found from the clicked child view's position. The detail screen is started
		// without a result, so deletions made there are not counted.
		SendObjManager.getInstance().add(
				actID,
				listView.getItemAtPosition(listView.getPositionForView(v)));
		Intent intent = new Intent(UserFavriteActivity.this, finalClass);
		intent.putExtra("actID", actID);
		intent.putExtra("type", type);
		intent.putExtra("typeName", typeName);
		intent.putExtra("comment", true);
		startActivity(intent);
		animationForNew();
	}

	protected void newTask() {
		// Loads the current page as task type 24, so the result comes back through refresh into
		// getList.
		new Task(actID, 24, modelClass,
				UrlUtils.getTimeLine(uid, page, type));
	}

	@Override
	public void refresh(Task task) {
		// Types 24 and 25 are the first and further pages, 38 is a delete reply, and 6, 114 and 7
		// are the flower, egg and favorite replies.
		switch (task.getTaskType()) {
		case 24:
			getList(task);
			break;
		case 25:
			getListMore(task);
			break;
		case 38:
			deleteSuccess(task);
			break;
		case 6:
			sendFlowerFinish(task);
			break;
		case 114:
			sendEggFinish(task);
			break;
		case 7:
			sendFavoriteFinish(task);
			break;
		}
	}

	protected abstract void getList(Task task);

	@SuppressWarnings("unchecked")
	private void deleteSuccess(Task task) {
		// The reply must be a JSON string whose "result" field equals "ok". Otherwise the
		// "massage" field is shown, and a missing key or bad JSON goes to exception.
		String requestDelete = (String) task.getData();
		try {
			JSONObject joDelete = new JSONObject(requestDelete);
			if (joDelete.getString("result").equals("ok")) {
				toast("删除成功");
				adapter.deleteItem(null);
				deleteCount++;
			} else {
				toast(joDelete.getString("massage"));
			}
		} catch (JSONException e) {
			exception(e);
		}
	}

	@SuppressWarnings("unchecked")
	private void getListMore(Task task) {
		// page advances first. A null batch then sets it to -1 to mark the end, and the batch is
		// passed to moreItem either way.
		page++;
		LinkedHashSet<T> listMore = (LinkedHashSet<T>) task.getData();
		if (listMore == null) {
			page = -1;
		} else {
			Iterator<T> iteratorMore = listMore.iterator();
			while (iteratorMore.hasNext()) {
				T t = iteratorMore.next();
				t.setUser(user);
			}
		}
		adapter.moreItem(listMore);
	}

	@SuppressWarnings("unchecked")
	protected void getList(Task task, Class adapterClass) {
		// Shared by all subclasses: hides progress and advances page. An empty or null list shows
		// the panel, where response code 200 means nothing saved and other codes show the retry
		// button.
		progressLl.setVisibility(View.GONE);
		page++;
		LinkedHashSet<T> list = (LinkedHashSet<T>) task.getData();
		noneLl.setVisibility(View.GONE);
		if (list == null || list.size() == 0) {
			noneLl.setVisibility(View.VISIBLE);
			Button retryBt = findButtonById(R.id.favorite_bt_retry);
			TextView noneTv = findTextViewById(R.id.favorite_tv_none);
			if (task.getResponseCode() == 200) {
				noneTv.setText("啥也木有啊");
				retryBt.setVisibility(View.GONE);
			} else {
				noneTv.setText("数据读取失败，请重试");
				retryBt.setVisibility(View.VISIBLE);
			}
		}
		if (list != null && list.size() > 0) {
			Iterator<T> iterator = list.iterator();
			while (iterator.hasNext()) {
				T t = iterator.next();
				t.setUser(user);
			}
		}

		try {
			// The adapter class must have a public constructor taking (Context, LinkedHashSet,
			// HeadListView, Boolean, MoreView, String). If building it fails, exception is called
			// and adapter keeps its previous value. The 25 given to TimeLineMoreView equals the
			// type that refresh routes to getListMore.
			adapter = (SetAdapter) adapterClass.getConstructor(Context.class,
					LinkedHashSet.class, HeadListView.class, Boolean.class,
					MoreView.class, String.class).newInstance(this, list,
					listView, false, new TimeLineMoreView(25),
					type);
		} catch (Exception e) {
			exception(e);
		}

		listView.setAdapter(adapter);
		// Pull-to-refresh resets page to 1 and reissues task 24; the listener is replaced on each
		// full load.
		listView.setonRefreshListener(new HeadListView.OnRefreshListener() {
			public void onRefresh() {
				page = 1;
				newTask();
			}
		});
		// Ends any pull-to-refresh in progress once the new adapter is set.
		listView.onRefreshComplete();
		initDomobAD();

	}

	public long getUid() {
		return uid;
	}
	
	private void finishWithDelete() {
		Intent result = new Intent();
		result.putExtra("delete_count", deleteCount);
		result.putExtra("type", this.type);
		// Result code 6 is used here, not RESULT_OK, and carries the delete count and category
		// type.
		setResult(6, result);
		finish();
		animationForOld();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		// keyCode is not checked, so while deleteCount is positive every key-down finishes with
		// the delete result and is consumed.
		if (deleteCount > 0) {
			finishWithDelete();
			back = true;
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}
}
