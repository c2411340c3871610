/*
 * Shows a list of recommended apps, fetched with AsyncHttpClient and parsed by Gson into AppInfo
 * objects. setContent checks each entry against the installed packages to mark it for download,
 * update or launch. It also drops this app's own entry and hands the list to AppAdapter. A row tap
 * opens a web page, downloads the app or starts it. onResume runs setContent again, so the states
 * follow installs made while the user was away.
 */
package com.landedor.ui.single;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.app.MyApplication;
import com.landedor.model.Task;
import com.landedor.ui.base.BaseActivity;
import com.landedor.zipai.ui.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import shouji.gexing.framework.utils.AppUtils;
import shouji.gexing.framework.utils.ContextUtils;

public class AppActivity extends BaseActivity {

	private ListView app_lv;
	private AppAdapter mAdapter;
	private LayoutInflater mInflater;
	private AlertDialog dialog;
	private ImageButton main_back;
	private TextView main_title_text;
	/**
	 * Stays null until the first successful response; onResume checks it before reusing it.
	 */
	private ArrayList<AppInfo> appInfos;
	private AsyncHttpClient mClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
			setContentView(R.layout.main_activity_app);
			super.onCreate(savedInstanceState);
			initView();
			main_title_text.setText("应用推荐");
			mInflater = LayoutInflater.from(this);
			View footer = mInflater.inflate(R.layout.list_footer, null);
			// The footer is added with null data and is not selectable. Tapping its position
			// yields a null item, which the click listener skips.
			app_lv.addFooterView(footer, null, false);
			setListener();
			dialog = getAlertDialog();
			mClient = new AsyncHttpClient();
			mClient.setUserAgent(AppUtils.getUAStr(MyApplication.getInstance(), "gexing"));
			mClient.get(com.landedor.config.Urls.BASEURL+"appInfo.php?type=zipai", new AsyncHttpResponseHandler(){
				

				// Runs after both success and failure. It only dismisses the dialog if it is still
				// showing and the activity is not finishing.
				@Override
				public void onFinish() {
					if (dialog == null || !dialog.isShowing())
						return;
					if (AppActivity.this.isFinishing())
						return;
					dialog.dismiss();
				}

				@Override
				public void onSuccess(String json) {
					Gson gson = new Gson();
					appInfos = gson.fromJson(json, new TypeToken<ArrayList<AppInfo>>(){}.getType());
					setContent();
				}

				// On failure the list stays empty and no adapter is set; onFinish still closes the
				// dialog.
				@Override
				public void onFailure(Throwable error, String content) {
				}
			});
	}
	
	private void initView(){
		app_lv = (ListView) findViewById(R.id.app_lv);
		main_title_text = (TextView) findViewById(R.id.main_title_text);
		main_back = (ImageButton ) findViewById(R.id.main_back);
	}
	
	private void setListener() {
		app_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppInfo appInfo = ((AppInfo) parent.getAdapter().getItem(position));
				if (appInfo != null) {
					// A non-empty weburl takes priority over install state and opens
					// NotificationWebViewActivity with the url and name extras.
					if (!appInfo.getWeburl().equals("")) {
						Intent appIntent = new Intent(AppActivity.this, NotificationWebViewActivity.class);
						appIntent.putExtra("url", appInfo.getWeburl());
						appIntent.putExtra("name", appInfo.getAppname());
						startActivity(appIntent);
					} else {
						if (appInfo.isDownOrStart()) {
							ContextUtils.loadApp(AppActivity.this, appInfo.getUrl());
						} else {
							ContextUtils.startApp(AppActivity.this, appInfo.getPackagename());
						}
					}
				}

			}
		});

		main_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {

	}

	@Override
	public void refresh(Task task) {
	}

	@Override
	public void onResume() {
		super.onResume();
		if(appInfos != null && !appInfos.isEmpty()) {
			setContent();
		}
	}
	private void setContent(){
		AppInfo deleteInfo = null;
		// A null context means the package is not installed, so the entry gets the download state.
		// If it is installed and the version string equals versioncode, the entry is set to
		// launch. If the version differs, for example installed "1.2" against listed "1.3", the
		// entry is marked both update and download.
		for (AppInfo appInfo : appInfos) {
			Context mContext = ContextUtils.getContext(this, appInfo.getPackagename());
			if (appInfo.getPackagename().equals(this.getPackageName())) {
				deleteInfo = appInfo;
			}
			if (mContext == null) {
				appInfo.setDownOrStart(true);
			} else {
				String versionCode = ContextUtils.getVersionStr(mContext);
				if (versionCode.equals(appInfo.getVersioncode())) {
					appInfo.setDownOrStart(false);
				} else {
					appInfo.setUpdate(true);
					appInfo.setDownOrStart(true);
				}
			}
		}

		// The own-package entry is removed after the loop, because removing it during the for-each
		// would throw ConcurrentModificationException.
		if (deleteInfo != null) {
			appInfos.remove(deleteInfo);
		}

		// The adapter is created once; later calls pass the refreshed list through setList.
		if (mAdapter == null) {
			mAdapter = new AppAdapter(this, appInfos);
			app_lv.setAdapter(mAdapter);
		} else {
			mAdapter.setList(appInfos);
		}
	
	}
}
