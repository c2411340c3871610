/*
 * Shows the current user's favorites grouped by kind, and opens the matching screen when a group
 * is tapped. onCreateView builds the list screen with the list hidden and registers a STORE_LIST
 * request for the user's id. The shared callback turns the "favorite_type" JSON object into list
 * items and hands them to updateListView, while timeouts and errors post NO_ITEM. Every visibility
 * change goes through UIHandler messages, and the retry button posts LOADING and then re-sends the
 * same request with the same callback. onCreate must run before onCreateView because the adapter
 * and handler it creates are used there.
 */
package com.landedor.kj.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.landedor.kj.model.ShareOrFavListItem;
import com.landedor.kj.ui.adapter.ShareOrFavListViewAdapter;
import com.landedor.logic.MainService;
import com.landedor.ui.favorite.GroupFavriteActivity;
import com.landedor.ui.favorite.PifuFavriteActivity;
import com.landedor.ui.favorite.QianmingFavriteActivity;
import com.landedor.ui.favorite.RijiFavriteActivity;
import com.landedor.ui.favorite.ShaituFavriteActivity;
import com.landedor.ui.favorite.TouxiangFavriteActivity;
import com.landedor.ui.favorite.TouxiangSingleFavriteActivity;
import com.landedor.ui.favorite.WangmingFavriteActivity;
import com.landedor.zipai.ui.R;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import java.util.ArrayList;

import org.json.JSONObject;

public class FavoriteFragment extends KJBaseFragment {
	
	/**
	 * Shared between the first request and every retry, so all responses land in the same items
	 * field and handler.
	 */
	private FInterfaceCallBack getFavTask;
	/**
	 * Replaced with a new list on each successful response and null until the first one, yet read
	 * directly by the item click listener.
	 */
	private ArrayList<ShareOrFavListItem> items;
	private ListView mListView;
	private ShareOrFavListViewAdapter mAdapter;
	private Button btnNoticeCount;
	private View mainView;
	private UIHandler uiHandler;
	
	/**
	 * Kind ids passed to ShareOrFavListItem while parsing and matched in goShareActivity to choose
	 * which screen to open.
	 */
	public static final int MEITU   = 0x0000;
	public static final int ZIPAI   = 0x0001;
	public static final int BIZHI   = 0x0002;
	public static final int ALBUM   = 0x0003;
	public static final int RIJI    = 0x0004;
	public static final int WANGMING= 0x0005;
	public static final int QIANMING= 0x0006;
	public static final int TOUXIANG= 0x0007;
	public static final int SINGLE_TOUXIANG = 0x0008;
	public static final int FENZU   = 0x0009;
	public static final int PIFU    = 0x000a;
	
	/**
	 * Message codes for UIHandler; UPDATE_UI has the same value 0 as the base class constant and
	 * as the literal 0 sent in updateListView.
	 */
	public static final int UPDATE_UI = 0x0000;
	public static final int SHOW_LIST = 0x0001;
	public static final int NO_ITEM   = 0x0002;
	public static final int LOADING   = 0x0003;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment instance; each call to onCreateView attaches it to the newly
		// inflated ListView.
		mAdapter = new ShareOrFavListViewAdapter(getActivity());
		// Built with the no-arg constructor on the thread running onCreate, the main thread, so
		// handleMessage changes views on that thread.
		uiHandler = new UIHandler();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflate(R.layout.kj_common_list_layout);
		findImageButtonById(R.id.kj_common_list_ib_return, mainView).setOnClickListener(this);
    	findTextViewById(R.id.kj_common_list_tv_title, mainView).setText("我的收藏");
    	btnNoticeCount = findButtonById(R.id.kj_common_list_bt_noticencount, mainView);
    	btnNoticeCount.setVisibility(View.GONE);
    	
