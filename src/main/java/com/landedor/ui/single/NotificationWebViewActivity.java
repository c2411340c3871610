/*
 * Shows a web page in a WebView, taking the address and title from the launching intent: either
 * the plain "url" and "name" extras, or, when "isfn" is true, the "url" and "name" keys of a JSON
 * string in "data". onNewIntent repeats the same extraction, so a reused instance loads the new
 * page in place. Clicked links stay in this WebView, and downloads are handed to another app. The
 * progress bar shows while a page loads, and the back key walks the WebView history before
 * leaving.
 */
package com.landedor.ui.single;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.model.Task;
import com.landedor.ui.base.BaseActivity;
import com.landedor.zipai.ui.R;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;

public class NotificationWebViewActivity extends BaseActivity {

	private WebView web;
	private ProgressBar webBar;
	private ImageButton back;
	private TextView app_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_web);
		web = (WebView) findViewById(R.id.web);
		webBar = (ProgressBar) findViewById(R.id.web_view_progress);
		back =(ImageButton)findViewById(R.id.back);
		app_name =(TextView)findViewById(R.id.app_name);
		back.setOnClickListener(this);
		
		app_name.setText(getIntent().getStringExtra("name"));
		
		// Type 1 hides both the title bar and its shadow, so the page fills the screen.
		if (getIntent().getIntExtra("type", 0) == 1){
			findViewById(R.id.app_web_rl_title).setVisibility(View.GONE);
			findViewById(R.id.app_web_iv_shadow).setVisibility(View.GONE);
		}

		String url = null;
		boolean isfn = getIntent().getBooleanExtra("isfn", false);
		if (isfn){
			// getString throws when a key is missing; if "url" is absent, url stays null and the
			// failure toast below appears, but if only "name" is absent, url is already set and
			// the page still loads with the title from the "name" extra.
			try {
				JSONObject data = new JSONObject(getIntent().getStringExtra("data"));
				url = data.getString("url");
				String name = data.getString("name");
				if (name != null && !name.equals(""))
					app_name.setText(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			url = getIntent().getStringExtra("url");
		}

		web.setWebViewClient(new webViewClient());
		WebSettings settings = web.getSettings();
		settings.setJavaScriptEnabled(true);
		web.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Caching is off, so every load fetches the page again from the network.
		web.getSettings().setAppCacheEnabled(false);
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// A download is passed to an ACTION_VIEW intent for its URL, so whichever app handles that
		// URL receives the file.
		web.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				webBar.setVisibility(View.VISIBLE);
				webBar.setProgress(newProgress);
			}
		});
		// A null or empty url loads nothing and only shows a failure toast.
		if (url != null && !url.equals("")) {
			web.loadUrl(url);
		} else {
			Toast.makeText(this, "打开连接失败", Toast.LENGTH_SHORT).show();
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by the WebView history until no earlier page is left; then the default
		// behaviour closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
			web.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		DebugUtils.debug("on new intent");
		String url = null;
		boolean isfn = intent.getBooleanExtra("isfn", false);
		if (isfn){
			try {
				JSONObject data = new JSONObject(intent.getStringExtra("data"));
				DebugUtils.debug(data.toString());
				url = data.getString("url");
				String name = data.getString("name");
				if (name != null && !name.equals(""))
					app_name.setText(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			url = intent.getStringExtra("url");
		}
		if (url != null && !url.equals("")) {
			DebugUtils.debug("url:" + url);
			web.loadUrl(url);
		} else {
			Toast.makeText(this, "打开连接失败", Toast.LENGTH_SHORT).show();
		}
	}

	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 如果不需要其他对点击链接事件的处理返回true，否则返回false
			view.loadUrl(url);
			// Loading the URL in the same view and returning true keeps navigation inside this
			// WebView instead of an external browser.
			return true;
		};

		@Override
		public void onPageFinished(WebView view, String url) {
			webBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void refresh(Task task) {

	}
}
