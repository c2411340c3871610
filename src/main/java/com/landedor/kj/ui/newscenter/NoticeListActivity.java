/*
 * Shows the message-center notices, fetched five at a time from MESSAGE_CENTER_NOTICE_LIST and
 * appended to one growing list. onCreate sends the first request without a pid; scrolling to the
 * end or pressing retry asks for the next page, with pid set to the last notice's id. A single
 * callback serves every request and reports through UIHandler codes 0 (rows added), 1 (empty
 * reply) and 2 (timeout or error). The isadd flag lets loadDate send one paged request at a time;
 * the handler resets it for codes 0 and 1, and the callback resets it on timeout or error.
 */
package com.landedor.kj.ui.newscenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landedor.kj.model.NewsCenterNotice;
import com.landedor.kj.ui.adapter.NewsCenterNoticListViewAdapter;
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

public class NoticeListActivity extends KJBaseActivity {

	protected ListView listView;
	protected TextView titleTv;
	private UIHandler uiHandler;
	protected LinearLayout progressLl;
	protected LinearLayout noneLl;
    private Button retryBt;
    private List<NewsCenterNotice> items;
    protected NewsCenterNoticListViewAdapter adapter;
    protected LinearLayout noitemLl;
    protected long uid;
    protected int page = 1;
    protected TextView loadtv;
    private boolean isadd=true;
    /**
     * Page size sent as "size" with every request.
     */
    private int pagesize=5;
	 FInterfaceCallBack call = new FInterfaceCallBack() {

		 
		 @Override
		public void RequestTimedOut(long arg0) {
			 isadd=true;
			 uiHandler.sendEmptyMessage(2);
			 debug("request time out");
		}

		 
		 @Override
		public void RequestSuccessful(FDataPacket arg0) {
			 // A blank body means there are no more notices (code 1); otherwise the parsed rows
			 // are appended to items, never replacing them, and code 0 refreshes the adapter.
			 if(arg0.getJsonData().trim().equals("")){
				 Message msg = uiHandler.obtainMessage();
					msg.what = 1;
					uiHandler.sendMessage(msg);
			 }else{
				 if(JSON.parseArray(arg0.getJsonData(), NewsCenterNotice.class)!=null){
					 items.addAll(JSON.parseArray(arg0.getJsonData(), NewsCenterNotice.class));
					 Message msg = uiHandler.obtainMessage();
						msg.what = 0;
						uiHandler.sendMessage(msg);
						
						debug("request successful");
				 }
			 }
		}

		 
		 @Override
		public void RequestError(FInterfaceDataError arg0) {
			 isadd=true;
			 uiHandler.sendEmptyMessage(2);
			 debug("request error");
		}
	};
	 
		@Override
		public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.kj_news_center_list);
			//ListView
			listView=(ListView) this.findViewById(R.id.kj_news_center_list_ll_listview);
			
			titleTv = (TextView) findViewById(R.id.kj_newscenter_list_tv_title);
			titleTv.setText("通知");
			progressLl = findLinearLayoutById(R.id.kj_news_center_list_ll_progress);
			/*ImageButton*/
			findImageButtonById(R.id.kj_newscenter_list_ib_return).setOnClickListener(this);
			loadtv = findTextViewById(R.id.kj_news_center_list_tv_loading);
			noitemLl = findLinearLayoutById(R.id.kj_news_center_list_ll_noitem);
			retryBt = findButtonById(R.id.kj_news_center_list_bt_retry);
			retryBt.setOnClickListener(this);
		
			items=new ArrayList<NewsCenterNotice>();
			adapter=new NewsCenterNoticListViewAdapter(this);
			listView.setAdapter(adapter);
		    
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {

					// Fires only when scrolling stops with the last visible position equal to
					// items.size(), one past the last item index; with 5 notices this is position
					// 5.
					if (view.getLastVisiblePosition() == items.size()
							&& scrollState == SCROLL_STATE_IDLE) {
						loadtv.setVisibility(View.VISIBLE);
						loadDate(items.get(items.size() - 1).getNotice_id());
					}
		 
				}
		 
				public void onScroll(AbsListView arg0, int arg1, int arg2,
						int arg3) {
		 
				}
			});
			
			
			// Created before the first request is registered, since the callback posts to it.
			uiHandler = new UIHandler();
			FInterfaceManager
			.getInstance()
			.RegistrationInterfaceTasks(
					FInterfaceEnumerate.MESSAGE_CENTER_NOTICE_LIST, call
					,new FParameter("size",""+pagesize));
				
		}
		
/**
 * Sends pid l, the id of the last loaded notice, and does nothing while isadd is false.
 */
private void loadDate(long l) {
	if(isadd){
		isadd=false;
		FInterfaceManager
		.getInstance()
		.RegistrationInterfaceTasks(
				FInterfaceEnumerate.MESSAGE_CENTER_NOTICE_LIST, call
				,new FParameter("size",""+pagesize),new FParameter("pid",""+l));
	}
}
	
		

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.kj_newscenter_list_ib_return:
				finish();
				animationForOld();
				break;
			case R.id.kj_news_center_list_bt_retry:
				// Retry repeats the first-page request without pid, or the next page after the last notice.
				noitemLl.setVisibility(View.GONE);
				progressLl.setVisibility(View.VISIBLE);
				// When notices exist, retry goes through loadDate, so it is skipped if a paged
				// request is still marked pending.
				if (!items.isEmpty()) {
					loadDate(items.get(items.size() - 1).getNotice_id());
					break;
				}
				FInterfaceManager
				.getInstance()
				.RegistrationInterfaceTasks(
						FInterfaceEnumerate.MESSAGE_CENTER_NOTICE_LIST, call
						,new FParameter("size",""+pagesize));
				break;
			default:
				break;
			}
		}
		class UIHandler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);	
				switch (msg.what) {
				// Hands the whole accumulated list to the adapter and hides both loading
				// indicators.
				case 0: 
					isadd=true;
					loadtv.setVisibility(View.GONE);
					progressLl.setVisibility(View.GONE);
					adapter.setItems(items);
					adapter.notifyDataSetChanged();
					
					break;
				case 1: 
					isadd=true;
					loadtv.setVisibility(View.GONE);
					progressLl.setVisibility(View.GONE);
					toast("没有更多通知");
					break;
				// Shows the no-item panel with its retry button; isadd was already reset in the
				// callback.
				case 2:
					noitemLl.setVisibility(View.VISIBLE);
					progressLl.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		}

}
