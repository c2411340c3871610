/*
 * Shows a paged list of system notices fetched from MESSAGE_CENTER_NOTICE_LIST, five per request.
 * The first page is requested in onCreateView without a pid. Later pages pass the notice_id of the
 * last loaded notice as pid, triggered by scrolling to the end or by the retry button. The shared
 * callback posts to UIHandler: message 0 appends parsed notices, message 1 reports a blank body as
 * no more notices, and message 2 shows the retry layout after an error or timeout. The isadd flag
 * allows one paged request at a time. It is set back to true on timeout and error, and when the
 * handler processes message 0 or 1.
 */
package com.landedor.kj.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landedor.kj.model.NewsCenterNotice;
import com.landedor.kj.ui.adapter.NewsCenterNoticListViewAdapter;
import com.landedor.zipai.ui.R;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import java.util.ArrayList;
import java.util.List;

public class SystemNoticeFragment extends KJBaseFragment {

    /** 主界面layout */
    private View mainView;
    /** 列表view */
    protected ListView listView;
    /** 标题 */
    protected TextView titleTv;
    /** 正在加载进度条父layout */
    protected LinearLayout progressLl;
    /** 没有消息的父layout */
    protected LinearLayout noitemLl;
    /** 正在加载时提示 */
    protected TextView loadtv;
    /** listview的适配器 */
    protected NewsCenterNoticListViewAdapter adapter;
    /** 用于标识页数，从第一开始 */
    protected int page = 1;
    /** 列表存储的数据源 */
    private List<NewsCenterNotice> items;
    /** 重试按钮 */
    private Button retryBt;
    /** 用户标识 */
    protected long uid;
    private UIHandler uiHandler;
    /** 一页显示的个数 */
    private int pagesize=5;
    /** 标识是否可以继续加载下一页 */
    private boolean isadd=true;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mainView = inflate(R.layout.kj_news_center_list);
        listView = (ListView) mainView
                .findViewById(R.id.kj_news_center_list_ll_listview);
        titleTv = (TextView) mainView.findViewById(R.id.kj_newscenter_list_tv_title);
        titleTv.setText("通知");
        progressLl = findLinearLayoutById(R.id.kj_news_center_list_ll_progress,
                mainView);
        findImageButtonById(R.id.kj_newscenter_list_ib_return, mainView).setOnClickListener(this);
        loadtv = findTextViewById(R.id.kj_news_center_list_tv_loading, mainView);
        noitemLl = findLinearLayoutById(R.id.kj_news_center_list_ll_noitem,
                mainView);
        retryBt = findButtonById(R.id.kj_news_center_list_bt_retry, mainView);
        retryBt.setOnClickListener(this);

        items = new ArrayList<NewsCenterNotice>();
        adapter = new NewsCenterNoticListViewAdapter(getBaseActivity());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops and the last visible position equals
                // items.size(). The next page is keyed by the notice_id of the last loaded item.
                if (view.getLastVisiblePosition() == items.size()
                        && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The loading hint stays visible until the handler processes message 0 or 1.
                    loadtv.setVisibility(View.VISIBLE);
                    loadDate(items.get(items.size() - 1).getNotice_id());

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }
        });
        uiHandler = new UIHandler();
        
        // The first page sends only the size parameter, with no pid.
        FInterfaceManager
                .getInstance()
                .RegistrationInterfaceTasks(FInterfaceEnumerate.MESSAGE_CENTER_NOTICE_LIST, call,
                        new FParameter("size", ""+pagesize));
        
        return mainView;
    }

    private void loadDate(long pid) {
        // While a page request is pending, isadd blocks another one; two idle scroll events in a
        // row register only one request.
        if (isadd) {
            isadd = false;
            FInterfaceManager
                    .getInstance()
                    .RegistrationInterfaceTasks(FInterfaceEnumerate.MESSAGE_CENTER_NOTICE_LIST, call,
                            new FParameter("size", ""+pagesize),
                            new FParameter("pid", "" + pid));
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.kj_newscenter_list_ib_return:
            getBaseActivity().showBehind();
            break;
        case R.id.kj_news_center_list_bt_retry:
            // Requests the first page again without pid when nothing is loaded yet, otherwise
            // the page after the last loaded notice.
            noitemLl.setVisibility(View.GONE);
            progressLl.setVisibility(View.VISIBLE);
            if (items.isEmpty()) {
                FInterfaceManager
                .getInstance()
                .RegistrationInterfaceTasks(FInterfaceEnumerate.MESSAGE_CENTER_NOTICE_LIST, call,
                      new FParameter("size", ""+pagesize));
            } else {
                loadDate(items.get(items.size() - 1).getNotice_id());
            }
            break;
        default:
            break;
        }

    }
    FInterfaceCallBack call = new FInterfaceCallBack() {

        @Override
        public void RequestTimedOut(long RequestID) {
            // Re-enables paging and shows the retry layout so the user can ask again.
            isadd = true;
            uiHandler.sendEmptyMessage(2);
            debug("request time out");
        }

        @SuppressWarnings("unchecked")
        @Override
        public void RequestSuccessful(FDataPacket lfpacket) {
            // A body that is blank after trimming means there are no more notices, and it is
            // routed to message 1.
            if (lfpacket.getJsonData().trim().equals("")) {
                Message msg = uiHandler.obtainMessage();
                msg.what = 1;
                uiHandler.sendMessage(msg);
            } else {
                List<NewsCenterNotice> item = (List<NewsCenterNotice>) JSON
                        .parseArray(lfpacket.getJsonData(),
                                NewsCenterNotice.class);
                if (item != null) {
                    // Parsed notices are handed to the handler, which appends them in the order
                    // received, after the ones already loaded.
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = item;
                    uiHandler.sendMessage(msg);
                    debug("request successful");
                }
            }
        }

        @Override
        public void RequestError(FInterfaceDataError interfaceDataError) {
            isadd = true;
            uiHandler.sendEmptyMessage(2);

            debug("request error");

        }
    };

    class UIHandler extends Handler {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:

                // Clears the paging lock and both loading indicators before the new page is
                // appended.
                isadd = true;
                loadtv.setVisibility(View.GONE);
                progressLl.setVisibility(View.GONE);
                // The adapter receives the same list object that the handler appends to.
                items.addAll((List<NewsCenterNotice>) msg.obj);
                adapter.setItems(items);
                adapter.notifyDataSetChanged();

                break;
            case 1:
                isadd = true;
                loadtv.setVisibility(View.GONE);
                progressLl.setVisibility(View.GONE);
                // The toast says there are no more notices, and the list keeps its current items.
                toast("没有更多通知");
                break;
            case 2:
                // Shown for both timeouts and errors; its retry button is the way to request
                // again.
                noitemLl.setVisibility(View.VISIBLE);
                progressLl.setVisibility(View.GONE);
                break;

            default:
                break;
            }
        }

    }

}
