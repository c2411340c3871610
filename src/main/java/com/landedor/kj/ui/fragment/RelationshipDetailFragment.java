/*
 * Shows the members of one of a user's relationship circles in a paged list, with a circle picker
 * list and a row of circle buttons. onCreateView reads the starting circle, circle index and uid
 * from the arguments and calls loadData. When no circle is given, loadData first asks the server
 * for the circle list; otherwise it asks for members of the chosen circle in pages of 20. The two
 * callback objects parse the replies and post message codes to UIHandler, which switches between
 * the loading, empty and list views and appends each page to the adapter. The fields page,
 * isloading, isLoadingmore, items and circleitems are shared by the scroll listener, the callbacks
 * and the handler, and their values decide whether another page is requested.
 */
package com.landedor.kj.ui.fragment;

import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landedor.kj.model.CircleItem;
import com.landedor.kj.model.CircleItemUser;
import com.landedor.kj.ui.adapter.RelationshipCircleListViewAdapter;
import com.landedor.kj.ui.adapter.RelationshipDetailAdapter;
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

public class RelationshipDetailFragment extends KJBaseFragment {

	/**
	 * Message codes for UIHandler, numbered 1 to 7; each names the view state or load step the
	 * handler switches to.
	 */
	public final static int SHOW_LIST = 1;
	public final static int NO_ITEM = SHOW_LIST + 1;
	public final static int LOADING = SHOW_LIST + 2;
	public final static int LOADING_MORE = SHOW_LIST + 3;
	public final static int LOADED_MORE = SHOW_LIST + 4;
	public final static int NO_RESULT = SHOW_LIST + 5;
	public final static int LOAD_CIRCLE = SHOW_LIST + 6;

	private View mainView;

	protected LinearLayout progressLl;
	protected LinearLayout searchLl;
	protected LinearLayout noneLl;
	protected LinearLayout titlenav;

	protected ListView circleTypeListView;
	protected ListView listView;
	/**
	 * Next member page to request: 1 for a fresh load, raised by one after each full page of 20,
	 * and set to -1 once a short page shows there is nothing more.
	 */
	protected int page = 1;
	protected boolean areItemShowing;
	protected String action;

	protected TextView titleTv;
	protected EditText searchet;
	protected Button searchbt;
	private Button btnvisitnum;
	private Button btnliuyannum;
	private Button btnpinlunnum;
	private Button btnflowernum;
	private Button btnshoucangnum;
	private Button btnattentnum;
	private Button btnfansnum;
	private Button btncirclesnum;

	private String searchType;

	/**
	 * Members currently in the adapter; re-read from the adapter after each appended page and used
	 * for item clicks and for the pid of the next page request.
	 */
	private ArrayList<CircleItemUser> items;
	/**
	 * The page most recently parsed by newTask, waiting for UIHandler to append it.
	 */
	private ArrayList<CircleItemUser> moreItems;
	private RelationshipDetailAdapter mAdapter;
	private String uid;
	/**
	 * Circles from the circle request, in server order minus the one removed by name; positions
	 * here are the indices used by load_fans, the picker list and the button tags.
	 */
	private ArrayList<CircleItem> circleitems;
	private RelationshipCircleListViewAdapter circleListViewAdapter;
	private int load_fans = 0;// 当前加载第几个圈子
	private CircleItem circle;
	private View bottom;// 列表底部刷新动画
	private boolean isLoadingmore = true;// 底部是否显示加载更多
	/**
	 * Cleared by loadData before each request and set again only by a callback, so the scroll
	 * listener cannot start a second request while one is pending.
	 */
	private boolean isloading = true;// 是否可以加载更多
	/**
	 * Set from the reply's is_search value; only the value 1 shows searchLl.
	 */
	private int isSearch;// 是否显示搜索框
	private String keyWord = ""; // 关键字

