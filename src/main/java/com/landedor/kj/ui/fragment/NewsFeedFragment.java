package com.landedor.kj.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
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
import com.landedor.kj.model.NewsFeedItem;
import com.landedor.kj.model.StrangerSingleItem;
import com.landedor.kj.ui.adapter.NewsFeedListAdapter;
import com.landedor.kj.ui.itemfinal.NewsFinalActivity;
import com.landedor.kj.ui.single.KJNewsCenterHomeActivity;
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

import org.json.JSONObject;

/**
 * Private-chat list, paged by the id of the last loaded entry; shows loading, empty and retry
 * panels.
 */
public class NewsFeedFragment extends KJBaseFragment{

	protected ListView listView;
	protected NewsFeedListAdapter adapter;
	protected LinearLayout  progressLl,noneLl,noitemLl,addLl;
	protected TextView titleTv;

	private UIHandler uiHandler;
	private int  pagesize=30;
	private Button retryBt;
	private String userId,liuyanId="";
	//是否是陌生人
	private  boolean isStranger=false;
	//载入列表参数
	private Message msg;
	private TextView loadtv;

	protected int page=1;
	protected long uid;
	private long page_id=0;


	private List<NewsFeedItem> items;
	public NewsFeedFragment() {
		super();
	}
	public NewsFeedFragment(Context context) {
		super(context);
	}

	View mainView;
	private StrangerSingleItem useritem;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mainView=inflate(R.layout.kj_news_center_list);

		listView=(ListView)mainView.findViewById(R.id.kj_news_center_list_ll_listview);
		titleTv=(TextView)mainView.findViewById(R.id.kj_newscenter_list_tv_title);
		titleTv.setText("私聊");
		findImageButtonById(R.id.kj_newscenter_list_ib_return, mainView).setImageDrawable(getDrawable(R.drawable.new_back_to_home));
		loadtv=(TextView)mainView.findViewById(R.id.kj_news_center_list_tv_loading);

		progressLl=findLinearLayoutById(R.id.kj_news_center_list_ll_progress, mainView);
		noneLl=findLinearLayoutById(R.id.kj_news_center_list_ll_null, mainView);
		noitemLl=findLinearLayoutById(R.id.kj_news_center_list_ll_noitem, mainView);
		addLl=findLinearLayoutById(R.id.kj_news_center_list_ll_add, mainView);
		retryBt=findButtonById(R.id.kj_news_center_list_bt_retry, mainView);
		retryBt.setOnClickListener(this);
		// Defaults to the signed-in user; the stranger mode below replaces it with that user's
		// uid.
		userId=""+MainService.user.getId();
		//私聊列表
		mainView.findViewById(R.id.kj_newscenter_list_ib_return).setOnClickListener(this);

		Bundle bundle=getArguments();

