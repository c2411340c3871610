/*
 * Shows the item list of one topic and handles the actions on its rows. onCreate reads the topic
 * type and id from the launching intent, builds a ListView in code and starts task 61 to load the
 * topic detail. Every task started here carries a number that refresh switches on, so each
 * response reaches its finish method: 61 detail, 62/63 votes, 6 flower, 114 egg, 7 favorite.
 * zhuantiDetail builds the adapter by reflection and only then wires item clicks and the ad, so
 * row handlers that use the adapter expect that load to have finished. Choosing another label in
 * ZhuantiLabelActivity comes back through onActivityResult.
 */
package com.landedor.ui.zhuanti;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.landedor.app.GexingAD;
import com.landedor.logic.MainService;
import com.landedor.manager.SendObjManager;
import com.landedor.model.Item;
import com.landedor.model.Task;
import com.landedor.model.Zhuanti;
import com.landedor.ui.adapter.zhuanti.ZhuantiAdapter;
import com.landedor.ui.base.BaseActivity;
import com.landedor.ui.itemfinal.RijiFinalActivity;
import com.landedor.ui.itemfinal.ShaituFinalActivity;
import com.landedor.ui.itemfinal.TouxiangFinalActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.single.UserInfoActivity;
import com.landedor.utils.StringUtils;
import com.landedor.utils.TypeUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.lang.reflect.Constructor;

public class ZhuantiActivity extends BaseActivity{
	/**
	 * Request code for ZhuantiLabelActivity; onActivityResult acts only on this code, and only
	 * with RESULT_OK.
	 */
	public static final int LABLE_ACT_REQUEST = 0;
	
	private ListView listView;
	protected String type;
	protected String typeName;
	/**
	 * Defaults to -1 when the extra is missing; it goes into the detail URL and the like/dislike
	 * URLs.
	 */
	private long id;
	/**
	 * When true, a chosen label opens a new ZhuantiListActivity instead of being returned to the
	 * caller as this activity's result.
	 */
	private boolean newPage;
	/**
	 * When not blank, replaces the name of the loaded topic in zhuantiDetail.
	 */
	private String title;
	/**
	 * Assigned only in zhuantiDetail; the row actions and setLike call into it.
	 */
	private ZhuantiAdapter adapter;
	
	protected Animation scaleInAnimation;
    protected Animation scaleOutAnimation;
    
    /* 当前页面的推广相关 */
    protected RelativeLayout ad_container;
    protected WebView ad_webview;
    protected LinearLayout ad_back;
    protected String ad_url="http://ads.example/mobile/list_bottom_468x60.html";
	