	// 列表停滞不动松开手逻辑需要的数据
	private int getLastVisiblePosition = 0;
	private int lastVisiblePositionY = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflate(R.layout.kj_relationship_user_list);
		Bundle bundle = getArguments();
		// The circle may be absent, in which case the circle list is loaded first and LOAD_FANS
		// picks one of its entries.
		circle = (CircleItem) bundle.getSerializable("circle");
		load_fans = bundle.getInt("LOAD_FANS");
		uid = bundle.getString("uid");
		// Created on the thread running onCreateView, so the messages the callbacks post are
		// handled there and the view changes happen in handleMessage.
		uiHandler = new UIHandler();
		// 数字列表
		circleTypeListView = (ListView) mainView
				.findViewById(R.id.kj_news_center_list_num_listview);
		listView = (ListView) mainView
				.findViewById(R.id.kj_circle_user_list_ll_listview);
		// The footer holds both the load-more row and the end-of-list marker; setLoadingStatus and
		// the scroll listener switch between them.
		bottom = inflate(R.layout.kj_common_list_item_bottom);
		// 平铺资源
		BitmapDrawable bg = (BitmapDrawable) getDrawable(R.drawable.list_user_sanjiao);

		// Tiling repeats the small marker drawable across the footer instead of stretching it.
		bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bottom.findViewById(R.id.kj_common_list_item_bottom_iv_bottom)
				.setBackgroundDrawable(bg);
		listView.addFooterView(bottom);
		listView.setFooterDividersEnabled(false);
		titleTv = (TextView) mainView
				.findViewById(R.id.kj_circle_user_list_tv_title);

		// top bar
		mainView.findViewById(R.id.kj_newscenter_list_ib_menu)
				.setOnClickListener(this);

		titlenav = (LinearLayout) mainView
				.findViewById(R.id.kj_relationship_title_nav);
		titlenav.setOnClickListener(this);

		searchLl = findLinearLayoutById(R.id.kj_circle_user_list_ll_search,
				mainView);
		searchet = (EditText) searchLl.findViewById(R.id.kj_search_item_et);
		searchbt = (Button) searchLl.findViewById(R.id.kj_search_item_bt);
		searchbt.setOnClickListener(this);
		btnvisitnum = findButtonById(R.id.kj_relationship_bt_visit, mainView);
		btnvisitnum.setOnClickListener(this);
		btnliuyannum = findButtonById(R.id.kj_relationship_bt_liuyan, mainView);
		btnliuyannum.setOnClickListener(this);
		btnpinlunnum = findButtonById(R.id.kj_relationship_bt_pinlun, mainView);
		btnpinlunnum.setOnClickListener(this);
		btnflowernum = findButtonById(R.id.kj_relationship_bt_flower, mainView);
		btnflowernum.setOnClickListener(this);
		btnshoucangnum = findButtonById(R.id.kj_relationship_bt_shoucang,
				mainView);
		btnshoucangnum.setOnClickListener(this);
		btnattentnum = findButtonById(R.id.kj_relationship_bt_attent, mainView);
		btnattentnum.setOnClickListener(this);
		btnfansnum = findButtonById(R.id.kj_relationship_bt_fans, mainView);
		btnfansnum.setOnClickListener(this);
		btncirclesnum = findButtonById(R.id.kj_relationship_bt_circlefans, mainView);
		btncirclesnum.setOnClickListener(this);

		findImageButtonById(R.id.kj_circle_user_list_ib_return, mainView)
				.setOnClickListener(this);
		findImageButtonById(R.id.kj_circle_user_list_ib_return, mainView)
				.setImageDrawable(getDrawable(R.drawable.home));

		findButtonById(R.id.item_bt_retry, mainView).setOnClickListener(this);

