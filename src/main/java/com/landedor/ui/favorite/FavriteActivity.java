/*
 * Base screen for a paged list of items of type T, either the user's favourites or a labelled
 * list. onCreate reads the method, label, tag, type and typeName extras, builds a HeadListView
 * inside the layout and calls newTask, which queues a Task of type 33. Results come back through
 * refresh, which routes by task type: getList builds the subclass's adapter reflectively for the
 * first page, and getLIstMore appends later pages. The page field is shared by newTask, getList
 * and getLIstMore; it is reset to 1 before a fresh load, advanced after each result and set to -1
 * when a later page is empty. Items handed to detail screens travel through SendObjManager under
 * actID, and request codes 2 and 6 tie the screens launched here back to onActivityResult.
 */
package com.landedor.ui.favorite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landedor.app.GexingAD;
import com.landedor.inter.MoreView;
import com.landedor.logic.MainService;
import com.landedor.manager.SendObjManager;
import com.landedor.model.Item;
import com.landedor.model.Shaitu;
import com.landedor.model.Task;
import com.landedor.moreview.FavoriteMoreView;
import com.landedor.ui.adapter.base.SetAdapter;
import com.landedor.ui.base.PageActivity;
import com.landedor.ui.single.LabelActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.single.UserInfoActivity;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.view.HeadListView;
import com.landedor.zipai.ui.R;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses choose T and must call the three-argument onCreate. They implement getList(Task),
 * normally by passing their adapter class to getList(Task, Class).
 */
