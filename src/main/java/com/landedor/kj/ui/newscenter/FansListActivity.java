/*
 * Shows the members of a circle for a given uid, loaded 20 at a time from FRIEND_GET_MEMBERS, with
 * an optional keyword search. onCreate reads the circle and uid from the Intent, wires the list,
 * adapter and buttons, builds two callbacks and sends the first request; newTask replaces the
 * whole list, while moreTask appends one page. Both callbacks only post message codes to
 * UIHandler, which changes view visibility and adapter data on the main thread. The isLoading flag
 * and the page counter are shared by the callbacks and the handler, so a LOADING_MORE message is
 * ignored while a request is pending and paging stops once page is -1.
 */
package com.landedor.kj.ui.newscenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landedor.kj.model.CircleItem;
import com.landedor.kj.model.CircleItemUser;
import com.landedor.kj.ui.adapter.UserListViewAdapter;
import com.landedor.kj.ui.base.KJBaseActivity;
import com.landedor.kj.ui.single.SelfHomeActivity;
import com.landedor.kj.ui.single.UserHomeActivity;
import com.landedor.logic.MainService;
import com.landedor.zipai.ui.R;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 粉丝列表
 */
public class FansListActivity extends KJBaseActivity {
	protected String action;
	protected ListView listView;
	protected LinearLayout noneLl;
	protected LinearLayout progressLl;
	private Button retryBt;
	/**
	 * Next page_id to request; after each successful load it becomes the server's page_id plus
	 * one, and it becomes -1 once a more-page reply holds no users, which blocks further
	 * LOADING_MORE requests.
	 */
	protected int page = 1;
	/**
	 * True while a request started here is pending; newTask clears it on every outcome, moreTask
	 * clears it directly on timeout or error, and on success it is cleared only after LOADED_MORE
	 * is handled.
	 */
	private boolean isLoading = false;
	private UIHandler uiHandler;
	// 搜索框
	protected LinearLayout searchLl;
	protected EditText searchet;
	protected Button searchbt;
	/**
	 * Last keyword submitted from the search box; retry and more-page requests reuse it, so paging
	 * stays within the same search.
	 */
	private String keyWord = "";
	// 显示搜索框
	private int isSearch;

	private UserListViewAdapter mAdapter;
	private String searchType;

	// flag
	public static final int UPDATE_UI = 0x00;
	public static final int SHOW_LIST = 0x01;
	public static final int NO_ITEM = 0x02;
	public static final int LOADING = 0x03;
	public static final int LOADING_MORE = 0x04;
	public static final int LOADED_MORE = 0x05;
	public static final int NO_RESULT = 0x06;

