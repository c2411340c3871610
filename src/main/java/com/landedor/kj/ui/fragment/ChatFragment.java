/*
 * Shows a paged list of chat sessions for one category, held in mood_type, and fetches each page
 * from ROOM_SESSION_LIST through FInterfaceManager with the shared callback call. onCreateView
 * builds the views, reads the fragment arguments to pick a category and title, and starts the
 * first loadDate. loadDate queues a request only while isadd is true. The callback parses the
 * reply into items, hands them to the adapter and posts a code to UIHandler, which hides the
 * progress views, ends refresh or dialog state and sets isadd back. Category checkboxes,
 * pull-to-refresh, retry and results from the detail and launch screens all reset page_id and load
 * again, and isStale drops replies for a category the user has left.
 */
package com.landedor.kj.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landedor.kj.model.ChatListItem;
import com.landedor.kj.model.StrangerSingleItem;
import com.landedor.kj.ui.adapter.ChatListAdapter;
import com.landedor.kj.ui.chat.ChatLaunchActivity;
import com.landedor.kj.ui.itemfinal.ChatFinalActivity;
import com.landedor.kj.ui.view.KJHeadListView;
import com.landedor.logic.MainService;
import com.landedor.zipai.ui.R;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.foundation.prioritylevel.FPriorityLevelEnum;
import gexing.ui.framework.gexinglog.GeXingLog;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ChatFragment extends KJBaseFragment {

	protected KJHeadListView listView;

	protected ChatListAdapter adapter;

	protected int page = 1;
	/**
	 * Sent as the "size" parameter, so each request asks for at most 10 rows.
	 */
	private int pagesize = 10;
	/**
	 * Holds the "page_id" from the last reply, and every request sends page_id + 1. For example, a
	 * reply carrying 3 makes the next request ask for 4. Setting it to 0 makes the next request
	 * ask for page 1.
	 */
	private long page_id = 0;

	protected LinearLayout progressLl;
	protected LinearLayout checkLl;

	private Button launchbt;
	private TextView loadtv;

	/**
	 * Rows of the current category in server order. Null means the next successful reply replaces
	 * the list instead of appending to it. The click and scroll listeners read it to map rows and
	 * to find the last chat id.
	 */
	private List<ChatListItem> items;
	private boolean isadd = true;

	protected LinearLayout noneLl;

	private TextView titletv;

	/**
	 * Category sent as the "type" parameter. It is also passed to the adapter and to the detail
	 * screen, and it is compared with requestType to spot stale replies.
	 */
	private String mood_type = "mood_winnow";
	// The category of the request in flight.
	private String requestType;
	private UIHandler uiHandler;
	/**
	 * One Message field is reused for codes 0 and 1. Each send obtains a fresh message from
	 * uiHandler first.
	 */
	private Message msg;
	/**
	 * Turns false only after a page has been appended to existing rows. Until then, a code 2 shows
	 * the empty-state layout.
	 */
	private boolean isfirst = true;

	private Button retrybt;
	private CheckBox winnowBt;
	private CheckBox newstBt;
	private CheckBox participateBt;

	private StrangerSingleItem useritem;
	/**
	 * When true, the return button finishes the host activity instead of calling toggle().
	 */
	private boolean isStranger = false;

	/**
	 * Set by pull-to-refresh. It makes the next reply replace items, and it tells the handler to
	 * call onRefreshComplete.
	 */
	private boolean upRefresh = false;
	/**
	 * Set after the launch screen returns. The handler then cancels alertDialog, and when new rows
	 * arrive it scrolls to row 0.
	 */
	private boolean toTop = false;

	/**
	 * Sent as the "uid" parameter. It comes from the logged-in user, or from the stranger's uid
	 * when a useritem argument is present.
	 */
	private String userId;
	private AlertDialog alertDialog;
	
	private View mainView;
	
	public ChatFragment() {		
		mood_type = "mood_winnow";
	}
	
	
	public ChatFragment(Context context) {
		super(context);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list view is not in the layout. It is built in code and added to the
		// kj_chat_list_ll_listview container.
		mainView = inflate(R.layout.kj_chat_list);
		noneLl = (LinearLayout) mainView
				.findViewById(R.id.kj_chat_list_ll_noitem);
		progressLl = findLinearLayoutById(R.id.kj_chat_list_ll_progress,
				mainView);
		winnowBt = findCheckBoxById(R.id.kj_chat_list_cb0, mainView);
		newstBt = findCheckBoxById(R.id.kj_chat_list_cb1, mainView);
		participateBt = findCheckBoxById(R.id.kj_chat_list_cb2, mainView);
		launchbt = findButtonById(R.id.kj_chat_list_bt_launch, mainView);
		loadtv = findTextViewById(R.id.kj_chat_list_tv_loading, mainView);
		titletv = findTextViewById(R.id.kj_chating_tv_title, mainView);
		checkLl = findLinearLayoutById(R.id.kj_chat_list_ll_checkbox, mainView);
		retrybt = findButtonById(R.id.kj_chating_bt_retry, mainView);

		listView = new KJHeadListView(getBaseActivity());
		listView.setFastScrollEnabled(true);
		listView.setSelector(new ColorDrawable(0));

		listView.setDivider(getDrawable(R.drawable.repeat_item_listview_bg));// 设置列表项的分隔线
		listView.setDividerHeight(30);// 设置分隔线的高
		listView.setFadingEdgeLength(0);
		listView.setBackgroundColor(getResources().getColor(
				R.color.transparent));

		listView.setScrollingCacheEnabled(false);
		listView.setVerticalScrollBarEnabled(false);

		LinearLayout.LayoutParams lparms = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		findLinearLayoutById(R.id.kj_chat_list_ll_listview, mainView).addView(
				listView, lparms);

		findImageButtonById(R.id.kj_chat_list_ib_return, mainView)
				.setOnClickListener(this);
		
		// With no logged-in user and no stranger argument, userId stays null and is sent as the
		// text "null".
		if(MainService.user!=null){
			userId = MainService.user.getId() + "";
		}
		
		Bundle bundle = getArguments();
		// The argument is only checked for presence. The item itself is read from the host
		// activity's intent under the same key.
		if (bundle != null && bundle.getSerializable("useritem") != null) {
			isStranger = true;
			// 从陌生人过来的，要隐藏掉图标，显示用户的信息;
			findButtonById(R.id.kj_chat_list_bt_newchat, mainView).setVisibility(View.GONE);
			// 点击返回，不跳转到侧滑菜单;
			findImageButtonById(R.id.kj_chat_list_ib_return, mainView).setImageDrawable(getDrawable(R.drawable.new_back_to_home));
			useritem = (StrangerSingleItem) getActivity().getIntent()
					.getSerializableExtra("useritem");
			userId = useritem.getUser().getUid();
			// Names longer than six characters are cut to their first six. For example, an
			// 8-character name becomes its first 6 characters followed by "..".
			if (useritem.getUser().getNickname().length() > 6) {
				titletv.setText(useritem.getUser().getNickname()
						.substring(0, 6) + "..的聊天");
			} else {
				titletv.setText(useritem.getUser().getNickname() + "的聊天");
			}
			checkLl.setVisibility(View.GONE);
		} else {
			titletv.setText("我的聊天");
			checkLl.setVisibility(View.VISIBLE);

		}

		winnowBt.setOnClickListener(this);
		newstBt.setOnClickListener(this);
		participateBt.setOnClickListener(this);
		launchbt.setOnClickListener(this);
		retrybt.setOnClickListener(this);
		adapter = new ChatListAdapter(getBaseActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent singlItent = new Intent(getBaseActivity(),
						ChatFinalActivity.class);					
				// Row positions are offset by one from the items list (position 0 is not an item),
				// matching the size check in the scroll listener. While a reload is on its way items
				// is null, and a tap on the old rows does nothing.
				if (items == null) {
					return;
				}
				singlItent.putExtra("chatId", items.get(position - 1).getChat_Id());
				singlItent.putExtra("is_untrack", items.get(position - 1).isIs_untrack());
				singlItent.putExtra("user_name", items.get(position - 1).getUser_name());
				singlItent.putExtra("cur_count", items.get(position - 1).getCur_count());
				singlItent.putExtra("mood_type", mood_type);
				startActivityForResult(singlItent, 10);
				animationForNew();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// The list shows a header at position 0, so the last row sits at position
				// items.size(). For example, with 10 items the last row is at position 10.
				// Stopping there with the list idle requests the next page, using pid = the chat
				// id of items[9].
				if (items == null) {
					return;
				} else if (view.getLastVisiblePosition() == items.size()
						&& scrollState == SCROLL_STATE_IDLE) {
					loadtv.setVisibility(View.VISIBLE);
					loadDate(items.get(items.size() - 1).getChat_Id(),
							mood_type);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Keeps KJHeadListView's firstItemIndex in step with scrolling.
				listView.firstItemIndex = firstVisibleItem;
			}
		});
		listView.setonRefreshListener(new KJHeadListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh always asks for page 1 of the current category without a pid.
				page_id = 0;
				upRefresh = true;
				loadDate(0l, mood_type);
			}
		});
		// A fromNews argument shows the home icon, marks the screen as not the side-menu root and
		// hides the category checkboxes.
		if (bundle != null && bundle.getInt("fromNews") > 0) {
			findImageButtonById(R.id.kj_chat_list_ib_return, mainView).setImageDrawable(
					getDrawable(R.drawable.home));
			isStranger = true;
			checkLl.setVisibility(View.GONE);
		}
		// The flags are tested in the order mychat, winnow, fromNews, and the first positive one
		// wins. Without any of them, the default category from the field initializer is loaded.
		if (bundle != null && bundle.getInt("mychat") > 0) {
			newstBt.setChecked(false);
			participateBt.setChecked(true);
			newstBt.setTextColor(getResources().getColor(
					R.color.kj_chat_item_left_time_bg));
			participateBt.setTextColor(getResources().getColor(
					R.color.kj_lauch_chat_edit_bg));
			items = null;
			mood_type = "mood_join";
			progressLl.setVisibility(View.VISIBLE);
			page_id = 0;
			loadDate(0l, mood_type);
			titletv.setText("我参与的");
		} else if (bundle != null && bundle.getInt("winnow") > 0) {
			winnowBt.setChecked(true);
			newstBt.setChecked(false);
			participateBt.setChecked(false);
			winnowBt.setTextColor(getColor(R.color.kj_chat_list_checked_bg));
			newstBt.setTextColor(getColor(R.color.kj_chat_list_unchecked_bg));
			participateBt.setTextColor(getColor(R.color.kj_chat_list_unchecked_bg));
			items = null;
			mood_type = "mood_winnow";
			progressLl.setVisibility(View.VISIBLE);
			page_id = 0;
			loadDate(0l, mood_type);
			titletv.setText("推荐");
		} else if (bundle != null && bundle.getInt("fromNews") > 0) {
			mood_type = "mood_all";
			loadDate(0l, mood_type);
			titletv.setText("我关注的");
		} else {
			loadDate(0l, mood_type);
		}

		// The handler is created after the first loadDate call has been queued.
		uiHandler = new UIHandler();
		
		return mainView;
	}

	/**
	 * The adapter gets the list here, but the redraw happens only when the handler processes code
	 * 0.
	 */
	private void updateListView(List<ChatListItem> items) {
		adapter.setItems(items);
		msg = uiHandler.obtainMessage();
		msg.what = 0;
		uiHandler.sendMessage(msg);
	}

	@SuppressWarnings("deprecation")
	private void loadDate(Long chatId, String type) {
		adapter.setMoodType(mood_type);
		GeXingLog.logStr(ChatFragment.class, type + "");
		// isadd lets only one request be in flight. It is set back to true by handler messages 0
		// and 1, by the timeout and error callbacks and by a reply that fails to parse or is
		// dropped, so a second scroll or click meanwhile does nothing.
		if (isadd) {
			isadd = false;
			// Recorded so that isStale can compare the reply's category with the current
			// mood_type.
			requestType = type;
			if (chatId== 0) {
				 FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.ROOM_SESSION_LIST, call,
				 FPriorityLevelEnum.Highest,new FParameter("uid", userId + "") , new FParameter("type",type)  ,
				 new FParameter("has_mood", "1"), 
				 new FParameter("size", pagesize + "") ,
				 new FParameter("page_id", (page_id + 1)+"")
				 );
			} else {
				 FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.ROOM_SESSION_LIST, call,
				 FPriorityLevelEnum.Highest,new FParameter("uid", userId + "") ,new FParameter("type", type)  , 
				 new FParameter("has_mood", "1") , 
				 new FParameter("pid", chatId + "") ,
				 new FParameter("size", pagesize + "") ,
				 new FParameter("page_id", (page_id + 1)+"")
				 );
			}
				
		}
	}

	/**
	 * A reply for a category that the user has left since is dropped, and the current category is
	 * asked for.
	 */
	private boolean isStale() {
		if (mood_type.equals(requestType)) {
			return false;
		}
		// isadd must be reset before loadDate, or its guard would drop the new request.
		isadd = true;
		loadDate(0l, mood_type);
		return true;
	}

	/* 定义一个Handler，用于处理下载线程与UI间通讯 */
	@SuppressLint("HandlerLeak")
	class UIHandler extends Handler {

		public UIHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 0 means new data is in the adapter, 1 means the server returned no more items, and 2
			// means a timeout, a request error or a reply that can't be read.
			switch (msg.what) {
			case 0:
				isadd = true;
				// Only a pull-to-refresh sets upRefresh, so the header's refresh state is closed
				// just for that case.
				if (upRefresh && listView != null) {
					upRefresh = false;
					listView.onRefreshComplete();
				}
				progressLl.setVisibility(View.GONE);
				loadtv.setVisibility(View.GONE);			
				adapter.notifyDataSetChanged();
				// toTop is set only when the launch screen returns, and alertDialog is created
				// there. This branch relies on that order.
				if (toTop) {
					toTop = false;
					alertDialog.cancel();
					listView.setSelection(0);
				}
				break;
			case 1:
				isadd = true;
				progressLl.setVisibility(View.GONE);
				loadtv.setVisibility(View.GONE);
				toast("没有更多数据....");
				if (toTop) {
					toTop = false;
					alertDialog.cancel();
				}
				break;
			case 2:
				// Once a page has been appended, a later failure leaves the shown rows in place
				// instead of the empty-state layout.
				if (isfirst) {
					noneLl.setVisibility(View.VISIBLE);
				}
				if (upRefresh && listView != null) {
					upRefresh = false;
					listView.onRefreshComplete();
				}
				progressLl.setVisibility(View.GONE);
				if (toTop) {
					toTop = false;
					alertDialog.cancel();
				}
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kj_chat_list_ib_return:
			findButtonById(R.id.kj_chat_list_bt_newchat, mainView).setVisibility(View.GONE);
			
			// Screens opened for a stranger, or with a fromNews argument, close their activity.
			// Other screens call toggle() on the base activity.
			if(isStranger){
				getBaseActivity().finish();
				animationForOld();
			}
			else
				getBaseActivity().toggle();
			break;
		case R.id.kj_chat_list_bt_launch:
			Intent setting = new Intent(getActivity(), ChatLaunchActivity.class);
			startActivityForResult(setting, 11);
			animationForNew();
			break;
		// Retry hides the empty-state layout and reloads page 1 of the current category.
		case R.id.kj_chating_bt_retry:
			noneLl.setVisibility(View.GONE);
			progressLl.setVisibility(View.VISIBLE);
			page_id = 0;
			loadDate(0l, mood_type);
			break;

		// The three checkboxes act as exclusive tabs. Each one sets the checked states and
		// colours, clears items, resets page_id and installs a fresh adapter, so the old rows
		// disappear before the first page of the new category arrives.
		case R.id.kj_chat_list_cb0:
			winnowBt.setChecked(true);
			newstBt.setChecked(false);
			participateBt.setChecked(false);
			winnowBt.setTextColor(getColor(R.color.kj_chat_list_checked_bg));
			newstBt.setTextColor(getColor(R.color.kj_chat_list_unchecked_bg));
			participateBt.setTextColor(getColor(R.color.kj_chat_list_unchecked_bg));
			items = null;
			mood_type = "mood_winnow";
			progressLl.setVisibility(View.VISIBLE);
			page_id = 0;
			adapter = new ChatListAdapter(getBaseActivity());
			listView.setAdapter(adapter);
			loadDate(0l, mood_type);
			break;
		case R.id.kj_chat_list_cb1:
			winnowBt.setChecked(false);
			newstBt.setChecked(true);
			participateBt.setChecked(false);
			winnowBt.setTextColor(getColor(R.color.kj_chat_list_unchecked_bg));
			newstBt.setTextColor(getColor(R.color.kj_chat_list_checked_bg));
			participateBt.setTextColor(getColor(R.color.kj_chat_list_unchecked_bg));
			items = null;
			mood_type = "mood_all";
			progressLl.setVisibility(View.VISIBLE);
			page_id = 0;
			adapter = new ChatListAdapter(getBaseActivity());
			listView.setAdapter(adapter);
			loadDate(0l, mood_type);
			break;
		case R.id.kj_chat_list_cb2:
			winnowBt.setChecked(false);
			newstBt.setChecked(false);
			participateBt.setChecked(true);
			winnowBt.setTextColor(getColor(R.color.kj_chat_list_unchecked_bg));
			newstBt.setTextColor(getColor(R.color.kj_chat_list_unchecked_bg));
			participateBt.setTextColor(getColor(R.color.kj_chat_list_checked_bg));
			items = null;
			mood_type = "mood_join";
			progressLl.setVisibility(View.VISIBLE);
			page_id = 0;
			
			adapter = new ChatListAdapter(getBaseActivity());
			listView.setAdapter(adapter);
			loadDate(0l, mood_type);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK leave the list as it is.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Request code 10 comes from a row tap. The current category is reloaded from page 1.
			case 10:
				page_id = 0;
				items = null;
				loadDate(0l,mood_type);
				break;
			// 发布
			case 11:
				// Request code 11 comes from the launch button. The screen switches to the joined
				// category and sets toTop, so the handler scrolls to the top once that list
				// arrives.
				newstBt.setChecked(false);
				participateBt.setChecked(true);
				newstBt.setTextColor(getColor(R.color.kj_chat_list_unchecked_bg));
				participateBt.setTextColor(getColor(R.color.kj_chat_list_checked_bg));
				page_id = 0;
				items = null;
				mood_type = "mood_join";
				toTop = true;
				loadDate(0l, mood_type);
				
				// The dialog is created after the request is queued. The handler closes it once the
				// first page of the joined list arrives, is empty or fails.
				alertDialog = getAlertDialog();				
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * One callback serves every request. isStale runs first in each method, so a reply for an
	 * abandoned category only triggers a reload.
	 */
	FInterfaceCallBack call = new FInterfaceCallBack() {

		@Override
		public void RequestTimedOut(long arg0) {
			if (isStale()) {
				return;
			}
			isadd = true;
			uiHandler.sendEmptyMessage(2);
			debug("request time out");
		}

		@Override
		public void RequestSuccessful(FDataPacket arg0) {
			if (isStale()) {
				return;
			}
			try {
				JSONObject obj = new JSONObject(arg0.getJsonData());
				// page_id is stored before the list is checked, so an empty reply still advances
				// it.
				page_id = obj.getLong("page_id");
				// Only a list that is exactly "[]" counts as the end of the data and posts code 1.
				if (obj.getString("list").equals("[]")) {
					msg = uiHandler.obtainMessage();
					msg.what = 1;
					uiHandler.sendMessage(msg);
				} else {
					// A refresh discards the old rows, so the reply replaces them instead of being
					// appended.
					if (upRefresh)
						items = null;
					if (items == null) {
						items = JSON.parseArray(obj.getString("list"),
								ChatListItem.class);
					} else {
						// The page is parsed once for the null check and again for the append. New
						// rows go at the end of items.
						if (JSON.parseArray(obj.getString("list"),ChatListItem.class)!=null) 
							items.addAll(items.size(),JSON.parseArray(obj.getString("list"),
										ChatListItem.class));
						isfirst = false;
					}
					debug("json 解析  successful");
					// For a blank body, nothing is posted and isadd stays false.
					if (!arg0.getJsonData().trim().equals("")) {
						updateListView(items);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				isadd = true;
				uiHandler.sendEmptyMessage(2);
			}
		}

		@Override
		public void RequestError(FInterfaceDataError arg0) {
			if (isStale()) {
				return;
			}
			// Timeouts and errors both free the guard and post code 2, which hides the progress
			// views and ends any refresh.
			isadd = true;
			uiHandler.sendEmptyMessage(2);
			debug("request error");
		}
	};
}
