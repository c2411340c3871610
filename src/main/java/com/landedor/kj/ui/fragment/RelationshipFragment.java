/*
 * Shows a user's circles fetched from a remote interface and opens a fans list for a tapped
 * circle. onCreate builds the adapter and handler, which onCreateView then relies on. onCreateView
 * picks the uid, either the logged-in user's or, in stranger mode, one passed in the arguments,
 * and registers the request callback. The callback parses the "circle" array, drops the item named
 * "留言", hands the list to the adapter and posts messages to UIHandler, which switches the loading,
 * list and empty views. Retry registers the same callback again with the same uid.
 */
package com.landedor.kj.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.landedor.kj.model.CircleItem;
import com.landedor.kj.model.StrangerSingleItem;
import com.landedor.kj.ui.adapter.CircleListViewAdapter;
import com.landedor.kj.ui.newscenter.FansListActivity;
import com.landedor.logic.MainService;
import com.landedor.zipai.ui.R;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class RelationshipFragment extends KJBaseFragment{
	
	/**
	 * Message codes for UIHandler; updateListView sends the literals 1 and 0, which match
	 * SHOW_LIST and UPDATE_UI.
	 */
	public static final int UPDATE_UI=0;
	public static final int SHOW_LIST=1;
	public static final int NO_ITEM=2;
	public static final int LOADING=3;
	
	private ListView mListView;
	
	/**
	 * Assigned in the success callback and passed to the adapter, so click positions index the
	 * same list the adapter shows.
	 */
	private ArrayList<CircleItem> items;
	
	private CircleListViewAdapter mAdapter;

    private FInterfaceCallBack newTask;
    
    private UIHandler uiHandler;
    
	private View mainView;
	
	/**
	 * Stays empty when no user is logged in and no uid is passed in the arguments.
	 */
	private String userid = "";
	
	/**
	 * Chooses what the return button does: finish the activity when true, toggle the base activity
	 * when false.
	 */
	private boolean isStranger = false;
	
	public RelationshipFragment(){
		super();
		
	}
	

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflate(R.layout.kj_common_list_layout);
		findTextViewById(R.id.kj_common_list_tv_title, mainView).setText("我的关系圈");
		mListView = (ListView)mainView.findViewById(R.id.kj_commonlist_lv_listview);
		// mAdapter already exists here because onCreate runs before onCreateView.
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// A circle with a count of 0 only shows a toast; nothing is opened.
				if(items.get(position).getCount()==0){
					toast(items.get(position).getName()+"里啥都木有");
				}else{
				Intent it=new Intent();
				it.putExtra("circle", (Serializable)items.get(position));
				it.putExtra("uid", userid);
				it.setClass(getActivity(),FansListActivity.class);
				startActivity(it);
				animationForNew();
				
				}
				
			}
		});
		
		
		findButtonById(R.id.kj_common_list_bt_noticencount, mainView).setVisibility(View.GONE);

		findImageButtonById(R.id.kj_common_list_ib_return,mainView).setOnClickListener(this);
		
		// Appending "" turns the numeric id into the string sent as the uid parameter.
		if(MainService.user!=null){
			userid = MainService.user.getId()+"";
		}

		Bundle bundle=getArguments();
		//判断模式
		if(bundle!=null&&getArguments().getInt("fragment_type", -1)>=0){

			userid=bundle.getString("uid");
			findImageButtonById(R.id.kj_common_list_ib_return, mainView).setImageDrawable(getDrawable(R.drawable.new_back_to_home));
			StrangerSingleItem useritem=(StrangerSingleItem)bundle.getSerializable("useritem");
			findTextViewById(R.id.kj_common_list_tv_title, mainView).setText(useritem.getUser().getNickname()+"的关系圈");
			isStranger = true;
			findButtonById(R.id.kj_common_list_bt_noticencount,mainView).setVisibility(View.GONE);
		}
		findButtonById(R.id.item_bt_retry, mainView).setOnClickListener(this);
		newTask=new FInterfaceCallBack() {
			
			@Override
			public void RequestTimedOut(long time) throws Exception {
				debug("circle request time out");
				uiHandler.sendEmptyMessage(NO_ITEM);
				
			}
			
			@Override
			public void RequestSuccessful(FDataPacket fDataPacket) throws Exception {
				debug("circle request seccess");
				debug(fDataPacket.getJsonData());
				// The response is a JSON object whose "circle" field holds a JSON array string,
				// which is parsed into CircleItem objects.
				items=(ArrayList<CircleItem>)JSON.parseArray(new JSONObject(fDataPacket.getJsonData()).getString("circle"), CircleItem.class); 
				int index=-1;
				// If several items are named "留言", index ends on the last one, so only that one is
				// removed.
				for (int i = 0; i < items.size(); i++) 
				{
					if(items.get(i).getName().equals("留言")){
						index=i;
					}
				}
				if(index>=0)items.remove(index);
				updateListView(items);
			}
			
			@Override
			public void RequestError(FInterfaceDataError error) throws Exception {
				debug("circle request error");
				uiHandler.sendEmptyMessage(NO_ITEM);
				
			}
		};
		// Timeout and error both end in NO_ITEM, which shows the retry panel.
		FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.FRIEND_GET_GROUNP,newTask,new FParameter("uid",userid));
		return mainView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new CircleListViewAdapter(getActivity());
		// The handler binds to the thread that runs onCreate, so the callbacks reach the views
		// only through its messages.
		uiHandler=new UIHandler();
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_bt_retry:
			// LOADING resets the views to the progress state before the same request is sent
			// again.
			uiHandler.sendEmptyMessage(LOADING);
			FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.FRIEND_GET_GROUNP,newTask,new FParameter("uid",userid));
			break;
		case R.id.kj_common_list_ib_return:
			if(isStranger){
				getBaseActivity().finish();
				animationForOld();
			}else{
				findButtonById(R.id.kj_common_list_bt_noticencount, mainView).setVisibility(View.GONE);
				getBaseActivity().toggle();
			}
			break;

		}
		
	}

	private void updateListView(ArrayList<CircleItem> items){
		debug("update listview");
		debug("album count:"+items.size());
		mAdapter.setItems(items);
		debug("adapter count:"+mAdapter.getCount());
		// SHOW_LIST hides the loading layout and shows the list, then UPDATE_UI refreshes the
		// adapter with the items just set.
		uiHandler.sendEmptyMessage(1);		
		uiHandler.sendEmptyMessage(0);
		
	}
	
	
	/**
	 * Each message code only changes view visibility or notifies the adapter; codes it does not
	 * know are ignored.
	 */
	class UIHandler  extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//更新ui 
			case UPDATE_UI:
				mAdapter.notifyDataSetChanged();
				break;
				//显示列表
			case SHOW_LIST:
				findLinearLayoutById(R.id.kj_common_list_ll_loading, mainView).setVisibility(View.GONE);
				mainView.findViewById(R.id.kj_commonlist_lv_listview).setVisibility(View.VISIBLE);
				break;
			case NO_ITEM:
				// NO_ITEM hides the progress panel and shows the no-item panel with the retry
				// button; LOADING switches these back.
				mainView.findViewById(R.id.item_ll_progress).setVisibility(View.GONE);
				mainView.findViewById(R.id.item_ll_noitem).setVisibility(View.VISIBLE);
				break;
			case LOADING:
				mainView.findViewById(R.id.kj_commonlist_lv_listview).setVisibility(View.GONE);
				mainView.findViewById(R.id.item_ll_noitem).setVisibility(View.GONE);
				mainView.findViewById(R.id.item_ll_progress).setVisibility(View.VISIBLE);
				mainView.findViewById(R.id.kj_common_list_ll_loading).setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
}
