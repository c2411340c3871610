/*
 * Shows one group entry in a list under a title bar, with a banner ad and a delete button that
 * only the group's owner sees. onCreate reads the intent in getData before init, because init
 * needs group, type and typeName to build the title, the button state and the adapter. Finished
 * network tasks come back through refresh, which checks the JSON reply by task type, updates the
 * shared group object, saves flower and egg records locally and redraws the list. Deleting runs
 * from the alertCancel dialog, to a type-38 Task, to refresh, which returns the group to the
 * caller under actID.
 */
package com.landedor.ui.itemfinal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landedor.app.GexingAD;
import com.landedor.db.EggData;
import com.landedor.db.FlowerData;
import com.landedor.logic.MainService;
import com.landedor.manager.ActivityManager;
import com.landedor.manager.SendObjManager;
import com.landedor.model.QQGroup;
import com.landedor.model.Task;
import com.landedor.ui.adapter.itemfinal.QQGroupFinalAdapter;
import com.landedor.ui.base.BaseActivity;
import com.landedor.ui.single.MainActivity;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class QQGroupFinalActivity extends BaseActivity {
	/**
	 * Looked up in SendObjManager by the intent's "actID" extra; stays null when the extra is
	 * absent, and init then closes the screen.
	 */
	private QQGroup group;
	
	private TextView titleTv;
	private ListView groupLv;
	
	/**
	 * Passed on to the adapter, to the delete URL and to the local flower and egg records, so all
	 * of them use the same category key.
	 */
	private String type;
	private String typeName;
	
	private QQGroupFinalAdapter adapterForGroup;
	
	/**
	 * Set only when deletion is confirmed, and cancelled in refresh case 38 on both success and
	 * failure.
	 */
	private AlertDialog myDialog;
	
	/**
	 * Starts at 1 and is changed only through setPage.
	 */
	private int page = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_final);
		
		// Must run before init, which reads group, type and typeName.
		getData();
		init();
	}
	
	private void getData(){
		Intent getIntent = getIntent();
		
		// -1 marks a missing extra, so no lookup is made and group stays null.
		int getId = getIntent.getIntExtra("actID", -1);
		if(getId != -1){
			group = (QQGroup)SendObjManager.getInstance().get(getId);
		}
		
		type = getIntent.getStringExtra("type");
		typeName = getIntent.getStringExtra("typeName");
	}
	
	protected RelativeLayout ad_container;
	private void initDomobAD(){
		ad_container = (RelativeLayout)findViewById(R.id.item_ad);
		GexingAD.initAD(this, ad_container);
	}
	
	private void init(){
		
		titleTv = findTextViewById(R.id.title_final_tv_title);
		titleTv.setText(typeName + "正文");
		
		// Tapping the title scrolls the list back to its first row.
		titleTv.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				groupLv.setSelection(0);
			}});
		
		Button deleteBt = findButtonById(R.id.title_final_bt_delete);
		deleteBt.setOnClickListener(this);
		View home_right = findImageButtonById(R.id.title_final_bt_right_home);
		home_right.setOnClickListener(this);
		
		/*删除按钮设置*/
		if(MainService.user != null && group != null && MainService.user.getId() == group.getUserID()){
			deleteBt.setVisibility(View.VISIBLE);
		}
		else{
			home_right.setVisibility(View.VISIBLE);
		}
		
		findImageButtonById(R.id.title_final_ib_return).setOnClickListener(this);
		
		groupLv = (ListView)findViewById(R.id.group_final_lv);
		if(group != null){
			adapterForGroup = new QQGroupFinalAdapter(this, group, groupLv, type, typeName);
			groupLv.setAdapter(adapterForGroup);
		}
		else{
			// Without a group there is nothing to list, so the screen closes right after the
			// message.
			toast("暂没有分组信息");
			finish();
		}
		
		
		initDomobAD();
	}
	
	public void onClick(View v){
		switch(v.getId()){
			
			case R.id.title_final_ib_return:
				finish();
				animationForOld();
				
				break;
				
			case R.id.title_final_bt_delete:
				alertCancel();

				break;
				
			case R.id.title_final_bt_right_home:
				backMain();
				
				break;
		}
	}
	
	private void backMain(){
		debug("backMain()");
		ActivityManager manager = ActivityManager.getInstance();
		Set<Integer> keySet = manager.getActivityKeySet();
		// key is an Integer and actID is unboxed for the comparison, so ids are compared by value.
		// Every registered activity except this one is finished before MainActivity starts.
		for(Integer key : keySet){
			if(key != actID){
				manager.getActivity(key).finish();
			}
		}
		
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		animationForOld();
		finish();
	}
	
	public void refresh(Task task) {
		switch (task.getTaskType()) {
			/* 鲜花+1 */
			case 6:
				
				// The reply is a JSON string; jo.get throws JSONException when "result" is
				// missing, which the catch below handles, and any value other than "ok" counts as
				// failure.
				String result = (String) task.getData();
				try {
					JSONObject jo = new JSONObject(result);
					boolean r = "ok".equals(jo.get("result"));
					if (r) {
						toast("鲜花+1");

						group.addFlower();
						
						// Stays empty for a logged-out user, so the flower is saved under an empty
						// user id.
						String uid = "";
						if(MainService.user != null){
							uid = MainService.user.getId() + "";
						}
						
						FlowerData.saveFlower(this, uid, group.getId()+"", type);

						adapterForGroup.notifyDataSetChanged();
					}
					else {
						toast("送鲜花失败了");
					}
				} catch (JSONException e) {
					exception(e);
				}
				break;
			
			/* 收藏或取消收藏 */
			case 7:
				
				String favoriteResult = (String) task.getData();
				
				JSONObject jo = null;
				try {
					jo = new JSONObject(favoriteResult);
					// getString throws when "result" is missing, so the catch shows the generic
					// failure message.
					String resultFavorite = jo.getString("result");

					if ("ok".equals(resultFavorite)) {
						toast("收藏成功");

						// "ok" and "cancel" call addFavorite with opposite flags; an "error" reply
						// only shows the server message.
						group.addFavorite(false);
					}else if("cancel".equals(resultFavorite)){
						
						toast("取消收藏成功");

						group.addFavorite(true);
					}else if("error".equals(resultFavorite)){
						toast(jo.getString("message"));
					}

				} catch (JSONException e) {
					exception(e);
					toast("失败了");
				}

				// Sits outside the try, so the list is redrawn even after a parse failure.
				adapterForGroup.notifyDataSetChanged();
				break;

				/*删除分组*/
			case 38:
				String request = (String)task.getData();
				try{
					JSONObject joDelete = new JSONObject(request);
					if(joDelete.getString("result").equals("ok")){
						toast("删除成功");
						myDialog.cancel();
						
						// The deleted group goes back into SendObjManager under this activity's
						// actID, and the same id is returned in the result intent so the caller
						// can fetch it.
						SendObjManager.getInstance().add(actID, group);
						Intent intent = new Intent();
						intent.putExtra("actID", actID);
						setResult(RESULT_OK, intent);
						finish();
						
						animationForOld();
					}else{
						myDialog.cancel();
						toast(joDelete.getString("message"));
					}
				}catch(JSONException e){
					exception(e);
				}
				
				break;
			
			/*送鸡蛋*/	
			case 114:
				
				String eggResult = (String)task.getData();
				JSONObject eggJo = null;
				try {
					eggJo = new JSONObject(eggResult);

					// Same check as the flower case: a missing "result" throws, and any value
					// other than "ok" is a failure.
					boolean eggR = "ok".equals(eggJo
							.get("result"));
					if (eggR) {

						toast("鸡蛋+1");

						group.addEgg();

						String uidEgg = "";
						if (MainService.user != null) {
							uidEgg = MainService.user.getId()+"";
						}

						// Records the egg per user, group id and type, just as flowers are
						// recorded.
						EggData.saveEgg(this, uidEgg, group.getId()+"", type);

						adapterForGroup.notifyDataSetChanged();
					} else {
						toast("送鸡蛋失败了");
					}

				} catch (JSONException e) {
					exception(e);
				}
				
				break;
		}
	}
	
	
	private void alertCancel(){
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage("是否删除当前分组？");
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				myDialog = getAlertDialog();
				
				// The Task carries actID, type 38 and the delete URL; its reply is handled in
				// refresh case 38.
				new Task(actID, 38, UrlUtils.delete(group.getId(), type));
			}
		});
		
		ab.setNegativeButton("取消", null);
		// Consumes the back key, so the dialog closes only through one of its buttons.
		ab.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
			}
		});
		
		ab.create().show();
	}
	
	public void setPage(int page){
		this.page = page;
	}
	
	public int getPage(){
		return this.page;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back closes the screen with the same exit animation as the return button, instead of the
		// default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			animationForOld();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	/*=========================webview调试====================*/
	protected WebView ad_webview;
	protected LinearLayout ad_back;
	protected String ad_url = "http://ads.portal.example/mobile/list_bottom_468x60.html";
	
	@SuppressWarnings("unused")
	private void initAd() {
		String ad_size = MobclickAgent.getConfigParams(this, "ad_size");
		ad_container = (RelativeLayout) findViewById(R.id.item_ad);
		ad_webview = new WebView(this);
		ad_back = (LinearLayout) findViewById(R.id.item_ad_back);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int ad_height;
		int ad_width = dm.widthPixels;
		float ad_scale;
		int mode;
		// Maps the remote "ad_size" setting to a layout mode; any value other than "640" or "960"
		// falls back to the 468-wide banner.
		if (ad_size.equals("468")) {
			mode = 0;
		} else if (ad_size.equals("640")) {
			mode = 1;
		} else if (ad_size.equals("960")) {
			mode = 2;
		} else {// 默认
			mode = 0;
		}
		switch (mode) {
			case 0:
				ad_url = "http://ads.portal.example/mobile/list_bottom_468x60.html";
				// Height keeps the banner's 60-pixel-tall shape at full screen width, and the
				// scale is a percentage. For example, a width of 1080 gives 1080*60/468 = 138
				// after integer division, and a scale of 230.77, which is cast to 230.
				ad_height = dm.widthPixels * 60 / 468;
				ad_scale = dm.widthPixels / 468f * 100;
				break;
			case 1:
				ad_url = "http://ads.portal.example/mobile/list_bottom_640x60.html";
				ad_height = dm.widthPixels * 60 / 640;
				ad_scale = dm.widthPixels / 640f * 100;
				break;
			case 2:
				ad_url = "http://ads.portal.example/mobile/list_bottom_960x60.html";
				ad_height = dm.widthPixels * 60 / 960;
				ad_scale = dm.widthPixels / 960f * 100;
				break;
			default:
				ad_url = "http://ads.portal.example/mobile/list_bottom_468x60.html";
				ad_height = dm.widthPixels * 60 / 468;
				ad_scale = dm.widthPixels / 468f * 100;
				break;
		}
		
		//==========ad setting
		
		RelativeLayout.LayoutParams ad_params = new RelativeLayout.LayoutParams(ad_width, ad_height);
		// The WebView takes the whole screen width and the computed height, centred in the ad
		// container.
		ad_params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		ad_container.addView(ad_webview, ad_params);
		
		WebSettings settings = ad_webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		// Multiple windows plus automatic window opening let page scripts open new windows, which
		// reach onCreateWindow below.
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		ad_webview.setInitialScale((int) ad_scale);
		ad_webview.loadUrl(ad_url);
		
		ad_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {
				// ad_back is cleared first, so it holds at most one child WebView at a time.
				ad_back.removeAllViews();
				final WebView childView = new WebView(QQGroupFinalActivity.this);
				WebSettings settings = childView.getSettings();
				settings.setJavaScriptEnabled(true);
				childView.setWebViewClient(new WebViewClient() {
					
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						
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
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT));
				ad_back.addView(childView);
				// The new window gets its WebView by placing childView in the transport carried by
				// resultMsg and sending that message back.
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(childView);
				resultMsg.sendToTarget();
				return true;
			}
		});
	}
	
	
}
