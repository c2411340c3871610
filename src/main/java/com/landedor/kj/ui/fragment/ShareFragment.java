/*
 * Shows a list of share categories, each with its post count, for the logged-in user or for
 * another user whose id comes in the fragment arguments. onCreateView picks the target user, then
 * registers a MYPOST_LIST request with a callback. That callback parses one entry per category
 * into items and hands the list to the adapter. All visibility changes go through UIHandler
 * messages. Tapping a category opens the matching user-item activity, or the album fragment for
 * the album entry. onActivityResult lowers the stored counts by the deletions that the opened
 * activity reports.
 */
package com.landedor.kj.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.landedor.kj.model.ShareOrFavListItem;
import com.landedor.kj.model.StrangerDetailItem;
import com.landedor.kj.model.StrangerSingleItem;
import com.landedor.kj.ui.adapter.ShareOrFavListViewAdapter;
import com.landedor.logic.MainService;
import com.landedor.manager.SendObjManager;
import com.landedor.model.User;
import com.landedor.ui.useritem.UserGroupActivity;
import com.landedor.ui.useritem.UserPifuActivity;
import com.landedor.ui.useritem.UserQianmingActivity;
import com.landedor.ui.useritem.UserRijiActivity;
import com.landedor.ui.useritem.UserShaituActivity;
import com.landedor.ui.useritem.UserTouxiangActivity;
import com.landedor.ui.useritem.UserWangmingActivity;
import com.landedor.ui.useritem.UserZipaiActivity;
import com.landedor.zipai.ui.R;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShareFragment extends KJBaseFragment{
	/**
	 * Root of the inflated layout, kept so the button handlers and UIHandler can look up the
	 * loading, list and empty views after onCreateView returns.
	 */
	private View mainView;
	private UIHandler uiHandler;
	/**
	 * Null until the first successful response; indexes line up with the category ids below
	 * because the success callback adds entries in id order.
	 */
	private ArrayList<ShareOrFavListItem> items;
	private ListView mListView;
	private ShareOrFavListViewAdapter mAdapter;
	private FInterfaceCallBack getShareTask;
	/**
	 * User id sent as the "uid" request parameter; it starts empty and is filled from the
	 * logged-in user or from the arguments.
	 */
	private String userid ="";
	private String nickname ="";
	/**是否是陌生人微格*/
	private boolean isStranger = false;
	/**如果是被推送过来的如果是陌生人微格就会有这个值*/
	private StrangerSingleItem stangeritem;
	
	/**
	 * Message codes for UIHandler, each choosing which views to show or hide.
	 */
	public static final int UPDATE_UI = 0;
	public static final int SHOW_LIST = 1;
	public static final int NO_ITEM = 2;
	public static final int LOADING = 3;
	
	
	/**
	 * Category ids; each value is also the item's index in items, which onActivityResult relies on
	 * when it adjusts counts by position.
	 */
	public static final int MEITU = 0;
	public static final int ZIPAI = 1;
	public static final int BIZHI = 2;
	public static final int ALBUM = 3;
	public static final int RIJI = 4;
	public static final int WANGMING = 5;
	public static final int QIANMING = 6;
	public static final int TOUXIANG = 7;
	public static final int FENZU = 8;
	public static final int PIFU = 9;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new ShareOrFavListViewAdapter(getActivity());
		// A Handler built with no Looper binds to the thread running onCreate, so every message it
		// handles runs on that thread.
		uiHandler = new UIHandler();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflate(R.layout.kj_common_list_layout);
		//返回按钮
		findImageButtonById(R.id.kj_common_list_ib_return, mainView).setOnClickListener(this);
		//listview标题
		findTextViewById(R.id.kj_common_list_tv_title, mainView).setText("我的分享");
		findButtonById(R.id.kj_common_list_bt_noticencount, mainView).setVisibility(View.GONE);
		
		// Without a logged-in user, userid stays empty unless the arguments below supply one.
		if (MainService.user!=null) {
			userid = MainService.user.getId()+"";
		}
		
		Bundle bundle = getArguments();
		// A non-negative "fragment_type" marks another user's page; when the key is absent, the
		// default of -1 keeps the page on the current user with the nickname "我".
		if( bundle != null && getArguments().getInt("fragment_type", -1) >= 0){
			userid = bundle.getString("uid");
			nickname = bundle.getString("nickname");
			stangeritem = (StrangerSingleItem) bundle.getSerializable("useritem");
			isStranger = true;
			findButtonById(R.id.kj_common_list_bt_noticencount, mainView).setVisibility(View.GONE);
			//listview标题
			findTextViewById(R.id.kj_common_list_tv_title, mainView).setText(nickname+"的分享");
			findImageButtonById(R.id.kj_common_list_ib_return, mainView).setImageDrawable(getDrawable(R.drawable.new_back_to_home));
		}else{
			nickname = "我";
		}
		
		mListView = (ListView)mainView.findViewById(R.id.kj_commonlist_lv_listview);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A category with zero posts only shows a toast, so an empty activity is never
				// opened.
				if(items.get(arg2).getCount() == 0) {
					toast(items.get(arg2).getName()+"里啥都木有");
				} else {
					goShareActivity(items.get(arg2));						
				}
			}
		});
		
		// The list stays hidden until SHOW_LIST arrives, leaving the layout's loading view in
		// place meanwhile.
		mainView.findViewById(R.id.kj_commonlist_lv_listview).setVisibility(View.GONE);
		mainView.findViewById(R.id.item_bt_retry).setOnClickListener(this);
		
		// Kept in a field so the retry button can register the same callback again.
		getShareTask = new FInterfaceCallBack(){

			@Override
			public void RequestTimedOut(long arg0) throws Exception {
				debug("request time out");
				// Timeouts and errors both lead to the empty-state view, where the retry button is
				// offered.
				uiHandler.sendEmptyMessage(NO_ITEM);
			}

			@Override
			public void RequestSuccessful(FDataPacket arg0) throws Exception {
				debug("request successful");
				debug(arg0.getJsonData());
				// A malformed body or a missing "post_type" throws here, outside the try below,
				// and leaves through this method's throws clause without updating the list.
				JSONObject json = new JSONObject(arg0.getJsonData()).getJSONObject("post_type");
				items = new ArrayList<ShareOrFavListItem>();
				// Entries are added in id order, and the first missing key stops the rest; if
				// "riji" is absent, for example, items holds only the four entries with ids 0 to
				// 3, and that partial list is still shown.
				try {
					items.add(new ShareOrFavListItem(MEITU, json.getJSONObject("shaitu").getString("name"), json.getJSONObject("shaitu").getInt("num")));
					items.add(new ShareOrFavListItem(ZIPAI, json.getJSONObject("zipai").getString("name"), json.getJSONObject("zipai").getInt("num")));
					items.add(new ShareOrFavListItem(BIZHI, json.getJSONObject("bizhi").getString("name"), json.getJSONObject("bizhi").getInt("num")));
					items.add(new ShareOrFavListItem(ALBUM, json.getJSONObject("xiangce").getString("name"), json.getJSONObject("xiangce").getInt("num")));
					items.add(new ShareOrFavListItem(RIJI, json.getJSONObject("riji").getString("name"), json.getJSONObject("riji").getInt("num")));
					items.add(new ShareOrFavListItem(WANGMING, json.getJSONObject("wangming").getString("name"), json.getJSONObject("wangming").getInt("num")));
					items.add(new ShareOrFavListItem(QIANMING, json.getJSONObject("qianming").getString("name"), json.getJSONObject("qianming").getInt("num")));
					items.add(new ShareOrFavListItem(TOUXIANG, json.getJSONObject("touxiang").getString("name"), json.getJSONObject("touxiang").getInt("num")));
					items.add(new ShareOrFavListItem(FENZU, json.getJSONObject("fenzu").getString("name"), json.getJSONObject("fenzu").getInt("num")));
					items.add(new ShareOrFavListItem(PIFU, json.getJSONObject("qqpifu").getString("name"), json.getJSONObject("qqpifu").getInt("num")));
				} catch (Exception e) {
					Log.e("TAGE", "share request", e);
				}
				updateListView(items);				
			}
			
			@Override
			public void RequestError(FInterfaceDataError arg0) throws Exception {
				debug("request error");
				debug(arg0.getInterfaceDataError());
				uiHandler.sendEmptyMessage(NO_ITEM);
			}
			
		};
		// Starts loading as soon as the view exists; the response comes back through getShareTask.
		FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.MYPOST_LIST, getShareTask, new FParameter("uid",userid));
		return mainView;
	}

	/**
	 * Swaps the adapter's data, then posts SHOW_LIST before UPDATE_UI; both go to the same queue,
	 * so the list becomes visible before the adapter is told to refresh.
	 */
	private void updateListView(ArrayList<ShareOrFavListItem> items2) {
		debug("update listview");
		debug("album count:"+items2.size());
		mAdapter.setItems(items2);
		debug("adapter count:"+mAdapter.getCount());
		uiHandler.sendEmptyMessage(SHOW_LIST);
		uiHandler.sendEmptyMessage(UPDATE_UI);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kj_common_list_ib_return:
			// From another user's page the back button closes the hosting activity; on the user's
			// own page it calls toggle on the base activity instead.
			if(isStranger){
				getBaseActivity().finish();
				animationForOld();
			}
			else{
				findButtonById(R.id.kj_common_list_bt_noticencount, mainView).setVisibility(View.GONE);
				getBaseActivity().toggle();
			}
			break;
		case R.id.item_bt_retry:
			// Switches the layout back to the progress state before the request is sent again.
			uiHandler.sendEmptyMessage(LOADING);
			FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.MYPOST_LIST, getShareTask, new FParameter("uid",userid));
			break;
		default:
			break;
		}
	}
	/**
	 * Hands a User object to the opened activity through SendObjManager under key 10000 and passes
	 * that same number as "actID". On another user's page that object is built from the passed
	 * stranger item instead of MainService.user. The uid extra comes from userid parsed as a long.
	 */
	private void startUserItemAct(Class userItemActClass, String type, String typeName){
		User user = MainService.user;
		//陌生人微格时使用陌生人的资料
		if(stangeritem!=null){
			StrangerDetailItem sitem = stangeritem.getUser();
			user = new User();
			user.setId(Long.parseLong(sitem.getUid()));
			user.setAvatar(sitem.getAvatar());
			user.setNickname(sitem.getNickname());
			user.setIs_followed(sitem.isIs_followed());
			user.setGender(sitem.getGender());
		}
		SendObjManager manager = SendObjManager.getInstance();
		manager.add(10000, user);
		Intent shaituIntent = new Intent(getActivity(), userItemActClass);
		shaituIntent.putExtra("actID", 10000);
		shaituIntent.putExtra("uid", Long.parseLong(userid));
		shaituIntent.putExtra("nickname", nickname);
		shaituIntent.putExtra("type", type);
		shaituIntent.putExtra("typeName", typeName);
		// Request code 6 is the one onActivityResult checks for the deletion counts.
		startActivityForResult(shaituIntent, 6);
		animationForNew();
	}
	protected void startFavoriteAct(Class favoriteActClass, String type, String typeName){
		Intent intent = new Intent(getActivity(), favoriteActClass);
		intent.putExtra("type", type);
		intent.putExtra("typeName", typeName);
		startActivity(intent);
		animationForNew();
	}
	/**
	 * 界面跳转
	 * @param item 
	 */
	private void goShareActivity(ShareOrFavListItem item) {
		// Most categories open a user-item activity with a type key and a display name; the album
		// entry swaps in a fragment instead.
		switch (item.getId()) {
		case MEITU:
			startUserItemAct(UserShaituActivity.class, "shaitu", "美图");
			break;
		case ZIPAI:
			startUserItemAct(UserZipaiActivity.class, "zipai", "自拍");
			break;
		case BIZHI:
			startUserItemAct(UserShaituActivity.class, "bizhi", "壁纸");
			break;
		case ALBUM:
			AlbumFragment albumFragment = new AlbumFragment();
			// When this fragment has arguments, they are passed on to AlbumFragment, and it is
			// placed into kj_home_container through the base activity; otherwise changeFragment is
			// used.
			if(this.getArguments()!=null){
				Bundle bundle = new Bundle();
				bundle.putInt("fragment_type", getArguments().getInt("fragment_type",-1));
				bundle.putString("uid", userid);
				bundle.putString("nickname", nickname);
				bundle.putSerializable("useritem", getArguments().getSerializable("useritem"));
				albumFragment.setArguments(bundle);
				getBaseActivity().changeBehindFragmentInView(albumFragment, R.id.kj_home_container);
			}
			else{
				changeFragment(albumFragment);
			}
			
			break;
		case RIJI:
			startUserItemAct(UserRijiActivity.class, "riji", "日记");
			break;
		case WANGMING:
			startUserItemAct(UserWangmingActivity.class, "wangming", "个性网名");
			break;
		case QIANMING:
			startUserItemAct(UserQianmingActivity.class, "qianming", "个性签名");
			break;
		case TOUXIANG:
			startUserItemAct(UserTouxiangActivity.class, "touxiang", "个性头像");
			break;
		case FENZU:
			startUserItemAct(UserGroupActivity.class, "fenzu", "QQ分组");
			break;
		case PIFU:
			startUserItemAct(UserPifuActivity.class, "qqpifu", "QQ皮肤");
			break;
		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 is Activity.RESULT_CANCELED, so a cancelled activity brings no count
		// change.
		if(resultCode==0){
			super.onActivityResult(requestCode, resultCode, data);
		}
		else{
			switch(requestCode){
				case 6:
					if(data!=null){
						// The opened activity reports how many posts of its type were deleted;
						// each type maps to a fixed index, for example "zipai" to 1, so a count of
						// 5 with 3 deletions becomes 2.
						int count = data.getIntExtra("delete_count", 0);
						String type = data.getStringExtra("type");
						if(type.equals("shaitu"))
							items.get(0).setCount(items.get(0).getCount()-count);
						else if(type.equals("zipai"))
							items.get(1).setCount(items.get(1).getCount()-count);
						else if(type.equals("bizhi"))
							items.get(2).setCount(items.get(2).getCount()-count);
						else if(type.equals("riji"))
							items.get(4).setCount(items.get(4).getCount()-count);
						else if(type.equals("wangming"))
							items.get(5).setCount(items.get(5).getCount()-count);
						else if(type.equals("qianming"))
							items.get(6).setCount(items.get(6).getCount()-count);
						else if(type.equals("touxiang"))
							items.get(7).setCount(items.get(7).getCount()-count);
						else if(type.equals("fenzu"))
							items.get(8).setCount(items.get(8).getCount()-count);
						// Refreshes the rows so the lowered counts show, and a category that drops
						// to zero now shows the toast when tapped.
						mAdapter.notifyDataSetChanged();
					}
					break;
				default:
					super.onActivityResult(requestCode, resultCode, data);
			}
		}
		
	}
	/**
	 * Applies view changes by message code so the network callbacks never touch views directly.
	 */
	class UIHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_UI:
				mAdapter.notifyDataSetChanged();
				break;
			case SHOW_LIST:
				// Hides the loading area and shows the list once data has arrived.
				findLinearLayoutById(R.id.kj_common_list_ll_loading, mainView).setVisibility(View.GONE);
				mainView.findViewById(R.id.kj_commonlist_lv_listview).setVisibility(View.VISIBLE);
				break;
			case NO_ITEM:
				// Swaps the spinner for the empty-state view that holds the retry button.
				mainView.findViewById(R.id.item_ll_progress).setVisibility(View.GONE);
				mainView.findViewById(R.id.item_ll_noitem).setVisibility(View.VISIBLE);
				break;
			case LOADING:
				// Resets to the initial state, with list and empty views hidden and the loading
				// area and spinner shown, while a retry is in flight.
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
