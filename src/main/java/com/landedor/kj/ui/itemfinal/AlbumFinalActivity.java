/*
 * Shows the photos of one album as a paged list, fetched from the ALBUM_ALBUMPIC interface for the
 * album's owner. onCreate reads the album and ownership from the intent, wires the adapter and
 * registers the request. The callback parses the reply into photos plus parallel URL and id lists,
 * then copies the first page into items for the adapter. View changes go through UIHandler
 * messages, and LOAD_MORE appends the next page. The photo viewer's delete result and the album
 * editor's result set needRefresh, which backToAlbum checks when the screen closes.
 */
package com.landedor.kj.ui.itemfinal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.landedor.kj.model.Album;
import com.landedor.kj.model.Photo;
import com.landedor.kj.model.StrangerSingleItem;
import com.landedor.kj.ui.adapter.PhotoListViewAdapter;
import com.landedor.kj.ui.base.KJBaseActivity;
import com.landedor.kj.ui.single.CreateOrEditAlbumActivity;
import com.landedor.kj.ui.single.SinglePhotoActivity;
import com.landedor.logic.MainService;
import com.landedor.zipai.ui.R;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 图片详情列表
 *
 */

public class AlbumFinalActivity extends KJBaseActivity 
{

	/**
	 * Message codes handled by UIHandler; the adapter receives the same handler through
	 * setHandler.
	 */
	public static final int UPDATE_UI = 0;
	public static final int SHOW_LIST = 1;
	public static final int NO_ITEM = 2;
	public static final int LOADING = 3;
	public static final int LOAD_MORE = 4;
	public static final int NO_RESULT = 5;
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int RESULT_DELETE_PHOTO = 0;
	public static final int RESULT_EDIT_ALBUM = 1;
	
	
	
	
	//ui
	private ListView mListView;
	private PhotoListViewAdapter mAdapter;	
	private UIHandler uiHandler = new UIHandler();
	
	//data
	