	/**
	 * Reload interval for the WebView ad: a reload happens when the first visible position plus
	 * the visible count is a multiple of this value; initAd may replace it with the online "range"
	 * parameter.
	 */
	private int ScrollRange = 20/* 此值代表在listview滚动多少个行时，调用ad的刷新 */;
	/**
	 * Holds the sum that last triggered a reload, so repeated scroll events with the same sum do
	 * not reload again.
	 */
	private int LastCallPosition;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);
		Intent intent = getIntent();	
		type = intent.getStringExtra("type");
		typeName = intent.getStringExtra("typeName");
		newPage = intent.getBooleanExtra("newPage", false);
		id = intent.getLongExtra("id", -1);
		title = intent.getStringExtra("title");
		
		findImageButtonById(R.id.favorite_ib_return).setOnClickListener(this);
		// The header reads the type label followed by "专题".
		findTextViewById(R.id.favorite_tv_title).setText(typeName+"专题");
		findImageButtonById(R.id.favorite_ib_refresh).setVisibility(View.GONE);
		
		// The list is created in code and added into favorite_ll_list with full width and height.
		listView = new ListView(this);
        listView.setFastScrollEnabled(true);
        listView.setSelector(android.R.color.transparent);//设置默认选择item的背景色
        listView.setDivider(getThemeDrawable(R.color.item_list_divider_color));
		listView.setFadingEdgeLength(0);
		listView.setScrollingCacheEnabled(false);
		listView.setVerticalScrollBarEnabled(false);
		
		LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		findLinearLayoutById(R.id.favorite_ll_list).addView(listView, listViewParams);
		
		//action
		findLinearLayoutById(R.id.favorite_ll_label).setOnClickListener(this);
		
		//动画
		scaleInAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_in);
        scaleOutAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_out);

		// Task type 61 makes refresh call zhuantiDetail; the model class chosen for this type is
		// passed to the task, and zhuantiDetail later casts the task data to Zhuanti.
		new Task(actID, 61, TypeUtils
				.getModelClass(type), UrlUtils
				.getZhuantiDetail(type, id));
	}
	
	public void onClick(View v) {
		switch (v.getId()) {//需要根据操作更新listitem时,就要用到list_user_ll这个属性
		case R.id.favorite_ib_return:
			finish();
			animationForOld();
			break;
			
		case R.id.favorite_ll_label:
			startFenleiAct();
			break;
		case R.id.list_user_fl_avatar:
			startUserInfoAct(v);
			break;

		case R.id.list_user_ll_flower://送鲜花
			sendFlower(v);
			break;
		case R.id.list_user_ll_egg://送鸡蛋
			sendEgg(v);
			break;
		case R.id.list_user_ll_favorite://收藏
			sendFavorite(v);
			break;
		// A tap on the content area opens a detail page only for shaitu and riji; for other types
		// it does nothing.
		case R.id.list_user_ll_content:
			if(type.equals("shaitu")){
				startFinalAct(ShaituFinalActivity.class,v);
			}else if(type.equals("riji")){
				startFinalAct(RijiFinalActivity.class, v);
			}
			break;
		// The like and dislike buttons sit in the topic title row; their responses return as task
		// types 62 and 63.
		case R.id.zhuanti_title_bt_like: //喜欢
			debug("like click");
			zhuantiLike();
			break;
		case R.id.zhuanti_title_bt_dis_like:
			zhuantiDisLike();
			break;
		default:
			break;
		}
	}
	
	private void zhuantiDisLike() {
		new Task(actID, 63, 
				UrlUtils.setZhuantiLike(type,id,false));
	}

	private void zhuantiLike() {
		new Task(actID, 62, 
				UrlUtils.setZhuantiLike(type,id,true));
	}

	private void startUserInfoAct(View v) {
		Intent userInfoIntent = new Intent(this,
				UserInfoActivity.class);
		// getPositionForView finds the row that holds the tapped avatar, and the item at that
		// position is cast to Item to read its user id.
		userInfoIntent.putExtra("uid", ((Item)listView.getItemAtPosition(listView.getPositionForView(v))).getUserID());
		startActivity(userInfoIntent);
		animationForNew();
	}
	
	/*
	 * 收藏
	 */
	protected void sendFavorite(View v) {
		// Users who are not logged in get the login screen and no request is sent.
		if(MainService.hasUser()){
			LinearLayout favoriteLl = (LinearLayout) v;
			favoriteLl.startAnimation(scaleInAnimation);
	        favoriteLl.startAnimation(scaleOutAnimation);
					
			Item item = (Item)adapter.getItem(listView.getPositionForView(v));
			// Sends the item's current favorite flag, and keeps the row layout in the task so that
			// sendFavoriteFinish can update that row.
			new Task(actID, 7,
					UrlUtils.favorite(item.getId(), type, item.isIs_favorite()),favoriteLl);
		}else{
			Intent intent = new Intent(this,LoginActivity.class);
			startActivityForNew(intent);
		}
	}
	
	/*
	 * 送鸡蛋
	 */
	protected void sendEgg(View v) {
		LinearLayout eggLl = (LinearLayout) v;
		CheckBox eggCb = (CheckBox) eggLl.findViewById(R.id.list_user_cb_egg);
		eggCb.startAnimation(scaleInAnimation);
        eggCb.startAnimation(scaleOutAnimation);
        // A checked box means the egg was already sent: only a toast and the pressed background,
        // with no request.
        if(eggCb.isChecked()){
        	toast("你已经送过鸡蛋了");
        	eggCb.setBackgroundDrawable(getThemeDrawable(R.drawable.egg_press));
        }else{
			long itemId = ((Item)adapter.getItem(listView.getPositionForView(v))).getId();
			new Task(actID, 114,
					UrlUtils.sendEgg(itemId, type), eggLl);
        }
	}	
	
	/*
	 * 送鲜花
	 */
	protected void sendFlower(View v) {
		LinearLayout flowerLl = (LinearLayout) v;
		CheckBox flowerCb = (CheckBox) flowerLl.findViewById(R.id.list_user_cb_flower);
		flowerCb.startAnimation(scaleInAnimation);
        flowerCb.startAnimation(scaleOutAnimation);
        // Same rule as sendEgg: a checked flower box sends no request.
        if(flowerCb.isChecked()){
        	toast("你已经送过鲜花了");
        	flowerCb.setBackgroundDrawable(getThemeDrawable(R.drawable.flower_press));
        }else{
			long itemId = ((Item)adapter.getItem(listView.getPositionForView(v))).getId();
			new Task(actID, 6,
					UrlUtils.sendFlower(itemId, type), flowerLl);
        }
	}

	@SuppressWarnings("unchecked")
	protected void startFinalAct(Class clazz,View v) {
		// The tapped item is stored in SendObjManager under this activity's actID, which is also
		// passed as an extra so the detail page can find it.
		SendObjManager.getInstance().add(actID,listView.getItemAtPosition(listView.getPositionForView(v)));
		Intent intent = new Intent(this,clazz);
		intent.putExtra("actID",actID);
		intent.putExtra("comment",true);
		intent.putExtra("type",type);
		intent.putExtra("typeName", typeName);
		startActivity(intent);
		animationForNew();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case LABLE_ACT_REQUEST:
				String newType = data.getStringExtra("type");
                // With newPage, the chosen type opens a fresh list screen, and this activity
                // closes.
                if(newPage){
                	Intent intent = new Intent(this, ZhuantiListActivity.class);
    				intent.putExtra("type", newType);
    				intent.putExtra("typeName", TypeUtils.getTypeName(newType));
    				startActivityForNew(intent);
                }else{
                	if(!newType.equals(this.type)){
    					// A different type is returned as this activity's result so the caller can
    					// switch to it; choosing the same type just closes without a result.
    					setResult(RESULT_OK,data);
    					animationForOld();
    				}else{
    					animationForOld();
    				}
                }
				// This activity finishes in every branch once a label has been picked.
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	private void startFenleiAct() {
		Intent intent = new Intent(this, ZhuantiLabelActivity.class);
		startActivityForResult(intent, LABLE_ACT_REQUEST);
		overridePendingTransition(R.anim.alpha0to1_translateyf100to0, 
				R.anim.alpha1to0);
	}
	
	
	/**
	 * Receives finished tasks and routes each one by the type number given to new Task in this
	 * class; unknown numbers are ignored.
	 */
	public void refresh(Task task) {
		switch (task.getTaskType()) {
		case 7:
            sendFavoriteFinish(task);
			break;
		case 6:
            sendFlowerFinish(task);
			break;
		case 114:
            sendEggFinish(task);
			break;
		case 61:
			zhuantiDetail(task);
			break;
		case 62:
			setLike(task,true);
			break;	
		case 63:
			setLike(task,false);
			break;
		default:
			break;
		}
	}
	
	private void setLike(Task task,boolean is_like) {
		try {
			JSONObject jo = new JSONObject((String) task.getData());
			// Only "ok" adds the vote to the adapter; any other result is shown as a vote already
			// cast.
			if(jo.getString("result").equals("ok")){
				if(is_like){
					toast("喜欢+1");
				}else{
					toast("不感兴趣+1");
				}
				adapter.addLike(is_like);
			}else{
				jo.getString("message");
				toast("呀！已经投过票了");
			}
		} catch (Exception e) {
			exception(e);
		}
	}
	
	/*
	 * 收藏
	 */
	protected void sendFavoriteFinish(Task task) {
		try {
			JSONObject jo = new JSONObject((String)task.getData());
			String result = jo.getString("result");
			// "ok" means the item is now a favorite and "cancel" means it was removed;
			// adapter.favorite gets false after "ok" and true after "cancel".
			if("ok".equals(result)){
				toast("收藏成功");
				adapter.favorite(task.getLl(),false);
			}else if("cancel".equals(result)){
				toast("已取消收藏");
				adapter.favorite(task.getLl(),true);
			}else if("error".equals(result)){
				// An "error" result shows the text the response carries; any other result produces
				// no feedback.
				toast(jo.getString("massage"));
			}
		} catch (Exception e) {
			exception(e);
			toast("失败了");
		}
	}
	
	/*
	 * 送鲜花成功
	 */
	protected void sendFlowerFinish(Task task) {
		try {
			JSONObject jo = new JSONObject((String)task.getData());
			String result = jo.getString("result");
			if("ok".equals(result)){
				toast("鲜花+1");
				adapter.sendFlower(task.getLl());
			}else{
				// Any result other than "ok" is shown to the user as it came back.
				toast(result);
			}
		} catch (Exception e) {
			exception(e);
			toast("送鲜花失败了");
		}
	}

	/*
	 * 送鸡蛋成功
	 */
	protected void sendEggFinish(Task task) {
		try {
			JSONObject jo = new JSONObject((String)task.getData());
			String result = jo.getString("result");
			if("ok".equals(result)){
				toast("鸡蛋+1");
				adapter.sendEgg(task.getLl());
			}else{
				toast(result);
			}
		} catch (Exception e) {
			exception(e);
			toast("送鸡蛋失败了");
		}
	}
	
	private void zhuantiDetail(Task task) {
		// The progress panel is hidden whether or not detail data arrived.
		findLinearLayoutById(R.id.favorite_ll_progress).setVisibility(View.GONE);
		
		Zhuanti zhuanti = (Zhuanti)(task.getData());
		if(zhuanti != null){
			if(StringUtils.isNotBlank(title)){
				zhuanti.setName(title);
			}
			try {
				debug("type:"+type);
				debug("classModel:"+TypeUtils.getAdapterModelClass(type));
				// The adapter class depends on type and must have a public (Context, Zhuanti,
				// ListView) constructor; if lookup or construction throws, the error is logged and
				// adapter is not assigned before setAdapter runs.
				Constructor constructor = TypeUtils.getAdapterModelClass(type).
					getConstructor(new Class[]{Context.class,Zhuanti.class,ListView.class});
				adapter = (ZhuantiAdapter)constructor.newInstance(this,zhuanti,listView);
			} catch (Exception e) {
				exception(e);
			}

			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// Position 0 and any row containing the like button, the topic title row, are
					// skipped; only shaitu, riji and touxiang open a detail page.
					if(position>=1 && view.findViewById(R.id.zhuanti_title_bt_like)==null)
					if(type.equals("shaitu")){
						startFinalAct(position,ShaituFinalActivity.class);
					}else if(type.equals("riji")){
						startFinalAct(position,RijiFinalActivity.class);
					}else if(type.equals("touxiang")){
						startFinalAct(position,TouxiangFinalActivity.class);
					}
				}
			});
			
			// The ad is set up only once topic detail has arrived.
			initDomobAD();
		}
	}
	
	/**
	 * Position-based variant used by item clicks: it also passes the item id and starts the page
	 * for a result with request code 6, which onActivityResult ignores.
	 */
	private void startFinalAct(int position,Class clazz) {
		Item item = (Item)listView.getItemAtPosition(position);
		SendObjManager.getInstance().add(actID,item);
		Intent intent = new Intent(this,clazz);
		intent.putExtra("actID",actID);
		intent.putExtra("id",item.getId());
		intent.putExtra("type",type);
		intent.putExtra("typeName", typeName);
		startActivityForResult(intent, 6);
		animationForNew();
	}
	
    
    private void initDomobAD() {
		ad_container = (RelativeLayout) findViewById(R.id.item_ad);
		// GexingAD fills the item_ad container.
		GexingAD.initAD(this, ad_container);
	}
    
    /**
     * Builds a WebView banner sized to the screen width, with banner size and reload interval
     * taken from MobclickAgent online parameters.
     */
    private void initAd() {
		String ad_size = MobclickAgent.getConfigParams(this, "ad_size");
		
		String to = MobclickAgent.getConfigParams(this, "range");
		try{
			// If "range" is missing or not a number, Integer.valueOf throws NumberFormatException
			// and the default 20 stays.
			ScrollRange = Integer.valueOf(to);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		
		// Bulid两个容器
		ad_container = (RelativeLayout) findViewById(R.id.item_ad);
		ad_webview = new WebView(this);
		ad_back = (LinearLayout) findViewById(R.id.item_ad_back);
		// 开始设置大小
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int ad_width = dm.widthPixels;
		int ad_height;
		float ad_scale;
		int mode = 0;// 0为468,1为640,2为960
		// Any size value other than 468, 640 or 960 keeps mode 0, the 468 banner.
		if (ad_size.equals("468")) {
			mode = 0;
		} else if (ad_size.equals("640")) {
			mode = 1;
		} else if (ad_size.equals("960")) {
			mode = 2;
		}
		switch (mode) {
		case 0:
			ad_url = "http://ads.example/mobile/list_bottom_468x60.html";
			// The height keeps the banner's 60-pixel ratio at full screen width: on a 720 px
			// screen 720*60/468 = 92 with integer division, and the scale 720/468*100 ≈ 153.8
			// becomes 153 percent in setInitialScale.
			ad_height = dm.widthPixels * 60 / 468;
			ad_scale = dm.widthPixels / 468.0f * 100.0f;
			break;
		case 1:
			ad_url = "http://ads.example/mobile/list_bottom_640x60.html";
			ad_height = dm.widthPixels * 60 / 640;
			ad_scale = dm.widthPixels / 640.0f * 100.0f;
			break;
		case 2:
			ad_url = "http://ads.example/mobile/list_bottom_960x60.html";
			ad_height = dm.widthPixels * 60 / 960;
			ad_scale = dm.widthPixels / 960.0f * 100.0f;
			break;
		default:
			ad_url = "http://ads.example/mobile/list_bottom_468x60.html";
			ad_height = dm.widthPixels * 60 / 468;
			ad_scale = dm.widthPixels / 468.0f * 100.0f;
		}
		RelativeLayout.LayoutParams ad_params = new RelativeLayout.LayoutParams(
				ad_width, ad_height);

		// -1 is RelativeLayout.TRUE, so the banner is centred in its container.
		ad_params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		ad_container.addView(ad_webview, ad_params);
		WebSettings settings = ad_webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setSupportMultipleWindows(true);// 多窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		ad_webview.setInitialScale((int) ad_scale);

		ad_webview.loadUrl(ad_url);

		ad_webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, // 广告栏多窗口支持
					boolean isUserGesture, Message resultMsg) {

				ad_back.removeAllViews();

				WebView childView = new WebView(ZhuantiActivity.this);
				WebSettings settings = childView.getSettings();
				settings.setJavaScriptEnabled(true);

				childView.setWebViewClient(new WebViewClient() {

					// Each URL the child view would load is opened through an external ACTION_VIEW
					// intent instead; returning true stops the child view from loading it.
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						Log.d("webview", "webview2_load:\n" + url);
						Intent intent = new Intent("android.intent.action.VIEW",
								Uri.parse(url));
						startActivity(intent);
						return true;

					}

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						Log.d("webview", "webview2_start:\n" + url);
						super.onPageStarted(view, url, favicon);
					}
				});
				childView.getSettings().setJavaScriptEnabled(true); // enable
																	// javascript

				childView.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
				ad_back.addView(childView);

				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(childView);
				resultMsg.sendToTarget();

				return true;
			}
		});

		if (listView != null) {
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				public void onScrollStateChanged(AbsListView arg0, int arg1) {
				}

				public void onScroll(AbsListView absListView,
						int firstVisiableItem, int visibleItemCount,
						int totalItemCount) {
					if (null != ad_webview) {
						// Example with ScrollRange 20: first visible 12 and 8 visible gives 20, so
						// the ad reloads and 20 is stored; later events with the same sum are
						// skipped until the sum reaches 40.
						if (firstVisiableItem + visibleItemCount != LastCallPosition
								&& (firstVisiableItem + visibleItemCount)
										% ScrollRange == 0) {
							ad_webview.reload();
							LastCallPosition = firstVisiableItem
									+ visibleItemCount;
						}
					}
				}
			});
		}
	
	}
}