	/**
	 * The list the click handler indexes by position and that the next page's pid is read from;
	 * after LOADED_MORE it is re-read from the adapter, so it includes the appended rows.
	 */
	private ArrayList<CircleItemUser> items;
	private ArrayList<CircleItemUser> moreItems;
	private FInterfaceCallBack newTask;
	private FInterfaceCallBack moreTask;
	private String uid;
	private CircleItem circle;
	protected TextView titleTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kj_circle_user_list);

		// The circle is dereferenced for the title and for every request, so the Intent must carry
		// a CircleItem under "circle".
		circle = (CircleItem) getIntent().getSerializableExtra("circle");
		uid = getIntent().getStringExtra("uid");

		uiHandler = new UIHandler();

		listView = (ListView) this
				.findViewById(R.id.kj_circle_user_list_ll_listview);
		mAdapter = new UserListViewAdapter(FansListActivity.this);
		mAdapter.setListView(listView);
		mAdapter.setHandler(uiHandler);
		listView.setAdapter(mAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 更多按钮也在listview的headview里面！检测点击item时判断是否为circlelistview的headview
				if (view.findViewById(R.id.kj_circle_user_list_item_tv_nickname) != null) {
					Intent it = new Intent();
					// The viewer's own id opens SelfHomeActivity and any other uid opens
					// UserHomeActivity; both receive the uid and nickname.
					if (items.get(position).getUid() == MainService.user.getId())
						it.setClass(FansListActivity.this,
								SelfHomeActivity.class);
					else
						it.setClass(FansListActivity.this,
								UserHomeActivity.class);
					it.putExtra("uid", items.get(position).getUid());
					it.putExtra("nickname", items.get(position).getNickname());
					startActivity(it);
					animationForNew();
				}

			}
		});
		listView.setFooterDividersEnabled(false);
		
		titleTv = (TextView) this
				.findViewById(R.id.kj_circle_user_list_tv_title);
		titleTv.setText(circle.getName());
		searchLl = findLinearLayoutById(R.id.kj_circle_user_list_ll_search);
		searchet = (EditText) searchLl.findViewById(R.id.kj_search_item_et);
		searchbt = (Button) searchLl.findViewById(R.id.kj_search_item_bt);
		searchbt.setOnClickListener(this);
		// return button
		findImageButtonById(R.id.kj_circle_user_list_ib_return)
				.setOnClickListener(this);
		findButtonById(R.id.item_bt_retry).setOnClickListener(this);

		newTask = new FInterfaceCallBack() {

			@Override
			public void RequestTimedOut(long arg0) throws Exception {
				debug("request time out");
				uiHandler.sendEmptyMessage(NO_ITEM);
				isLoading = false;
			}

			@Override
			public void RequestSuccessful(FDataPacket arg0) throws Exception {
				debug("request seccess");
				debug(arg0.getJsonData());
				// The reply is an object with is_search, search_type and page_id fields and a user
				// array, which fastjson parses into CircleItemUser objects.
				JSONObject jsonObj = new JSONObject(arg0.getJsonData());
				// 判断是否显示搜索框
				isSearch = jsonObj.getInt("is_search");
				// 设置搜索类型
				searchType = jsonObj.getString("search_type");
				items = (ArrayList<CircleItemUser>) JSON.parseArray(jsonObj
						.getString("user"), CircleItemUser.class);
				// An empty or missing user array shows the no-result view and leaves page
				// unchanged; otherwise the adapter gets the new list and page becomes page_id + 1,
				// so page_id 1 gives 2.
				if (items == null || items.size() == 0) {
					uiHandler.sendEmptyMessage(NO_RESULT);
				} else {
					updateListView(items);
					page = jsonObj.getInt("page_id") + 1;
				}
				isLoading = false;
			}

			@Override
			public void RequestError(FInterfaceDataError arg0) throws Exception {
				debug("request error");
				uiHandler.sendEmptyMessage(NO_ITEM);
				isLoading = false;
			}
		};

		// Appends a page; unlike newTask, its timeout and error paths only clear isLoading and
		// leave the view as it is.
		moreTask = new FInterfaceCallBack() {

			@Override
			public void RequestTimedOut(long arg0) throws Exception {
				debug("request more fans time out");
				isLoading = false;
			}

			@Override
			public void RequestSuccessful(FDataPacket arg0) throws Exception {
				debug("request more fans success");
				debug(arg0.getJsonData());
				JSONObject jsonObj = new JSONObject(arg0.getJsonData());
				// 判断是否显示搜索框
				isSearch = jsonObj.getInt("is_search");
				// 设置搜索类型
				searchType = jsonObj.getString("search_type");
				moreItems = (ArrayList<CircleItemUser>) JSON.parseArray(
						jsonObj.getString("user"), CircleItemUser.class);
				// An empty page sets page to -1 so that LOADING_MORE stops requesting; LOADED_MORE
				// is posted in both cases and appends whatever list arrived.
				if (moreItems.size() == 0) {
					page = -1;
				} else {
					page = jsonObj.getInt("page_id") + 1;
				}
				// isLoading stays true until the handler has appended moreItems, so another
				// LOADING_MORE cannot start before the append.
				uiHandler.sendEmptyMessage(LOADED_MORE);
			}

			@Override
			public void RequestError(FInterfaceDataError arg0) throws Exception {
				debug("request more fans error");
				debug(arg0.getInterfaceDataError());
				isLoading = false;
			}
		};

		// First page request: no pid or page_id, an empty keyword and a page size of 20; isLoading
		// is set so that LOADING_MORE waits for this reply.
		isLoading = true;
		FInterfaceManager.getInstance().RegistrationInterfaceTasks(
				FInterfaceEnumerate.FRIEND_GET_MEMBERS, newTask,
				new FParameter("circle_id", Long.toString(circle.getId())),
				new FParameter("uid", uid), new FParameter("keyword", keyWord),
				new FParameter("size", Integer.toString(20)));

	}

	public int getPage() {
		return page;
	}

	public CircleItem getCircle() {
		return circle;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry re-runs the current keyword search from the first page through newTask.
		case R.id.item_bt_retry:
			isLoading = true;
			searchUser(keyWord);
			break;
		case R.id.kj_circle_user_list_ib_return:
			finish();
			animationForOld();
			break;
		case R.id.kj_search_item_bt:
			// Submitting a search restarts from the first page with the typed keyword, and newTask
			// replaces the old list.
			keyWord = searchet.getText().toString();
			searchUser(keyWord);
			uiHandler.sendEmptyMessage(LOADING);
			break;
		default:
			break;
		}
	}

	/*
	 * --------------------------------------自定义
	 * 方法---------------------------------------
	 */
	private void updateListView(ArrayList<CircleItemUser> items) {
		debug("update listview");
		debug("user count:" + items.size());
		// SHOW_LIST is queued before UPDATE_UI, so the list is made visible first and then the
		// adapter is notified and the search bar is shown if is_search was 1.
		mAdapter.setItems(items);
		debug("adapter count:" + mAdapter.getCount());
		uiHandler.sendEmptyMessage(SHOW_LIST);
		uiHandler.sendEmptyMessage(UPDATE_UI);
	}

	/**
	 * 搜索用户列表
	 * 
	 * @param keyword 搜索关键字
	 */
	private void searchUser(String keyword) {
		// circle_id uid keyword size
		FInterfaceManager.getInstance().RegistrationInterfaceTasks(
				FInterfaceEnumerate.FRIEND_GET_MEMBERS, newTask,
				new FParameter("circle_id", Long.toString(circle.getId())),
				new FParameter("uid", uid), new FParameter("keyword", keyword),
				new FParameter("size", Integer.toString(20)));
		uiHandler.sendEmptyMessage(LOADING);
	}

	/*
	 * --------------------------------------UI
	 * Handler---------------------------------------
	 */
	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// NO_RESULT marks a successful reply with no users; NO_ITEM marks a timeout or error
			// of the first-page request.
			case NO_RESULT:
				findViewById(R.id.item_ll_progress).setVisibility(View.GONE);
				findViewById(R.id.kj_circle_user_list_ll_noresult).setVisibility(
						View.VISIBLE);
				break;
			case UPDATE_UI:
				// 如果显示搜索框
				if (isSearch == 1)
					searchLl.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				break;
			case SHOW_LIST:
				findLinearLayoutById(R.id.kj_circle_user_list_ll_loading)
						.setVisibility(View.GONE);
				findViewById(R.id.kj_circle_user_list_ll_listview)
						.setVisibility(View.VISIBLE);
				break;
			case NO_ITEM:
				findViewById(R.id.item_ll_progress).setVisibility(View.GONE);
				findViewById(R.id.item_ll_noitem).setVisibility(View.VISIBLE);
				break;
			// Runs on the main thread, so the adapter's list is appended here rather than inside
			// the network callback.
			case LOADED_MORE:
				mAdapter.addItems(moreItems);
				items = mAdapter.getItems();
				isLoading = false;
				break;
			// Hides the list and the no-item view and shows the progress views until a later
			// message replaces them.
			case LOADING:
				findViewById(R.id.kj_circle_user_list_ll_listview).setVisibility(
						View.GONE);
				findViewById(R.id.item_ll_noitem).setVisibility(View.GONE);
				findViewById(R.id.item_ll_progress).setVisibility(View.VISIBLE);
				findViewById(R.id.kj_circle_user_list_ll_loading).setVisibility(
						View.VISIBLE);
				break;
			case LOADING_MORE:
				// Ignored while a request is pending or after paging has ended; otherwise pid is
				// the uid of the last loaded user and page_id is the stored page, so after a reply
				// with page_id 1 this sends page_id 2.
				if (!isLoading && page != -1) {
					isLoading = true;
					// circle_id uid keyword size pid page_id
					FInterfaceManager.getInstance().RegistrationInterfaceTasks(
							FInterfaceEnumerate.FRIEND_GET_MEMBERS, moreTask,
							new FParameter("circle_id", Long.toString(circle
									.getId())), new FParameter("uid", uid),
							new FParameter("keyword", keyWord),
							new FParameter("size", Integer.toString(20)),
							new FParameter("pid", Long.toString(items.get(
									items.size() - 1).getUid())),
							new FParameter("page_id", Integer.toString(page)));
				}
				break;
			default:
				break;
			}
		}
	}

}