public abstract class FavriteActivity<T extends Item> extends
		PageActivity {

	protected LinearLayout progressLl;
	private LinearLayout listLl;
	protected LinearLayout noneLl;
	protected ImageView arrowIv;
	protected TextView titleTv;

	/**
	 * Display name of the item kind, used in the fallback title and forwarded to every screen
	 * opened from here.
	 */
	private String typeName;

	protected Class modelClass;
	protected Class finalClass;
	
	/**
	 * method, label and tag choose the server list in newTask; a blank label means the user's own
	 * favourites are listed, and onActivityResult replaces all three when the label screen
	 * returns.
	 */
	protected String method;
	protected String label;
	protected String tag;

	/**
	 * When finalClass is non-null it becomes the target of row clicks; modelClass is handed to
	 * each Task so the result can be parsed into T.
	 */
	protected void onCreate(Bundle savedInstanceState, Class finalClass,
			Class modelClass) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.favorite);

		Intent intent = getIntent();
		method = intent.getStringExtra("method");
		label = intent.getStringExtra("label");
		tag = intent.getStringExtra("tag");
		type = getIntent().getStringExtra("type");
		typeName = getIntent().getStringExtra("typeName");

		this.modelClass = modelClass;

		noneLl = (LinearLayout) findViewById(R.id.favorite_ll_noitem);
		listLl = findLinearLayoutById(R.id.favorite_ll_list);

		// The list is created in code and added to listLl, so its look is themed before any
		// adapter exists.
		listView = new HeadListView(this);
		listView.setFastScrollEnabled(true);

		listView.setSelector(android.R.color.transparent);

		listView.setDivider(getThemeDrawable(R.color.favorite_lv_divider));
		listView.setFadingEdgeLength(0);
		listView.setBackgroundDrawable(getThemeDrawable(R.drawable.repeat_item_listview_bg));
		listView.setScrollingCacheEnabled(false);
		listView.setVerticalScrollBarEnabled(false);
		
		LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		listLl.addView(listView, listViewParams);

		progressLl = findLinearLayoutById(R.id.favorite_ll_progress);

		titleTv = findTextViewById(R.id.favorite_tv_title);
		// A label that was passed in names a labelled list; otherwise the title is built from
		// typeName.
		if (StringUtils.isNotBlank(label)) {
			titleTv.setText(label);
		} else {
			titleTv.setText("收藏的" + typeName);
		}

		arrowIv = (ImageView) findViewById(R.id.favorite_iv_arrow);

		findButtonById(R.id.favorite_bt_retry).setOnClickListener(this);
		findImageButtonById(R.id.favorite_ib_refresh).setOnClickListener(this);
		findLinearLayoutById(R.id.favorite_ll_label).setOnClickListener(this);
		findImageButtonById(R.id.favorite_ib_return).setOnClickListener(this);

		if (finalClass != null) {
			listOnClick(finalClass);
		}

		a1 = AnimationUtils.loadAnimation(this, R.anim.scale_in);
		a2 = AnimationUtils.loadAnimation(this, R.anim.scale_out);

		// This must run after arrowIv is found, because the favourites branch of newTask hides it.
		newTask();
		
		GexingAD.initInterstitialAD(this);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// adapter stays null until the first getList result arrives, so the check covers a start
		// before that.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.favorite_ib_return:
			finishThis();
			break;
		case R.id.favorite_ib_refresh:
		case R.id.favorite_bt_retry:
			retry();
			break;
		case R.id.favorite_ll_label:
			startLableAct();
			break;
		// Avatar, flower, egg and favourite clicks come from views inside rows, not from the
		// screen's own buttons.
		case R.id.list_user_fl_avatar:
			startInfoAct(v);
			break;
		case R.id.list_user_ll_flower:
			// 如果是头像收藏页面就不送花
			if (!(this instanceof TouxiangFavriteActivity)) {
				sendFlower(v);
			}
			break;
		case R.id.list_user_ll_egg:
			if (!(this instanceof TouxiangFavriteActivity)) {
				sendEgg(v);
			}
			break;
		case R.id.list_user_ll_favorite:
			if (!(this instanceof TouxiangFavriteActivity)) {
				sendFavorite(v);
			}
			break;
		case R.id.zp_list_item_ll_image1:
		case R.id.zp_list_item_ll_image2:
		case R.id.zp_list_item_ll_image3:
			startWaterFallFinalAct(v);
			break;
			
		default:
			break;
		}
	}
	
	private void startWaterFallFinalAct(View v) {
		
		// The tapped image view carries its Shaitu as its tag; storing it under actID lets the
		// launched screen fetch it, and request code 6 lets onActivityResult drop it from the list
		// afterwards.
		Shaitu obj = (Shaitu) v.getTag();
		
		SendObjManager.getInstance().add(actID, obj);

		Intent intent = new Intent(this, finalClass);
		intent.putExtra("actID", actID);
		intent.putExtra("type", type);
		intent.putExtra("typeName", typeName);
		startActivityForResult(intent, 6);
		
		
		animationForNew();
		
	}
	
	

	private void retry() {
		// Restart from the first page and show the spinner until getList hides it.
		page = 1;
		progressLl.setVisibility(View.VISIBLE);
		newTask();
	}

	private void startInfoAct(View v) {
		Intent intent = new Intent(FavriteActivity.this, UserInfoActivity.class);
		// The clicked view's position in the list maps back to its item, whose user ID is passed
		// on.
		intent.putExtra("uid", ((T) listView.getItemAtPosition(listView
				.getPositionForView(v))).getUserID());
		startActivity(intent);
		animationForNew();
	}

	protected void sendFavorite(View v) {
		// Without a signed-in user the login screen opens and no favourite is sent.
		if (MainService.user == null) {
			Intent intentLogin = new Intent(this, LoginActivity.class);
			startActivity(intentLogin);
			animationForNew();
		} else {
			super.sendFavorite(v);
		}
	}

	/**
	 * 打开标签对话框
	 */
	private void startLableAct() {
		// Only labelled lists can change their label; for the favourites list this does nothing.
		// Request code 2 brings the choice back to onActivityResult.
		if (StringUtils.isNotBlank(label)) {
			Intent labelIntent = new Intent(this, LabelActivity.class);
			labelIntent.putExtra("type", type);
			labelIntent.putExtra("typeName", typeName);
			labelIntent.putExtra("labelTaskType", 4);
			labelIntent.putExtra("label", label);
			startActivityForResult(labelIntent, 2);

			overridePendingTransition(R.anim.alpha0to1_translateyf100to0,
					R.anim.alpha1to0);
		}
	}

	protected void startFinalAct(Class clazz, View v) {
		// Same hand-off as a row click: the item under v is stored under actID for the target
		// screen, but this launch expects no result.
		SendObjManager.getInstance().add(
				actID,
				listView.getItemAtPosition(listView.getPositionForView(v)));

		Intent intent = new Intent(this, clazz);
		intent.putExtra("actID", actID);
		intent.putExtra("type", type);
		intent.putExtra("typeName", typeName);
		intent.putExtra("comment", true);

		startActivity(intent);
	}

	protected void finishThis() {
		finish();
		animationForOld();
	}

	/**
	 * Every branch queues task type 33, which refresh routes to getList. Method "tag" sends the
	 * tag string, other labelled methods send an empty one, and with no label the "myfav" list is
	 * requested and the label arrow is hidden.
	 */
	protected void newTask() {

		if (StringUtils.isNotBlank(label)) {
			if (method.equals("tag")) {
				new Task(actID, 33, modelClass, UrlUtils.list(method, tag,
						page, type));
			} else {
				new Task(actID, 33, modelClass, UrlUtils.list(method, "", page,
						type));
			}
		} else {
			arrowIv.setVisibility(View.GONE);
			new Task(actID, 33, modelClass, UrlUtils.list("myfav", "", page,
					type));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2: // 标签返回
				String newMethod = data.getStringExtra("method");
				String newLabel = data.getStringExtra("label");
				String newTag = data.getStringExtra("tag");
				titleTv.setText(data.getStringExtra("titleName"));
				// Reload from page 1 only when the method or label changed; the title is updated
				// either way.
				if (!newMethod.equals(method) || !newLabel.equals(label)) {
					method = newMethod;
					label = newLabel;
					tag = newTag;
					page = 1;
					newTask();
				}
				break;
			case 6:
				// The detail screen returns the actID key, and the object stored under it is
				// removed from the adapter.
				int actId = data.getIntExtra("actID", -1);
				T t = (T) SendObjManager.getInstance().get(actId);
				adapter.deleteItem(t);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void refresh(Task task) {
		// Types 33 and 34 carry list pages; 6, 7 and 114 finish the flower, favourite and egg
		// actions; 38 carries a delete reply.
		switch (task.getTaskType()) {
		case 6:
			sendFlowerFinish(task);
			break;
		case 7:
			sendFavoriteFinish(task);
			break;
		case 33:
			getList(task);
			break;
		case 34:
			getLIstMore(task);
			break;
		case 38:
			deleteSuccess(task);
			break;
		case 114:
			sendEggFinish(task);
			break;
		default:
			break;
		}
	}

	private void deleteSuccess(Task task) {
		String requestDelete = (String) task.getData();
		try {
			JSONObject joDelete = new JSONObject(requestDelete);
			// A reply whose result is "ok" counts as success; otherwise the text in its "massage"
			// field is shown.
			if (joDelete.getString("result").equals("ok")) { // 如果删除成功
				toast("删除成功");
				adapter.deleteItem(null);
			} else {
				toast(joDelete.getString("massage"));
			}
		} catch (JSONException e) {
			exception(e);
		}
	}

	protected abstract void getList(Task task);

	/**
	 * page is advanced first and then set to -1 when the page came back null or empty; for
	 * example, after the first page and one more page load, page is 3, and an empty next page
	 * leaves it at -1.
	 */
	public void getLIstMore(Task task) {
		page++;
		LinkedHashSet<T> listMore = (LinkedHashSet<T>) task.getData();
		if (listMore == null || listMore.isEmpty()) {
			page = -1;
		}

		adapter.moreItem(listMore);
	}

	/**
	 * Handles the first page: it hides the spinner, advances page (1 becomes 2), shows the empty
	 * panel when nothing came back, and builds a new adapter even for a null or empty set.
	 */
	protected void getList(Task task, Class favoriteClass) {
		progressLl.setVisibility(View.GONE);
		page++;
		LinkedHashSet<T> list = (LinkedHashSet<T>) task.getData();
		noneLl.setVisibility(View.GONE);

		if (list == null || list.size() == 0) {
			noneLl.setVisibility(View.VISIBLE);
			Button retryBt = findButtonById(R.id.favorite_bt_retry);
			TextView noneTv = findTextViewById(R.id.favorite_tv_none);
			// A 200 response with no items means the list really is empty, so retry is hidden; any
			// other code counts as a failed load and offers retry.
			if (task.getResponseCode() == 200) { // 没有item
				noneTv.setText("啥也木有啊");
				retryBt.setVisibility(View.GONE);
			} else { // 数据读取失败 需重试
				noneTv.setText("数据读取失败，请重试");
				retryBt.setVisibility(View.VISIBLE);
			}
		}

		try {
			// The adapter class needs a public constructor taking exactly these six types. If
			// construction fails, the exception goes to exception() and adapter keeps its previous
			// value, which may be null. The more-view gets 34, the task type that refresh sends to
			// getLIstMore.
			adapter = (SetAdapter<T>) favoriteClass.getConstructor(Context.class,
					LinkedHashSet.class, HeadListView.class, Boolean.class,
					MoreView.class, String.class).newInstance(this, list, listView,
					true, new FavoriteMoreView(34), type);
		} catch (Exception e) {
			exception(e);
		}
		listView.setAdapter(adapter);
		// Pull-to-refresh reloads from page 1 by the same path as retry, without showing the
		// spinner.
		listView.setonRefreshListener(new HeadListView.OnRefreshListener() {
			public void onRefresh() {
				page = 1;
				newTask();
			};
		});
		listView.onRefreshComplete();
		
		// This runs on every first-page result, so GexingAD.initAD is given the same container
		// again after each refresh.
		initDomobAD();
		
	}

	private void listOnClick(final Class finalClass) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows that lack the time view are ignored.
				if (view.findViewById(R.id.list_user_tv_time) != null) {
					T item = (T) listView.getItemAtPosition(position);

					SendObjManager.getInstance().add(actID, item);

					Intent intent = new Intent(FavriteActivity.this, finalClass);
					intent.putExtra("actID", actID);
					intent.putExtra("id", item.getId());
					intent.putExtra("type", type);
					intent.putExtra("typeName", typeName);
					intent.putExtra("isFavorite", true);
					// With request code 6, onActivityResult uses the returned actID to remove this
					// item from the list.
					startActivityForResult(intent, 6);

					animationForNew();
				}
			}
		});
	}

	public String getLabel() {
		return label;
	}

	public String getMethod() {
		return method;
	}

	public String getTag() {
		return tag;
	}

	public int getPage() {
		return page;
	}
	
	
	
	/**
	 * AD SHOW
	 */
	protected String ad_url = "http://ads.example/mobile/list_bottom_468x60.html";
	protected RelativeLayout ad_container;
	protected WebView ad_webview;
	protected LinearLayout ad_back;
	
	private void initDomobAD() {
		ad_container = (RelativeLayout) findViewById(R.id.item_ad);
		GexingAD.initAD(this, ad_container);

	}
	
	private void initAd(){
		
		// The ad_size config value picks the banner width, 468, 640 or 960; any other value falls
		// back to 468.
		String ad_size = MobclickAgent.getConfigParams(this, "ad_size");

		ad_container = (RelativeLayout) findViewById(R.id.item_ad);

		ad_webview = new WebView(this);

		ad_back = (LinearLayout) findViewById(R.id.item_ad_back);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int ad_width = dm.widthPixels;
		int ad_height = 60;
		float ad_scale = 0;

		int mode;

		if (ad_size.equals("468")) {
			mode = 0;
		} else if (ad_size.equals("640")) {
			mode = 1;
		} else if (ad_size.equals("960")) {
			mode = 2;
		} else {
			mode = 0;
		}

		switch (mode) {
		case 0:
			ad_url = "http://ads.example/mobile/list_bottom_468x60.html";
			// The height keeps the banner's 60-pixel height in proportion to the screen width, and
			// the scale is a zoom percentage. At 720 pixels wide, 720*60/468 gives 92, and
			// 720/468*100 gives about 153.8, which is truncated to 153 for setInitialScale.
			ad_height = dm.widthPixels * 60 / 468;
			ad_scale = ((float) dm.widthPixels / (float) 468) * 100;

			break;
		case 1:
			ad_url = "http://ads.example/mobile/list_bottom_640x60.html";
			ad_height = dm.widthPixels * 60 / 640;
			ad_scale = ((float) dm.widthPixels / (float) 640) * 100;

			break;
		case 2:
			ad_url = "http://ads.example/mobile/list_bottom_960x60.html";
			ad_height = dm.widthPixels * 60 / 960;
			ad_scale = ((float) dm.widthPixels / (float) 960) * 100;

			break;

		default:
			ad_url = "http://ads.example/mobile/list_bottom_468x60.html";
			ad_height = dm.widthPixels * 60 / 468;
			ad_scale = ((float) dm.widthPixels / (float) 468) * 100;

			break;

		}

		RelativeLayout.LayoutParams ad_params = new android.widget.RelativeLayout.LayoutParams(
				ad_width, ad_height);

		// -1 is RelativeLayout.TRUE, so the banner is centred in the container.
		ad_params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

		ad_container.addView(ad_webview, ad_params);

		WebSettings settings = ad_webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		// Multiple-window support is what makes the WebView call onCreateWindow when the ad opens
		// a new window.
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		
		ad_webview.setInitialScale((int) ad_scale);
		ad_webview.loadUrl(ad_url);
		ad_webview.setWebChromeClient(new WebChromeClient() {
			
			
			
			// Each new window is hosted in a fresh WebView placed in ad_back, replacing any
			// earlier one. Handing it back through the WebViewTransport and sending resultMsg
			// completes the window request.
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {
				ad_back.removeAllViews();

				final WebView childView = new WebView(FavriteActivity.this);
				
				WebSettings settings = childView.getSettings();
				settings.setJavaScriptEnabled(true);
				
				childView.setWebViewClient(new WebViewClient(){
					
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Every navigation in the child window goes to an external viewer through
						// ACTION_VIEW, and returning true keeps the WebView from loading it
						// itself.
						Log.d("webview", "webview2_load:\n" + url);
						Intent intent = new Intent(Intent.ACTION_VIEW,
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

				childView.getSettings().setJavaScriptEnabled(true);
				childView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

				ad_back.addView(childView);

				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(childView);
				resultMsg.sendToTarget();
				return true;
			}
			

		});
		
	}
	

	
}