		// Starts empty; loadData replaces the items on every first-page request.
		mAdapter = new RelationshipDetailAdapter(getBaseActivity());
		mAdapter.setItems(new ArrayList<CircleItemUser>());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The size check skips clicks on the footer, which sits one position past the last
				// member.
				if (items != null && items.size() > position) {
					Intent it = new Intent();
					// Opens the own-home screen when the tapped member is the logged-in user,
					// otherwise that member's home; both get the member's uid and nickname.
					if(items.get(position).getUid() == MainService.user.getId())
					{
						it.setClass(getBaseActivity(), SelfHomeActivity.class);
					}
					else{
						it.setClass(getBaseActivity(), UserHomeActivity.class);
					}
					it.putExtra("uid", items.get(position).getUid());
					it.putExtra("nickname", items.get(position).getNickname());
					startActivity(it);
					animationForNew();
				}
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {

			// Returning false hides the title menu on any touch but leaves the event for the list
			// to scroll.
			public boolean onTouch(View v, MotionEvent event) {
				titlenav.setVisibility(View.GONE);
				return false;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only acts when scrolling stops with the footer, the list's last position, in
				// view.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						View v = view.getChildAt(view.getChildCount() - 1);
						int[] location = new int[2];
						v.getLocationOnScreen(location);// 获取在整个屏幕内的绝对坐标
						int y = location[1];
						// Both tracking fields are set back to 0 at the end of each idle event, so
						// this compares against 0: the footer must not be at position 0 and must
						// not sit at screen y 0.
						if (view.getLastVisiblePosition() != getLastVisiblePosition
								&& lastVisiblePositionY != y) {
							// With more pages expected and no request pending, asks the handler
							// for the next page; once the end is reached it shows the end marker
							// instead.
							if (isLoadingmore) {
								if (isloading) {
									uiHandler.sendEmptyMessage(LOADING_MORE);
								}
							} else {
								bottom
										.findViewById(
												R.id.kj_common_list_item_bottom_ll_loadmore)
										.setVisibility(View.GONE);
								bottom
										.findViewById(
												R.id.kj_common_list_item_bottom_ll_sanjiao)
										.setVisibility(View.VISIBLE);
								BitmapDrawable bg = (BitmapDrawable) getDrawable(R.drawable.list_user_sanjiao);

								bg.setTileModeXY(Shader.TileMode.REPEAT,
										Shader.TileMode.REPEAT);
								bottom
										.findViewById(
												R.id.kj_common_list_item_bottom_iv_bottom)
										.setBackgroundDrawable(bg);
							}
						}
					}
					getLastVisiblePosition = 0;
					lastVisiblePositionY = 0;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		circleTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a circle with members clears the keyword, hides the search bar and
				// reloads from page 1; an empty circle only shows a toast, though load_fans
				// already holds the new position.
				if (circleitems != null && circleitems.size() > position) {

					load_fans = position;
					if (circleitems.get(load_fans).getCount() > 0) {
						searchet.setText("");
						keyWord = "";
						circle = circleitems.get(load_fans);
						page = 1;
						titlenav.setVisibility(View.GONE);
						uiHandler.sendEmptyMessage(LOADING);
						searchLl.setVisibility(View.GONE);
					} else {
						toast("啥也木有啊");
					}
				}
			}
		});
		// With no circle in the arguments this loads the circle list; the member list then follows
		// from LOAD_CIRCLE.
		loadData();
		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		titlenav.setVisibility(View.GONE);
	}

	/**
	 * Sends one request and returns; results arrive through newTask or circleTask. Clearing
	 * isloading here makes the scroll listener wait for the reply.
	 */
	private void loadData() {
		if (circle != null) {
			titleTv.setText(circle.getName());
			setLoadingStatus();
			isloading = false;
			// A first page clears the adapter and sends no cursor; later pages add pid, the uid of
			// the last member shown, and page_id, so items must be non-empty when page is above 1.
			if (page == 1) {
				mAdapter.setItems(new ArrayList<CircleItemUser>());
				listView.setAdapter(mAdapter);
				FInterfaceManager.getInstance().RegistrationInterfaceTasks(
						FInterfaceEnumerate.FRIEND_GET_MEMBERS,
						newTask,
						new FParameter("circle_id", Long.toString(circle.getId())),
						new FParameter("uid", uid),
						new FParameter("keyword", keyWord),
						new FParameter("size", Integer
								.toString(20)));

			} else {
				FInterfaceManager
						.getInstance()
						.RegistrationInterfaceTasks(
								FInterfaceEnumerate.FRIEND_GET_MEMBERS,
								newTask,
								new FParameter("circle_id", Long.toString(circle
										.getId())),
								new FParameter("uid", uid),
								new FParameter("keyword", keyWord),
								new FParameter("size",Integer.toString(20)),
								new FParameter("pid",Long.toString(items.get(items.size()- 1).getUid())),
								new FParameter("page_id",Integer.toString(page)));
			}
		} else {
			// Without a circle, asks for the circle list of uid, falling back to the logged-in
			// user's id when no uid was passed.
			FInterfaceManager.getInstance().RegistrationInterfaceTasks(
					FInterfaceEnumerate.FRIEND_GET_GROUNP,
					circleTask,
					new FParameter("uid",uid!=null?uid:(MainService.user.getId()+"")));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kj_circle_user_list_ib_return:
			getBaseActivity().finish();
			animationForOld();
			break;
		// The eight circle buttons share one path; the circle each opens comes from its tag.
		case R.id.kj_relationship_bt_visit:
			onClickEventData(v);
			break;
		case R.id.kj_relationship_bt_liuyan:
			onClickEventData(v);
			break;
		case R.id.kj_relationship_bt_pinlun:
			onClickEventData(v);
			break;
		case R.id.kj_relationship_bt_flower:
			onClickEventData(v);
			break;
		case R.id.kj_relationship_bt_shoucang:
			onClickEventData(v);
			break;
		case R.id.kj_relationship_bt_attent:
			onClickEventData(v);
			break;
		case R.id.kj_relationship_bt_fans:
			onClickEventData(v);
			break;
		case R.id.kj_relationship_bt_circlefans:
			onClickEventData(v);
			break;
		case R.id.kj_newscenter_list_ib_menu:
			onClickEvent(v, false);
			break;
		// Retry and search both restart from page 1; search also takes the typed text as the
		// keyword sent with every page of this circle.
		case R.id.item_bt_retry:
			page = 1;
			uiHandler.sendEmptyMessage(LOADING);
			break;
		case R.id.kj_search_item_bt:
			page = 1;
			keyWord = searchet.getText().toString();
			uiHandler.sendEmptyMessage(LOADING);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the load-more row while more pages are expected and the end marker otherwise.
	 */
	private void setLoadingStatus() {
		if (isLoadingmore) {
			bottom.findViewById(R.id.kj_common_list_item_bottom_ll_loadmore)
					.setVisibility(View.VISIBLE);
			bottom.findViewById(R.id.kj_common_list_item_bottom_ll_sanjiao)
					.setVisibility(View.GONE);
		} else {
			bottom.findViewById(R.id.kj_common_list_item_bottom_ll_loadmore)
					.setVisibility(View.GONE);
			bottom.findViewById(R.id.kj_common_list_item_bottom_ll_sanjiao)
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Toggles the title menu between shown and hidden.
	 */
	protected void onClickEvent(View v, boolean isOnlyClose) {
		if (titlenav.getVisibility() == View.GONE) {
			titlenav.setVisibility(View.VISIBLE);
		} else {
			titlenav.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the circle index that setMenuSize stored as the button's tag and, when that circle has
	 * members, clears the keyword and reloads it from page 1; otherwise only a toast is shown.
	 */
	protected void onClickEventData(View v) {
		load_fans = Integer.parseInt(v.getTag().toString());
		if (circleitems.get(load_fans).getCount() > 0) {
			searchet.setText("");
			keyWord = "";
			circle = circleitems.get(load_fans);
			page = 1;
			titlenav.setVisibility(View.GONE);
			uiHandler.sendEmptyMessage(LOADING);
		} else {
			toast("啥也木有啊");
		}
	}

	/**
	 * Runs every view change of the load cycle; the callbacks only set fields and post one of the
	 * codes above.
	 */
	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_LIST:
				if (isSearch == 1) {
					searchLl.setVisibility(View.VISIBLE);
				}
				findLinearLayoutById(R.id.kj_circle_user_list_ll_loading,
						mainView).setVisibility(View.GONE);
				mainView.findViewById(R.id.kj_circle_user_list_ll_listview)
						.setVisibility(View.VISIBLE);
				setLoadingStatus();
				break;
			case NO_ITEM:
				mainView.findViewById(R.id.item_ll_progress).setVisibility(
						View.GONE);
				mainView.findViewById(R.id.item_ll_noitem).setVisibility(
						View.VISIBLE);
				setLoadingStatus();
				break;
			// Full reload: hides the list, shows the progress view, refreshes the button labels
			// from circleitems, then calls loadData for the current page, which every sender of
			// LOADING has set to 1.
			case LOADING:
				mainView.findViewById(R.id.kj_circle_user_list_ll_listview)
						.setVisibility(View.GONE);
				mainView.findViewById(R.id.item_ll_noitem).setVisibility(
						View.GONE);
				mainView.findViewById(R.id.item_ll_progress).setVisibility(
						View.VISIBLE);
				mainView.findViewById(R.id.kj_circle_user_list_ll_loading)
						.setVisibility(View.VISIBLE);
				setMenuSize();
				setLoadingStatus();
				loadData();
				break;
			// Footer load: keeps the list visible and requests the next page only while more pages
			// are expected.
			case LOADING_MORE:
				if (isSearch == 1) {
					searchLl.setVisibility(View.VISIBLE);
				}
				if (isLoadingmore) {
					bottom.findViewById(
							R.id.kj_common_list_item_bottom_ll_loadmore)
							.setVisibility(View.VISIBLE);
					bottom.findViewById(
							R.id.kj_common_list_item_bottom_ll_sanjiao)
							.setVisibility(View.GONE);
					loadData();
				} else {
					bottom.findViewById(
							R.id.kj_common_list_item_bottom_ll_loadmore)
							.setVisibility(View.GONE);
					bottom.findViewById(
							R.id.kj_common_list_item_bottom_ll_sanjiao)
							.setVisibility(View.VISIBLE);
				}
				break;
			// Appends the parsed page and re-reads items from the adapter so the next pid comes
			// from the new last member.
			case LOADED_MORE:
				if (isSearch == 1) {
					searchLl.setVisibility(View.VISIBLE);
				}
				findLinearLayoutById(R.id.kj_circle_user_list_ll_loading,
						mainView).setVisibility(View.GONE);
				mainView.findViewById(R.id.kj_circle_user_list_ll_listview)
						.setVisibility(View.VISIBLE);
				mAdapter.addItems(moreItems);
				items = mAdapter.getItems();
				setLoadingStatus();
				break;
			case NO_RESULT:
				mainView.findViewById(R.id.item_ll_progress).setVisibility(
						View.GONE);
				mainView.findViewById(R.id.kj_circle_user_list_ll_noresult)
						.setVisibility(View.VISIBLE);
				break;
			// Builds the circle picker from the loaded circles, then calls loadData again, which
			// now has a circle and asks for its members.
			case LOAD_CIRCLE:
				circleListViewAdapter = new RelationshipCircleListViewAdapter(
						getBaseActivity(), circleitems);

				circleTypeListView.setAdapter(circleListViewAdapter);
				loadData();
				break;
			}
		}
	}

	private UIHandler uiHandler;

	/**
	 * Handles member replies for both the first and later pages.
	 */
	private FInterfaceCallBack newTask = new FInterfaceCallBack() {

		@Override
		public void RequestTimedOut(long arg0) throws Exception {
			debug("request more fans time out");
			// On timeout or error, footer loading stops but isloading is set again; only a failed
			// first page replaces the list with the no-item view.
			isLoadingmore = false;
			isloading = true;
			if (page == 1) {
				uiHandler.sendEmptyMessage(NO_ITEM);
			}

		}

		@Override
		public void RequestSuccessful(FDataPacket arg0) throws Exception {
			debug("request more fans success");
			debug(arg0.getJsonData());

			// The reply carries is_search, search_type and a user array parsed into CircleItemUser
			// objects.
			JSONObject jsonObj = new JSONObject(arg0.getJsonData());
			isSearch = jsonObj.getInt("is_search");
			searchType = jsonObj.getString("search_type");
			moreItems = (ArrayList<CircleItemUser>) JSON.parseArray(jsonObj
					.getString("user"), CircleItemUser.class);
			// A page shorter than 20 ends paging: page 1 returning 20 members moves page to 2 and
			// keeps both flags on, while a later reply of 7 sets page to -1 and turns both flags
			// off.
			if (moreItems.size() == 0
					|| moreItems.size() < 20) {
				page = -1;
				isLoadingmore = false;
				isloading = false;
			} else {
				page = page + 1;
				isLoadingmore = true;
				isloading = true;
			}
			// An empty reply has already set page to -1, so it also goes to LOADED_MORE, which
			// appends nothing and shows the list again.
			if (moreItems != null && moreItems.size() > 0) {
				uiHandler.sendEmptyMessage(LOADED_MORE);

			} else if (page == 2 || page == -1) {
				uiHandler.sendEmptyMessage(LOADED_MORE);
			} else if (items != null && items.size() > 0) {
				uiHandler.sendEmptyMessage(SHOW_LIST);
			}
		}

		@Override
		public void RequestError(FInterfaceDataError arg0) throws Exception {
			debug("request more fans error");
			debug(arg0.getInterfaceDataError());
			isLoadingmore = false;
			isloading = true;
			if (page == 1) {
				uiHandler.sendEmptyMessage(NO_ITEM);
			}
		}
	};

	/**
	 * Handles the circle list reply; timeout and error both show the no-item view.
	 */
	FInterfaceCallBack circleTask = new FInterfaceCallBack() {

		@Override
		public void RequestTimedOut(long arg0) throws Exception {
			uiHandler.sendEmptyMessage(NO_ITEM);
		}

		@Override
		public void RequestSuccessful(FDataPacket arg0) throws Exception {
			JSONObject jsonObj = new JSONObject(arg0.getJsonData());
			circleitems = (ArrayList<CircleItem>) JSON
					.parseArray(jsonObj.getString("circle"), CircleItem.class);
			int index = -1;
			// Keeps the index of the last circle whose name equals the fixed label, so only that
			// one is removed and the circles after it shift down by one.
			for (int i = 0; i < circleitems.size(); i++) {
				if (circleitems.get(i).getName().equals("留言")) {
					index = i;
				}
			}
			if (index >= 0) {
				circleitems.remove(index);
			}
			// load_fans from the arguments picks the starting circle among those left: with
			// load_fans 2 and five circles where the third has 8 members, that circle is loaded,
			// while an out-of-range index or an empty circle shows the no-result view.
			if (circleitems != null && circleitems.size() > load_fans
					&& circleitems.get(load_fans).getCount() > 0) {
				circle = circleitems.get(load_fans);
				uiHandler.sendEmptyMessage(LOAD_CIRCLE);
			} else {
				uiHandler.sendEmptyMessage(NO_RESULT);
			}
		}

		@Override
		public void RequestError(FInterfaceDataError arg0) throws Exception {
			uiHandler.sendEmptyMessage(NO_ITEM);
		}
	};

	// 菜单设置
	private void setMenuSize() {
		// Labels are only written when there are at least 7 circles; the buttons map to positions
		// 0 to 6 in order, and with fewer circles their labels and tags stay as they were.
		if (circleitems != null && circleitems.size() > 0
				&& circleitems.size() >= 7) {
			// Label is name plus count, e.g. a circle "A" with 12 members shows "A[12]". The tag
			// is the circle's position in circleitems as a string.
			btnvisitnum.setText(circleitems.get(0).getName() + "["
					+ circleitems.get(0).getCount() + "]");
			btnvisitnum.setTag("" + 0);
			btnpinlunnum.setText(circleitems.get(1).getName() + "["
					+ circleitems.get(1).getCount() + "]");
			btnpinlunnum.setTag("" + 1);
			btnflowernum.setText(circleitems.get(2).getName() + "["
					+ circleitems.get(2).getCount() + "]");
			btnflowernum.setTag("" + 2);
			btnshoucangnum.setText(circleitems.get(3).getName() + "["
					+ circleitems.get(3).getCount() + "]");
			btnshoucangnum.setTag("" + 3);
			btnattentnum.setText(circleitems.get(4).getName() + "["
					+ circleitems.get(4).getCount() + "]");
			btnattentnum.setTag("" + 4);
			btnfansnum.setText(circleitems.get(5).getName() + "["
					+ circleitems.get(5).getCount() + "]");
			btnfansnum.setTag("" + 5);
			btncirclesnum.setText(circleitems.get(6).getName() + "["
					+ circleitems.get(6).getCount() + "]");
			btncirclesnum.setTag("" + 6);
		}
	}
}
