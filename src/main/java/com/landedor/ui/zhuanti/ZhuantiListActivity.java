/*
 * Shows a paged list of Zhuanti items for one type, fetched through Task requests of type 59 and
 * shown by ZhuantiListAdapter inside a HeadListView built in code. Each request runs
 * asynchronously, and its result comes back through refresh. For a type 59 result, refresh builds
 * a fresh adapter. For a type 60 result, it appends to the existing adapter. The page field is
 * state shared between requests and results: it goes up before the first request and again after
 * each successful load, so it holds the next page to ask for. Picking a label in
 * ZhuantiLabelActivity returns a new type, which restarts the list at page one.
 */
package com.landedor.ui.zhuanti;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.landedor.app.GexingAD;
import com.landedor.model.Task;
import com.landedor.model.Zhuanti;
import com.landedor.ui.adapter.base.GexingAdapter;
import com.landedor.ui.adapter.zhuanti.ZhuantiListAdapter;
import com.landedor.ui.base.BaseActivity;
import com.landedor.utils.DebugUtils;
import com.landedor.utils.TypeUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.view.HeadListView;
import com.landedor.zipai.ui.R;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashSet;

public class ZhuantiListActivity extends BaseActivity {

	/**
	 * Both request codes lead to the same setNewType handling in onActivityResult; only
	 * LABLE_ACT_REQUEST is launched from this screen.
	 */
	public static final int ZHUANJI_ACT_REQUEST = 1;
	public static final int LABLE_ACT_REQUEST = 0;
	private GexingAdapter adapter;
	private HeadListView listView;
	/**
	 * Next page number to request; it is 0 before the first load, and refresh sets it to -1 when a
	 * type 60 result comes back empty.
	 */
	private int page;
	private String type;
	private String typeName;