		// fragment_type > 0 with fromNews <= 0 means another user's list, read from the activity
		// intent's "useritem". fromNews > 0 only swaps the return icon and sets isStranger.
		if(bundle!=null&&getArguments().getInt("fragment_type", -1)>0&&bundle.getInt("fromNews")<=0){

			findImageButtonById(R.id.kj_newscenter_list_ib_return, mainView).setImageDrawable(getDrawable(R.drawable.new_back_to_home));
			//私聊列表
			isStranger=true;
			findButtonById(R.id.kj_common_list_bt_noticencount,mainView).setVisibility(View.GONE);
			useritem=(StrangerSingleItem)getActivity().getIntent().getSerializableExtra("useritem");
			userId=useritem.getUser().getUid();
		}
		if(bundle!=null&&bundle.getInt("fromNews")>0){

			findImageButtonById(R.id.kj_newscenter_list_ib_return, mainView).setImageDrawable(getDrawable(R.drawable.home));
			//私聊列表
			isStranger=true;
		}
		findButtonById(R.id.kj_news_center_list_bt_go_circle,noneLl).setOnClickListener(this);
		adapter=new NewsFeedListAdapter(getBaseActivity());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				NewsFeedItem item=(NewsFeedItem)parent.getAdapter().getItem(position);
				// Opening an entry clears its unread count, so setMsg below recomputes the total
				// without it.
				item.setNum("0");
				if(items.contains(item)){
					items.set(position, item);
				}
				Intent it=new Intent();
				it.putExtra("nickname", item.getTitle());
				it.putExtra("tid", item.getUid());
				it.putExtra("dialogid","");
				it.setClass(getBaseActivity(), NewsFinalActivity.class);
				startActivityForResult(it, 0);
				animationForNew();
				setMsg();
				//延迟0.5秒刷新列表
				listView.postDelayed(new Runnable() {

					@Override
					public void run() {
						adapter.setItems(items);
						adapter.notifyDataSetChanged();
					}
				}, 500);



			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when the list comes to rest with the last entry
				// visible. That entry's id becomes the "pid" of the request.
				if(view.getLastVisiblePosition()==items.size()-1&&scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					loadtv.setVisibility(View.VISIBLE);
					liuyanId=items.get(items.size()-1).getId();
					loadDate(liuyanId);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		
		//长按删除一个feed
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final NewsFeedItem item=(NewsFeedItem)parent.getAdapter().getItem(position);
				// Only entries with typeid "1" get the delete dialog. The long click is consumed
				// for every entry, so no item click follows it.
				if("1".equals(item.getTypeid())){
					new AlertDialog.Builder(context).setTitle("删除消息").setItems(new String[]{"删除","取消"},new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							// Index 0 is "删除". "取消" at index 1 just closes the dialog.
							case 0:
								del(position);
								break;
							}
						}
					}).show();
				}
				return true;
			}
		});
		loadDate(liuyanId);
		items=new ArrayList<NewsFeedItem>();

		uiHandler=new UIHandler();

		return mainView;

	}

	/**
	 * Allows only one list request at a time. It is reset on timeout, on error, and by the handler
	 * after message 0 or 1.
	 */
	private boolean isadd=true;
	//载入列表数据
	private void loadDate(String liuyanId){
		if(isadd){
			isadd=false;
			FParameter fParameter2=new FParameter("size", ""+pagesize);
			// page_id is set to the item count after each success. It starts at 0, so pageid 1 is
			// sent; after 30 items, pageid 31 is sent.
			FParameter fParameter3=new FParameter("pageid", ""+(page_id+1));
			// An empty liuyanId asks for the first page without "pid". The argument must not be
			// null.
			if(liuyanId.equals("")){
				FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.MESSAGE_CENTER_LIST, call,fParameter2,fParameter3);
			}else{
				FParameter fParameter1=new FParameter("pid",""+liuyanId);
				FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.MESSAGE_CENTER_LIST, call,fParameter1,fParameter2,fParameter3);
			}
		}
	}
	//请求私聊列表目录
	FInterfaceCallBack  call=new FInterfaceCallBack() {
		@Override
		public void RequestTimedOut(long time) {
			isadd=true;
			uiHandler.sendEmptyMessage(2);
			debug("request time out");
		}

		@Override
		public void RequestSuccessful(FDataPacket fDataPacket) {
			try{
				JSONObject object=new JSONObject(fDataPacket.getPacketData());
				// A "data" value of exactly "[]" means no more entries. A missing field or bad
				// JSON throws and ends in the same message 1.
				if(object.getString("data").equals("[]")){
					msg=uiHandler.obtainMessage();
					msg.what=1;
					uiHandler.sendMessage(msg);
				}else{
					List<NewsFeedItem> mList=JSON.parseArray(object.getString("data"), NewsFeedItem.class);
					if (mList!=null&&!mList.isEmpty()) {

						// New entries are appended, so earlier entries keep their positions for
						// clicks and deletes.
						items.addAll(items.size(), mList);
					}
					page_id=items.size();
					updateListView(items);

				}
			}catch(Exception e){
				msg=uiHandler.obtainMessage();
				msg.what=1;
				uiHandler.sendMessage(msg);
				e.printStackTrace();
			}
		}

		@Override
		public void RequestError(FInterfaceDataError error) {
			isadd=true;
			uiHandler.sendEmptyMessage(2);
			debug("request error");
		}
	};
	//载入了新的talk列表，并更新目录
	private void updateListView(List<NewsFeedItem> items){
		debug("update listview");
		adapter.setItems(items);
		msg=uiHandler.obtainMessage();
		msg.what=0;
		uiHandler.sendMessage(msg);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kj_newscenter_list_ib_return:
			getBaseActivity().finish();
			animationForOld();
			break;
			//重试
		case R.id.kj_news_center_list_bt_retry:
			noitemLl.setVisibility(View.GONE);
			progressLl.setVisibility(View.VISIBLE);
			loadDate(liuyanId);
			break;

			//转向关系圈
		case R.id.kj_news_center_list_bt_go_circle:
			getBaseActivity().changeBehindFragmentInView(new RelationshipFragment(),R.id.kj_home_container);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 100 for request 0 reloads. Clearing the list, page_id and liuyanId
		// makes the next request a first-page one.
		if(resultCode==100){
			switch (requestCode) {
			case 0:
				//更新私聊列表
				items=new ArrayList<NewsFeedItem>();
				page_id=0;
				liuyanId="";
				loadDate(liuyanId);
				break;
			}
		}


	}

	//设置未读消息数
	private void setMsg(){
		// Sums unread counts; a count that fails to parse adds nothing. The badge is updated only
		// when the total is above zero, so a zero total leaves the old value.
		int count=0;
		for (NewsFeedItem item : items) {
			try {
				count+=Integer.parseInt(item.getNum());
			} catch (Exception e) {
				count+=0;
			}
		}
		if(count>0){
			FragmentActivity activity=getActivity();
			if(activity instanceof KJNewsCenterHomeActivity){
				((KJNewsCenterHomeActivity)activity).setNewsNum(count);
			}
		}
	}

	/**
	 * Message codes: 0 data loaded, 1 no more data or parse failure, 2 timeout or error, which
	 * shows the retry panel.
	 */
	class UIHandler  extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//更新ui 
			case 0:
				progressLl.setVisibility(View.GONE);
				loadtv.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				isadd=true;
				setMsg();
				break;
				//没有更多数据
			case 1:
				// A visible progress panel means the first load returned nothing. The empty panel
				// appears only when uid equals the signed-in user's id.
				if(progressLl.getVisibility()==View.VISIBLE){
					addLl.setVisibility(View.GONE);
					if(uid==MainService.user.getId())noneLl.setVisibility(View.VISIBLE);
				}
				if(loadtv.getVisibility()==View.VISIBLE){
					loadtv.setVisibility(View.GONE);
				}
				isadd=true;
				toast("没有更多数据....");
				break;
			case 2:
				noitemLl.setVisibility(View.VISIBLE);
				progressLl.setVisibility(View.GONE);
				break;
			}
		}
	}

	//删除feed
	public  void del(final int p){
		// The index must be inside the list. The entry is removed only after the server reports
		// success, at the position captured when the request was made.
		if(items!=null&&items.size()>p&&p>=0){
			FParameter fparmeter=new FParameter("feedid",items.get(p).getFeedid());

			FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.NEWS_DEL_ALL, new FInterfaceCallBack() {

				@Override
				public void RequestTimedOut(long time) throws Exception {
					toast("删除消息超时");
				}

				@Override
				public void RequestSuccessful(FDataPacket pack) throws Exception {
					items.remove(p);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void RequestError(FInterfaceDataError error) throws Exception {
					toast("删除消息失败");
				}
			},fparmeter);
		}

	}
}
