/*
 * Shows the comments a user received as a paged list. It loads the first page on create and loads
 * another whenever scrolling stops with the last row visible. Every request uses the shared
 * callback `call`, which appends the parsed comments to items, stores the server's page_id and
 * posts a code to UIHandler, which updates the views. isadd allows only one next-page request at a
 * time: loadDate clears it, and handler codes 0 and 1 or a failed request set it again.
 */
package com.landedor.kj.ui.newscenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landedor.kj.model.NewsCenterComment;
import com.landedor.kj.model.NewsCenterCommentPageId;
import com.landedor.kj.ui.adapter.NewsCenterCommonListViewAdapter;
import com.landedor.kj.ui.base.KJBaseActivity;
import com.landedor.zipai.ui.R;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import java.util.ArrayList;
import java.util.List;

/***
 * 用户收到的评论列表页
 */
public class CommentListActivity extends KJBaseActivity {
	protected TextView loadtv;
	protected LinearLayout progressLl, noitemLl, noneLl;
	private Button retryBt;
	/**
	 * On every successful page it is given the whole items list, not just the new comments.
	 */
	protected NewsCenterCommonListViewAdapter adapter;
	protected ListView listView;
	protected TextView titleTv;
	private UIHandler uiHandler;

	protected int page = 1;
	/**
	 * Cleared while a next-page request is pending, so repeated scroll events do not send
	 * duplicates.
	 */
	private boolean isadd = true;
	/**
	 * All comments loaded so far, in arrival order; the comment_id of the last one is sent as pid
	 * for the next page.
	 */
	private List<NewsCenterComment> items;
	private NewsCenterCommentPageId comnent;
	/**
	 * Holds the page id from the latest response, and loadDate asks for one more: after a response
	 * with page_id 3 the next request sends 4.
	 */
	private long page_id = 1;
	private int pagesize = 10;
	protected long uid;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kj_news_center_list);
		listView = (ListView) findViewById(R.id.kj_news_center_list_ll_listview);
		titleTv = (TextView) findViewById(R.id.kj_newscenter_list_tv_title);
		titleTv.setText("评论");

		progressLl = findLinearLayoutById(R.id.kj_news_center_list_ll_progress);
		noitemLl = findLinearLayoutById(R.id.kj_news_center_list_ll_noitem);
		
		retryBt = findButtonById(R.id.kj_news_center_list_bt_retry);
		retryBt.setOnClickListener(this);

		findImageButtonById(R.id.kj_newscenter_list_ib_return).setOnClickListener(this);
		loadtv = findTextViewById(R.id.kj_news_center_list_tv_loading);
		adapter = new NewsCenterCommonListViewAdapter(this);
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		items = new ArrayList<NewsCenterComment>();
	
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {	

			}

		});
		listView.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// With 10 comments this fires when position 10 is the last one visible, and only
				// once scrolling has come to rest.
				if (view.getLastVisiblePosition() == items.size()) {
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				loadtv.setVisibility(View.VISIBLE);
				loadDate(items.get(items.size() - 1).getComment_id());
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		uiHandler = new UIHandler();
		// The first page is requested with page_id 1 and no pid.
		FInterfaceManager.getInstance().RegistrationInterfaceTasks(
				FInterfaceEnumerate.MESSAGE_CENTER_COMMENT_LIST, call,
				new FParameter("size",
						"" + pagesize),
				new FParameter("page_id",
						"" + page_id));
	}

	private void loadDate(long pid) {

		if (isadd) {
                isadd = false;
                FInterfaceManager.getInstance().RegistrationInterfaceTasks(
        				FInterfaceEnumerate.MESSAGE_CENTER_COMMENT_LIST, call,
        				new FParameter("size",
        						"" + pagesize),
        				new FParameter("pid",
        						"" + pid),
        				new FParameter("page_id",
        						"" + (page_id + 1)));
		}

	}

	/**
	 * Codes: 0 means comments were added, 1 means an empty page came back, and 2 means the request
	 * failed and the retry panel is shown.
	 */
	class UIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				isadd = true;
				loadtv.setVisibility(View.GONE);
				adapter.setItems(items);
				progressLl.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			case 1:
				isadd = true;
				loadtv.setVisibility(View.GONE);
				toast("没有更多评论");
				progressLl.setVisibility(View.GONE);
				break;
			case 2:

				// isadd was already set again in the callback, so a later scroll or retry can send
				// a new request.
				noitemLl.setVisibility(View.VISIBLE);
				progressLl.setVisibility(View.GONE);
				break;
			}
		}
	}

	FInterfaceCallBack call = new FInterfaceCallBack() {

		@Override
		public void RequestTimedOut(long requestId) {
			isadd = true;
			uiHandler.sendEmptyMessage(2);
			debug("request time out");

		}

		@Override
		public void RequestSuccessful(FDataPacket packet) {
			// An empty list posts code 1 and leaves items and page_id unchanged.
			if (JSON.parseObject(packet.getJsonData(),
					NewsCenterCommentPageId.class).getList().size() == 0) {
				Message msg = uiHandler.obtainMessage();
				msg.what = 1;
				uiHandler.sendMessage(msg);

			} else {
				if (JSON.parseObject(packet.getJsonData(),
						NewsCenterCommentPageId.class) != null) {
					comnent = JSON.parseObject(packet.getJsonData(), NewsCenterCommentPageId.class);
					// page_id is updated before the handler runs, so the next loadDate asks for
					// the page after this one.
					page_id = comnent.getPage_id();
					items.addAll(comnent.getList());

					Message msg = uiHandler.obtainMessage();
					msg.what = 0;
					uiHandler.sendMessage(msg);
					debug("request successful");
				}

			}
		}

		@Override
		public void RequestError(FInterfaceDataError error) {
			isadd = true;
			uiHandler.sendEmptyMessage(2);
			debug("request error");
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kj_newscenter_list_ib_return:
			finish();
			animationForOld();
			break;
		case R.id.kj_news_center_list_bt_retry:
			noitemLl.setVisibility(View.GONE);
			progressLl.setVisibility(View.VISIBLE);
			// Retry asks for the page after the last loaded comment, or resends the request
			// with the current page_id and no pid when nothing is loaded yet.
			if (!items.isEmpty()) {
				loadDate(items.get(items.size() - 1).getComment_id());
				break;
			}
			FInterfaceManager.getInstance().RegistrationInterfaceTasks(
					FInterfaceEnumerate.MESSAGE_CENTER_COMMENT_LIST, call,
					new FParameter("size",
							"" + pagesize),
					new FParameter("page_id",
							"" + page_id));
			break;
		}
	}

}
