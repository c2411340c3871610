package com.landedor.kj.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landedor.kj.model.NewsCenterLiuyanListItem;
import com.landedor.kj.model.StrangerSingleItem;
import com.landedor.kj.ui.adapter.LiuyanListViewAdapter;
import com.landedor.kj.ui.itemfinal.LiuyanFinalActivity;
import com.landedor.logic.MainService;
import com.landedor.zipai.ui.R;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiuyanFragment extends KJBaseFragment {
	protected String action;
	/** 重试按钮 */
	private Button retryBt;
	/** 标题 */
	protected TextView titleTv;
	/** 留言列表 */
	protected ListView listView;
	/** adapter */
	protected LiuyanListViewAdapter adapter;
	/** 进度条 */
	protected LinearLayout progressLl;
	/** 没有数据时显示 */
	protected LinearLayout noneLl;
	/** 加载失败时显示 */
	protected LinearLayout noitemLl;
	protected LinearLayout addLl;

	View mainView;

	protected int page = 1;

	protected long uid;

	private UIHandler uiHandler;

	private List<NewsCenterLiuyanListItem> items;

	private Message msg;

	private TextView loadtv;

	private int pagesize = 30;

	private boolean isadd = true;

	private long liuyanId = 0l;

	private String userId;

	private boolean isStranger = false;

	private StrangerSingleItem useritem;

	private long page_id = 0;

	public LiuyanFragment() {
	}

	public LiuyanFragment(Context context) {
		super(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 填充布局
		mainView = inflate(R.layout.kj_news_center_list);
		listView = (ListView) mainView
				.findViewById(R.id.kj_news_center_list_ll_listview);
		titleTv = (TextView) mainView
				.findViewById(R.id.kj_newscenter_list_tv_title);
		titleTv.setText("留言");
		/** 回到主页 */
		findImageButtonById(R.id.kj_newscenter_list_ib_return, mainView)
				.setImageDrawable(getDrawable(R.drawable.new_back_to_home));
		loadtv = (TextView) mainView
				.findViewById(R.id.kj_news_center_list_tv_loading);
		progressLl = findLinearLayoutById(
				R.id.kj_news_center_list_ll_progress, mainView);
		noneLl = findLinearLayoutById(R.id.kj_news_center_list_ll_null,
				mainView);
		noitemLl = findLinearLayoutById(R.id.kj_news_center_list_ll_noitem,
				mainView);
		addLl = findLinearLayoutById(R.id.kj_news_center_list_ll_add, mainView);
		retryBt = findButtonById(R.id.kj_news_center_list_bt_retry, mainView);
		retryBt.setOnClickListener(this);
		userId = MainService.user.getId() + "";
		mainView.findViewById(R.id.kj_newscenter_list_ib_return)
				.setOnClickListener(this);

		Bundle bundle = getArguments();
		if (bundle != null
				&& getArguments().getInt("fragment_type", -1) > 0) {
			if (bundle.getInt("fromNews") > 0) {
			} else {
				findImageButtonById(R.id.kj_newscenter_list_ib_return,
						mainView).setImageDrawable(
						getDrawable(R.drawable.new_back_to_home));
				isStranger = true;
				findButtonById(R.id.kj_common_list_bt_noticencount, mainView)
						.setVisibility(View.GONE);
				useritem = (StrangerSingleItem) getActivity().getIntent()
						.getSerializableExtra("useritem");
				userId = useritem.getUser().getUid();
			}
		}
		if (bundle != null) {
			if (bundle.getInt("fromNews") > 0) {
				findImageButtonById(R.id.kj_newscenter_list_ib_return, mainView)
						.setImageDrawable(getDrawable(R.drawable.home));
				isStranger = true;
			}
		}

		findButtonById(R.id.kj_news_center_list_bt_go_circle, noneLl)
				.setOnClickListener(this);
		adapter = new LiuyanListViewAdapter(getBaseActivity());
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * 留言列表item监听
			 * */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (items != null && items.size() > 0
						&& view.findViewById(R.id.kj_newscenter_liuyan_list_item_tv_nickname) != null) {
					long itemId = items.get(position).getId();
					long from_uid = items.get(position).getFrom_uid();
					long to_uid = items.get(position).getTo_uid();
					Intent intent = new Intent(getBaseActivity(),
							LiuyanFinalActivity.class);
					intent.putExtra("liuyanId", itemId);
					intent.putExtra("from_uid", from_uid);
					intent.putExtra("to_uid", to_uid);
					startActivityForResult(intent, 0);
					animationForNew();
					if (items.get(position).getNew_msg_num() > 0) {
						items.get(position).setNew_msg_num(0);
						view.findViewById(
								R.id.kj_newscenter_liuyan_list_item_new_tv)
								.setVisibility(View.GONE);
						view.setBackgroundColor(getColor(R.color.kj_newscenter_list_item_total_bg));
					}
				}

			}

		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!items.isEmpty()
						&& view.getLastVisiblePosition() == items.size() - 1
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					loadtv.setVisibility(View.VISIBLE);
					liuyanId = items.get(items.size() - 1).getId();
					loadDate(liuyanId);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});

		loadDate(liuyanId);
		items = new ArrayList<NewsCenterLiuyanListItem>();
		// 数据返回处理handler
		uiHandler = new UIHandler();
		return mainView;
	}

	/**
	 * 获取数据
	 * */
	private void loadDate(Long liuyanId) {
		if (isadd) {
			isadd = false;
			if (liuyanId == 0) {
				FInterfaceManager.getInstance().RegistrationInterfaceTasks(
						FInterfaceEnumerate.MESSAGE_CENTER_LEAVEWORD_DIALOGUE_LIST,
						call, new FParameter("uid", "" + userId),
						new FParameter("size", "" + pagesize), new FParameter(
								"page_id", "" + (page_id + 1)));
			} else {
				FInterfaceManager.getInstance().RegistrationInterfaceTasks(
						FInterfaceEnumerate.MESSAGE_CENTER_LEAVEWORD_DIALOGUE_LIST,
						call, new FParameter("uid", "" + userId),
						new FParameter("pid", "" + liuyanId), new FParameter(
								"size", "" + pagesize), new FParameter(
								"page_id", "" + (page_id + 1)));
			}
		}
	}

	/**
	 * 更新listview
	 * */
	private void updateListView(List<NewsCenterLiuyanListItem> items) {
		debug("update listview");
		adapter.setItems(items);
		msg = uiHandler.obtainMessage();
		msg.what = 0;
		uiHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 重试按钮
		case R.id.kj_news_center_list_bt_retry:
			noitemLl.setVisibility(View.GONE);
			progressLl.setVisibility(View.VISIBLE);
			loadDate(liuyanId);
			break;
		case R.id.kj_newscenter_list_ib_return:
			getBaseActivity().finish();
			animationForOld();
			break;
		case R.id.kj_news_center_list_bt_go_circle:
			// 跳到圈子页
			getBaseActivity().changeBehindFragmentInView(
					new RelationshipFragment(), R.id.kj_home_container);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getBaseActivity();
		// LiuyanFinalActivity returns 10 after a delete.
		if (resultCode == 10) {
			switch (requestCode) {
			case 0:
				items = new ArrayList<NewsCenterLiuyanListItem>();
				page_id = 0;
				liuyanId = 0;
				loadDate(liuyanId);
				break;
			}
		}
	}

	/**
	 * 执行UI修改
	 */
	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressLl.setVisibility(View.GONE);
				loadtv.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				isadd = true;
				break;
			case 1:
				if (progressLl.getVisibility() == View.VISIBLE) {
					addLl.setVisibility(View.GONE);
					if (uid == MainService.user.getId()) {
						noneLl.setVisibility(View.VISIBLE);
					}
				}
				if (loadtv.getVisibility() == View.VISIBLE) {
					loadtv.setVisibility(View.GONE);
				}
				isadd = true;
				toast("没有更多数据....");
				break;
			case 2:
				noitemLl.setVisibility(View.VISIBLE);
				progressLl.setVisibility(View.GONE);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * 异步回调接口
	 */
	FInterfaceCallBack call = new FInterfaceCallBack() {

		@Override
		public void RequestTimedOut(long requestId) {
			isadd = true;
			uiHandler.sendEmptyMessage(2);
			debug("request time out");
		}

		@Override
		public void RequestSuccessful(FDataPacket packet) {

			try {
				JSONObject object = new JSONObject(packet.getJsonData());
				page_id = object.getLong("page_id");
				if (object.getString("list").equals("[]")) {
					msg = uiHandler.obtainMessage();
					msg.what = 1;
					uiHandler.sendMessage(msg);
				} else {
					if (JSON.parseArray(object.getString("list"),
							NewsCenterLiuyanListItem.class) != null) {
						items.addAll(items.size(), JSON.parseArray(object
								.getString("list"),
								NewsCenterLiuyanListItem.class));
					}
					updateListView(items);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				isadd = true;
				uiHandler.sendEmptyMessage(2);
			}
		}

		@Override
		public void RequestError(FInterfaceDataError error) {
			isadd = true;
			uiHandler.sendEmptyMessage(2);
			debug("request error");

		}
	};

}