	private ArrayList<Photo> photos;
	private ArrayList<Photo> moreImtes = new ArrayList<Photo>();
	/**
	 * items is the prefix of photos that the adapter currently shows; getMoreItems grows it one
	 * page at a time.
	 */
	private ArrayList<Photo> items;
	/**
	 * imageUrls and photoIds are filled in the same order as photos, so one index addresses the
	 * same photo in all three lists.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private ArrayList<String> photoIds = new ArrayList<String>();
	private StrangerSingleItem user;
	
	private Album album;
	private String uid;
	private String count;
	private FInterfaceCallBack call;

	
	//jundge
	private int page = 0;
	/**
	 * Page size for getMoreItems; page counts the pages already copied into items and becomes -1
	 * once photos is exhausted.
	 */
	private final int perPage = 10;
	private boolean isLoading = false;
	private boolean isSelf;
	/**
	 * Set from the intent, or after a delete or edit; backToAlbum only sets a result when it is
	 * true.
	 */
	private boolean needRefresh = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kj_album_list);
		
		//getIntentData
		isSelf = getIntent().getBooleanExtra("self", false);
		album = (Album)getIntent().getSerializableExtra("album");
		
		needRefresh = getIntent().getBooleanExtra("needRefresh", false);
		
		isNull("album in final", album);
		
		// For your own albums the logged-in user's id is used; for other albums the "uid" extra is
		// used. This value is sent as the request parameter.
		uid = isSelf?Long.toString(MainService.user.getId()):getIntent().getStringExtra("uid");
		if(!isSelf)
		{
			// The edit button is hidden for other people's albums, and also for the default album
			// (getIsDefault() == 1) below.
			findButtonById(R.id.kj_album_list_sure_bt).setVisibility(View.GONE);
		}
		
		if(album.getIsDefault() == 1)
			findButtonById(R.id.kj_album_list_sure_bt).setVisibility(View.GONE);
		
		//UI
		mListView = (ListView)findViewById(R.id.kj_album_list_item_ll_listview);
		mAdapter = new PhotoListViewAdapter(this);
		mAdapter.setListView(mListView);
		
		// The reported position also indexes imageUrls and photoIds, because items is a prefix of
		// photos.
		mAdapter.setOnPhotoClickedLisener(new PhotoListViewAdapter.onPhotoClickedLisener() {
			
			@Override
			public void clicked(int pos) 
			{
				startSinglePhotoActivity(pos);
			}
		});
		mListView.setAdapter(mAdapter);
		// Gives the adapter the handler so it can post messages to UIHandler.
		mAdapter.setHandler(uiHandler);
		
		//初始化标题
		findTextViewById(R.id.kj_album_list_tv_title).setText(album.getName());
		findLinearLayoutById(R.id.kj_album_list_ll_return).setVisibility(View.GONE);
		findImageButtonById(R.id.kj_album_list_ib_back).setVisibility(View.VISIBLE);
		findImageButtonById(R.id.kj_album_list_ib_back).setOnClickListener(this);
		findButtonById(R.id.kj_album_list_sure_bt).setText("编辑");
		findButtonById(R.id.kj_album_list_sure_bt).setOnClickListener(this);
		findButtonById(R.id.item_bt_retry).setOnClickListener(this);
		
		//CALLBACK
		call = new FInterfaceCallBack() 
		{
			
			@Override
			public void RequestTimedOut(long arg0) {
				uiHandler.sendEmptyMessage(NO_ITEM);
				
			}
			
			@Override
			public void RequestSuccessful(FDataPacket arg0) 
			{
				try 
				{
					// The reply holds a "zhuanji" object with the picture count as a string, and a
					// "photo" array; a count of "0" shows the no-result view without parsing
					// photos.
					JSONObject obj = new JSONObject(arg0.getJsonData());
					JSONObject ablum = obj.getJSONObject("zhuanji");
					count = ablum.getString("zhuanji_pic_num");
					if(count.equals("0"))
					{
						uiHandler.sendEmptyMessage(NO_RESULT);
					}
					else
					{
						String photoString = new JSONObject(arg0.getJsonData()).getString("photo");;
						photos = (ArrayList<Photo>)JSON.parseArray(photoString, Photo.class);
						//获得所有的photo
						for(Photo temp: photos)
						{
							imageUrls.add(temp.getPhoto_url());
							photoIds.add(temp.getPhoto_id());
						}
						// items starts empty, so getMoreItems copies the first page, e.g. photos 0
						// to 9 when there are at least 10.
						items = new ArrayList<Photo>();
						getMoreItems();
						updateListView(items);
					}
					
				} 
				catch (JSONException e) 
				{
					// Malformed JSON is shown the same way as a failed or timed-out request.
					e.printStackTrace();
					uiHandler.sendEmptyMessage(NO_ITEM);
				}
			}
			
			@Override
			public void RequestError(FInterfaceDataError arg0) 
			{
				uiHandler.sendEmptyMessage(NO_ITEM);
				
			}
		};
		
		//注册数据
		 FInterfaceManager.getInstance().
		 	RegistrationInterfaceTasks(FInterfaceEnumerate.ALBUM_ALBUMPIC, call, new FParameter("uid", uid),
		 				new FParameter("albumId", Long.toString(album.getId())));
	}
	
	class UIHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			
			switch(msg.what)
			{
				case UPDATE_UI:
					mAdapter.notifyDataSetChanged();
				break;
				
				case NO_ITEM:
					findViewById(R.id.item_ll_progress).setVisibility(View.GONE);
					findViewById(R.id.item_ll_noitem).setVisibility(View.VISIBLE);
				break;
				
				case LOADING:
					findViewById(R.id.kj_album_list_item_ll_listview).setVisibility(View.GONE);
					findViewById(R.id.item_ll_noitem).setVisibility(View.GONE);
					findViewById(R.id.item_ll_progress).setVisibility(View.VISIBLE);
					findViewById(R.id.kj_album_list_ll_loading).setVisibility(View.VISIBLE);
					
				break;
					
				// Appends the next page and redraws; once page is -1, getMoreItems adds nothing
				// and the list stays as it is.
				case LOAD_MORE:
					getMoreItems();
					mAdapter.setItems(items);
					mAdapter.notifyDataSetChanged();
					
				break;
							
				case SHOW_LIST:
					findLinearLayoutById(R.id.kj_album_list_ll_loading).setVisibility(View.GONE);
					findViewById(R.id.kj_album_list_item_ll_listview).setVisibility(View.VISIBLE);
				break;
				
				case NO_RESULT:
					findViewById(R.id.item_ll_progress).setVisibility(View.GONE);
					findViewById(R.id.kj_album_list_ll_noresult).setVisibility(View.VISIBLE);
					break;
				
				default:
				break;
			}
		}
	}
	
	
	//****************************************************************************************************  接口方法
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Retry shows the progress views and sends the same request again with the same
			// callback.
			case R.id.item_bt_retry:
				uiHandler.sendEmptyMessage(LOADING);
				FInterfaceManager.getInstance().
			 		RegistrationInterfaceTasks(FInterfaceEnumerate.ALBUM_ALBUMPIC, call, new FParameter("uid", uid),
			 				new FParameter("albumId", Long.toString(album.getId())));				
				break;
			
			case R.id.kj_album_list_ib_back:
				backToAlbum();
				break;
				
			case R.id.kj_album_list_sure_bt:
				startEditActivity();
				break;

			default:
				break;
		}
	}

	//****************************************************************************************************  命名方法
	private void updateListView(ArrayList<Photo> items)
	{
		debug("update photo listview");
		debug("photo count:" + items.size());
		
		for(Photo temp: items)
		{
			debug("phtot id:" + temp.getPhoto_id());
		}
		
		mAdapter.setItems(items);
		
		debug("photo adapter count:" + mAdapter.getCount());
		
		// SHOW_LIST is queued before UPDATE_UI, so the list becomes visible before
		// notifyDataSetChanged runs.
		uiHandler.sendEmptyMessage(SHOW_LIST);
		uiHandler.sendEmptyMessage(UPDATE_UI);
	}
	
	public void startEditActivity()
	{
		Intent it = new Intent();
		it.putExtra("type", 1);
		it.putExtra("album", album);
		it.setClass(this, CreateOrEditAlbumActivity.class);
		startActivityForResult(it, RESULT_EDIT_ALBUM);
		animationForNew();
	
	}
	
	/**
	 * The viewer gets the tapped position with the full URL and id lists, so it can reach photos
	 * not yet loaded into items. PIC_TYPE is 2 for your own photos and 1 for others'. The request
	 * code routes the result to the delete branch.
	 */
	public void startSinglePhotoActivity(int pos)
	{
		Intent it = new Intent();
		
		Bundle bundle = new Bundle();
		bundle.putInt("com.landedor.ui.kj.SinglePhotoActivity.IMAGE_POSITION", pos);
		bundle.putStringArrayList("com.landedor.ui.kj.SinglePhotoActivity.IMAGES", imageUrls);
		bundle.putStringArrayList("photo_ids", photoIds);
		bundle.putLong("album_id", album.getId());
		if(isSelf)
			bundle.putInt("com.landedor.ui.kj.SinglePhotoActivity.PIC_TYPE", 2);
		else
			bundle.putInt("com.landedor.ui.kj.SinglePhotoActivity.PIC_TYPE", 1);
		it.putExtras(bundle);
		it.setClass(this, SinglePhotoActivity.class);
		startActivityForResult(it, RESULT_DELETE_PHOTO);
		animationForNew();
	}
	
	/**
	 * Copies photos from items.size() to the end of the next page. With 23 photos: page 0 copies 0
	 * to 9 and page becomes 1; the next call copies 10 to 19 and page becomes 2. Then 30 exceeds
	 * 23, so the call copies 20 to 22 and page becomes -1, after which calls do nothing. With
	 * exactly 20 photos the third call has start 20 past end 19, so it copies nothing and sets
	 * page to -1.
	 */
	protected void getMoreItems()
	{	
		if(page != -1)
		{
			// Needs items and photos to be non-null, which holds only after a successful reply
			// with a nonzero count.
			int start = items.size();
			int end = 0;
			
			if((page+1)*perPage > photos.size())
			{
				end = photos.size() -1;
				page = -1;
			}
			else
			{
				end = (page+1)*perPage - 1;
				page++;
			}	
			
			for(int i=start; i<= end; i++)
			{
				items.add(photos.get(i));
			}
		}	
	}

	public int getPage() 
	{
		return page;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{	
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK results are handled; any other result leaves the list untouched.
		if(resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
			case RESULT_DELETE_PHOTO:
						// "num" is the deleted photo's position. The same index is removed from
						// the full lists, and from items when that page is loaded.
						int index = data.getIntExtra("num", -1);
						if(index != -1)
						{
							// Removing the same index from every list keeps them aligned, since
							// all later photos shift down by one.
							if(index < items.size())
								items.remove(index);
							photos.remove(index);
							imageUrls.remove(index);
							photoIds.remove(index);
							mAdapter.setItems(items);
							mAdapter.notifyDataSetChanged();
							needRefresh = true;
						}
						
					break;
				
			
			// After the album is edited, the screen closes at once with needRefresh set.
			case RESULT_EDIT_ALBUM:
				
						needRefresh = true;
						backToAlbum();
						
					break;
						
		    default:
				break;
		
			}
		}
	}
	
	
	/**
	 * The back key is consumed so that every close goes through backToAlbum.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{	
		 if (keyCode == KeyEvent.KEYCODE_BACK) 
		 {
			//返回键
			backToAlbum();
			return true;
		 }
		else
			return super.onKeyDown(keyCode, event);
	}
	
	private void backToAlbum()
	{
		// Both branches finish with animationForOld; only a pending refresh calls setResult
		// explicitly.
		if(needRefresh)
		{
			debug("in album set result");
			setResult(RESULT_CANCELED);
			finish();
			animationForOld();
		}
		else
		{
			finish();
			animationForOld();
		}
	}
}