	protected String ad_url = "http://ads.example/mobile/list_bottom_468x60.html";
	protected RelativeLayout ad_container;
	protected WebView ad_webview;
	protected LinearLayout ad_back;
	private int LastCallPosition;
	/**
	 * Item-scroll threshold handed to HeadListView in initAd; it stays 20 unless the "range"
	 * online config value parses as an integer.
	 */
	private int ScrollRange=20;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.favorite);
		// typeName is only used for the title, while type goes into every list request and into
		// the adapter.
		type = getIntent().getStringExtra("type");
		typeName = getIntent().getStringExtra("typeName");
		findImageButtonById(R.id.favorite_ib_return).setOnClickListener(this);
		// 设置标题
		findTextViewById(R.id.favorite_tv_title)
				.setText(typeName + "专题");
		findImageButtonById(R.id.favorite_ib_refresh).setVisibility(View.GONE);
		findButtonById(R.id.favorite_bt_retry).setOnClickListener(this);

		// Built in code and added into favorite_ll_list below, so this field is the only handle on
		// the list.
		listView = new HeadListView(this);
		listView.setFastScrollEnabled(true);
		listView.setSelector(android.R.color.transparent);
		listView.setDivider(getThemeDrawable(R.color.item_list_divider_color));
		listView.setFadingEdgeLength(0);
		listView.setBackgroundColor(getThemeColor(R.color.item_list_bg));
		listView.setScrollingCacheEnabled(false);
		listView.setVerticalScrollBarEnabled(false);

		LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		findLinearLayoutById(R.id.favorite_ll_list).addView(listView,
				listViewParams);
		findLinearLayoutById(R.id.favorite_ll_label).setOnClickListener(this);
		// 请求数据
		page++;
		// page went from 0 to 1 just above, so the first request asks for page 1; refresh raises
		// it to 2 on success.
		new Task(actID, 59, Zhuanti.class,
				UrlUtils.getZhantiList(type, page));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.favorite_ib_return:
			finishThis();
			break;
		case R.id.favorite_ll_label:
			startFenleiAct();
			break;
		case R.id.favorite_bt_retry:
			// After an empty first result, refresh resets page to 0, so this increment requests
			// page 1 again.
			page++;
			new Task(actID, 59, Zhuanti.class,
					UrlUtils.getZhantiList(type, page));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the current type and list untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case LABLE_ACT_REQUEST:
			case ZHUANJI_ACT_REQUEST:
				setNewType(data);
				break;
			}
		}
	}

	private void setNewType(Intent data) {
		String newType = data.getStringExtra("type");
		// Picking the type already shown does nothing: there is no reload and no progress view.
		if (!newType.equals(type)) {
			type = newType;
			typeName = TypeUtils.getTypeName(type);
			findTextViewById(R.id.favorite_tv_title)
					.setText(typeName + "专题");
			findLinearLayoutById(R.id.favorite_ll_progress).setVisibility(
					View.VISIBLE);
			// Unlike in onCreate, page is set straight to 1, because it may already be past the
			// first page of the old type.
			page = 1;
			new Task(actID, 59, Zhuanti.class,
					UrlUtils.getZhantiList(type, page));
		}
	}

	private void startFenleiAct() {
		Intent intent = new Intent(this, ZhuantiLabelActivity.class);
		startActivityForResult(intent, LABLE_ACT_REQUEST);
		overridePendingTransition(R.anim.alpha0to1_translateyf100to0,
				R.anim.alpha1to0);
	}

	protected void finishThis() {
		finish();
		animationForOld();
	}

	/**
	 * Receives completed Task results: 59 replaces the whole list with a new adapter, and 60
	 * appends to the existing one.
	 */
	public void refresh(Task task) {
		switch (task.getTaskType()) {
		case 59:
			LinkedHashSet<Zhuanti> zhuantiList = (LinkedHashSet<Zhuanti>) task
					.getData();
			findLinearLayoutById(R.id.favorite_ll_progress).setVisibility(
					View.GONE);
			// A null result counts as no items: the empty view is shown, and the adapter and
			// refresh listener stay as they were.
			if (zhuantiList != null) {
				// Example: the first request used page 1, so page becomes 2, the number the next
				// append should request.
				page++;
				adapter = new ZhuantiListAdapter(this, zhuantiList, listView,
						type);
				listView.setAdapter(adapter);
				// The listener is registered again on every first-page load; pull to refresh
				// resets page to 1 and sends a type 59 request, whose result arrives back in this
				// branch.
				listView.setonRefreshListener(new HeadListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						page = 1;
						findLinearLayoutById(R.id.favorite_ll_progress)
								.setVisibility(View.VISIBLE);
						new Task(actID, 59, Zhuanti.class,
								UrlUtils.getZhantiList(type, page));
					}
				});
				// Ends any pull-to-refresh indicator, since this same branch handles refreshed
				// data.
				listView.onRefreshComplete();
				// The ad area is set up only after a successful load, and again on every refresh.
				initDomobAD();
			} else {
				page = 0;
				findLinearLayoutById(R.id.favorite_ll_noitem).setVisibility(
						View.VISIBLE);
			}
			break;
		case 60:
			LinkedHashSet<Zhuanti> zhuantiListMore = (LinkedHashSet<Zhuanti>) task
					.getData();
			if (zhuantiListMore != null) {
				page++;
				// Appending relies on adapter having been created by an earlier type 59 result.
				adapter.moreItem(zhuantiListMore);
			} else {
				// An empty append keeps the items already shown and only notifies the adapter.
				page = -1;
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * Let other code read and change the page counter that the requests in this class use.
	 */
	public void setPage(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}

	/**
	 * Hands the item_ad container to GexingAD to fill.
	 */
	private void initDomobAD() {
		ad_container = (RelativeLayout) findViewById(R.id.item_ad);
		GexingAD.initAD(this, ad_container);
	}

	/**
	 * Builds a WebView ad sized to the screen width from the "ad_size" and "range" online config
	 * values, and reloads it as the list scrolls.
	 */
	private void initAd() {
		int mode = -1;
		int ad_width, ad_height;
		float ad_scale;

		String ad_size = MobclickAgent.getConfigParams(this, "ad_size");
		// A missing or non-numeric "range" value keeps the previous ScrollRange.
		try {
			ScrollRange = Integer.valueOf(MobclickAgent.getConfigParams(this, "range"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		ad_container = (RelativeLayout) findViewById(R.id.item_ad);
		ad_webview = new WebView(this);
		ad_back = (LinearLayout) findViewById(R.id.item_ad_back);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ad_width = dm.widthPixels;

		// Only "468", "640" and "960" select a format; any other value falls back to mode 0.
		if (ad_size.equals("468"))
			mode = 0;
		else if (ad_size.equals("640"))
			mode = 1;
		else if (ad_size.equals("960"))
			mode = 2;
		else
			mode = 0;

		switch (mode) {
		case 0:
			ad_url = "http://ads.example/mobile/list_bottom_468x60.html";
			// Height keeps a 60-high ratio to the base width: a 720-pixel screen gives 720*60/468
			// = 92 with integer division.
			ad_height = dm.widthPixels * 60 / 468;
			// Initial scale is a percentage of the base width: 720/468*100 is about 153.8, cut to
			// 153 by the int cast in setInitialScale below.
			ad_scale = (float) dm.widthPixels / 468 * 100;
			break;
		case 1:
			ad_url = "http://ads.example/mobile/list_bottom_640x60.html";
			// On a 720-pixel screen this gives 720*60/640 = 67, and the scale 112.5 becomes 112.
			ad_height = dm.widthPixels * 60 / 640;
			ad_scale = (float) dm.widthPixels / 640 * 100;
			break;
		case 2:
			ad_url = "http://ads.example/mobile/list_bottom_960x60.html";
			ad_height = dm.widthPixels * 60 / 960;
			ad_scale = (float) dm.widthPixels / 960 * 100;
			break;
		default:
			ad_url = "http://ads.example/mobile/list_bottom_468x60.html";
			ad_height = dm.widthPixels * 60 / 468;
			ad_scale = (float) dm.widthPixels / 468 * 100;
			break;
		}

		RelativeLayout.LayoutParams ad_params = new RelativeLayout.LayoutParams(
				ad_width, ad_height);
		// -1 is RelativeLayout.TRUE, so the ad is centred in its container.
		ad_params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

		ad_container.addView(ad_webview, ad_params);
		WebSettings settings = ad_webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		ad_webview.setInitialScale((int) ad_scale);
		ad_webview.loadUrl(ad_url);
		// Pages that open a new window get a child WebView placed in ad_back instead of a new
		// screen.
		ad_webview.setWebChromeClient(new WebChromeClient() {
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {
				// Only one child window is kept; any earlier one is removed first.
				ad_back.removeAllViews();
				WebView childView = new WebView(ZhuantiListActivity.this);
				WebSettings settings = childView.getSettings();
				settings.setJavaScriptEnabled(true);
				childView.setWebViewClient(new WebViewClient() {
					// Every link in the child window leaves the app as an ACTION_VIEW intent;
					// returning true stops the child from loading it itself.
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						Log.d("webview", "webview2_load:\n" + url);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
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
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				ad_back.addView(childView);
				// The transport in resultMsg carries the child back to the opener; sending the
				// message completes window creation, and returning true reports that a window was
				// made.
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(childView);
				resultMsg.sendToTarget();
				return true;
			}
		});

		// The reload listener is registered only when the list already exists.
		if(listView!=null){
			listView.setOnItemsScrolledListener(new HeadListView.OnItemsScrolledListener(){
				@Override
				public void onItemsScrolled() {
					if(ad_webview != null){
						DebugUtils.debug("webview_reload!");
						// Each time HeadListView fires this listener, which is registered with
						// ScrollRange, the ad page is reloaded.
						ad_webview.reload();
					}
				}
			},ScrollRange);
		}
	}
	
}