    	//ADAPTER
    	this.mListView = (ListView)mainView.findViewById(R.id.kj_commonlist_lv_listview);
    	mListView.setAdapter(mAdapter);
    	mListView.setOnItemClickListener(new OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position,
    				long id) {
    			// An empty group only shows a toast with its name; for example, a "riji" entry
    			// whose num is 0 opens nothing.
    			if(items.get(position).getCount() == 0)
    				toast(items.get(position).getName()+"里啥都木有");
    			else
    				goShareActivity(items.get(position));
    		}
		});
    	// The list stays hidden until SHOW_LIST arrives, so it is not shown before items has been
    	// filled.
    	mainView.findViewById(R.id.kj_commonlist_lv_listview).setVisibility(View.GONE);
    	// Retry clicks go to this fragment's onClick, which re-sends the request.
    	mainView.findViewById(R.id.item_bt_retry).setOnClickListener(this);
    	
    	getFavTask = new FInterfaceCallBack() {
			@Override
			public void RequestTimedOut(long RequestID) throws Exception {
				uiHandler.sendEmptyMessage(NO_ITEM);
			}
			@Override
			public void RequestSuccessful(FDataPacket data) throws Exception {
				// A response without a "favorite_type" object makes getJSONObject throw here,
				// before items is replaced, so no UI message is posted by this method.
				JSONObject json = new JSONObject(data.getJsonData());
				json = json.getJSONObject("favorite_type");
				items = new ArrayList<ShareOrFavListItem>();
				// Each kind reads a child object's "name" and "num". The first missing key ends
				// parsing, but the rows added before it are kept; a response lacking "riji" yields
				// only the first three rows.
				try{
					// Insertion order is the order shown in the list.
					items.add(new ShareOrFavListItem(MEITU, json.getJSONObject("shaitu").getString("name"), json.getJSONObject("shaitu").getInt("num") ));
		    		items.add(new ShareOrFavListItem(ZIPAI, json.getJSONObject("zipai").getString("name"), json.getJSONObject("zipai").getInt("num") ));
		    		items.add(new ShareOrFavListItem(BIZHI, json.getJSONObject("bizhi").getString("name"), json.getJSONObject("bizhi").getInt("num") ));
		    		items.add(new ShareOrFavListItem(RIJI, json.getJSONObject("riji").getString("name"), json.getJSONObject("riji").getInt("num") ));
		    		items.add(new ShareOrFavListItem(WANGMING, json.getJSONObject("wangming").getString("name"), json.getJSONObject("wangming").getInt("num") ));
		    		items.add(new ShareOrFavListItem(QIANMING, json.getJSONObject("qianming").getString("name"), json.getJSONObject("qianming").getInt("num") ));
		    		items.add(new ShareOrFavListItem(TOUXIANG, json.getJSONObject("touxiang").getString("name"), json.getJSONObject("touxiang").getInt("num") ));
		    		// The single-avatar kind is read from the key "singletouxiang".
		    		items.add(new ShareOrFavListItem(SINGLE_TOUXIANG, json.getJSONObject("singletouxiang").getString("name"), json.getJSONObject("singletouxiang").getInt("num") ));
		    		items.add(new ShareOrFavListItem(FENZU, json.getJSONObject("fenzu").getString("name"), json.getJSONObject("fenzu").getInt("num") ));
		    		// The skin kind is read from "qqpifu", the same string goShareActivity later
		    		// passes as the type extra.
		    		items.add(new ShareOrFavListItem(PIFU, json.getJSONObject("qqpifu").getString("name"), json.getJSONObject("qqpifu").getInt("num") ));
				}catch(Exception e){
					Log.e("TAGE", "share request",e);
				}
				// Reached even after a parse failure, so a partial or empty list is shown instead
				// of the NO_ITEM state.
				updateListView(items);
			}
			@Override
			public void RequestError(FInterfaceDataError data) throws Exception {
				uiHandler.sendEmptyMessage(NO_ITEM);
			}};
		// Sent each time the view is created, keyed by the id of MainService.user.
		FInterfaceManager.getInstance().RegistrationInterfaceTasks(
				FInterfaceEnumerate.STORE_LIST, getFavTask,
				new FParameter("uid", Long.toString(MainService.user.getId())));
		return mainView;
    }
    
    /**
     * update listview when the favorite types are loaded
     * @param items the favorite type items
     */
    private void updateListView(ArrayList<ShareOrFavListItem> items){
    	// Sets the items, then posts SHOW_LIST and then 0; the handler runs them in that order, so
    	// the list is made visible before the adapter is told to refresh.
    	debug("album count:" + items.size());
    	mAdapter.setItems(items);
    	debug("adapter count:" + mAdapter.getCount());
    	uiHandler.sendEmptyMessage(SHOW_LIST);
    	uiHandler.sendEmptyMessage(0);
    }
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_bt_retry:
			// LOADING is posted first so the progress state is restored while the request repeats.
			uiHandler.sendEmptyMessage(LOADING);
			FInterfaceManager.getInstance().RegistrationInterfaceTasks(
					FInterfaceEnumerate.STORE_LIST, getFavTask,
					new FParameter("uid", Long.toString(MainService.user.getId())));
			break;
		case R.id.kj_common_list_ib_return:
			// Hides the badge, then calls toggle on the hosting KJHomeBaseActivity.
			btnNoticeCount.setVisibility(View.GONE);
			getBaseActivity().toggle();
			break;
		}
	}
    
    /**
     * Passes the JSON key as "type" and the display title as "typeName", then plays the slide-in
     * animation right after the launch.
     */
    protected void startFavoriteAct(Class favoriteActClass, String type, String typeName){
    	Intent intent = new Intent(getActivity(), favoriteActClass);
    	intent.putExtra("type", type);
    	intent.putExtra("typeName", typeName);
    	this.startActivity(intent);
    	this.animationForNew();
    }
    
    /**
     * MEITU, BIZHI and ZIPAI all open ShaituFavriteActivity and differ only in the type extra.
     */
    private void goShareActivity(ShareOrFavListItem saofli){
    	switch(saofli.getId()){
    	case MEITU:
    		startFavoriteAct(ShaituFavriteActivity.class, "shaitu","美图");
    		break;
    	case BIZHI:
    		startFavoriteAct(ShaituFavriteActivity.class, "bizhi","壁纸");
    		break;
    	case ZIPAI:
    		startFavoriteAct(ShaituFavriteActivity.class, "zipai","自拍");
    		break;
    	case ALBUM:
    		// Swaps this fragment out of the home container rather than starting an activity.
    		Fragment albumf = new AlbumFragment();
    		changeFragment(albumf);
    		break;
    	case RIJI:
    		startFavoriteAct(RijiFavriteActivity.class, "riji","日记");
    		break;
    	case WANGMING:
    		startFavoriteAct(WangmingFavriteActivity.class, "wangming","个性网名");
    		break;
    	case QIANMING:
    		startFavoriteAct(QianmingFavriteActivity.class, "qianming","个性签名");
    		break;
    	case TOUXIANG:
    		startFavoriteAct(TouxiangFavriteActivity.class, "touxiang","个性头像");
    		break;
    	case SINGLE_TOUXIANG:
    		// Uses an "is_favorite" flag instead of type and typeName, and animates through
    		// startActivityForNew.
    		Intent intent = new Intent(getActivity(), TouxiangSingleFavriteActivity.class);
			intent.putExtra("is_favorite", true);
			startActivityForNew(intent);
    		break;
    	case FENZU:
    		startFavoriteAct(GroupFavriteActivity.class, "fenzu", "QQ分组");
    		break;
    	case PIFU:
    		startFavoriteAct(PifuFavriteActivity.class, "qqpifu","QQ皮肤");
        	break;
    	}
    }
    
    class UIHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// 0 refreshes the adapter after updateListView has set new items.
			case 0://update ui
				mAdapter.notifyDataSetChanged();
				break;
			case SHOW_LIST://show mListView
				// NO_ITEM only swaps item_ll_progress for item_ll_noitem and leaves this loading
				// layout visible.
				findLinearLayoutById(R.id.kj_common_list_ll_loading, mainView).setVisibility(View.GONE);
				mainView.findViewById(R.id.kj_commonlist_lv_listview).setVisibility(View.VISIBLE);
				break;
			case NO_ITEM:
				mainView.findViewById(R.id.item_ll_progress).setVisibility(View.GONE);
				mainView.findViewById(R.id.item_ll_noitem).setVisibility(View.VISIBLE);
				break;
			case LOADING:
				// Returns all four views to the state they had before the first response.
				mainView.findViewById(R.id.kj_commonlist_lv_listview).setVisibility(View.GONE);
				mainView.findViewById(R.id.item_ll_noitem).setVisibility(View.GONE);
				mainView.findViewById(R.id.item_ll_progress).setVisibility(View.VISIBLE);
				mainView.findViewById(R.id.kj_common_list_ll_loading).setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
    }
}
