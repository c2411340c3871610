/*
 * Base activity that reports the activity lifecycle to the Umeng and Baidu statistics SDKs.
 * onResume and onPause are reported as a pair to both, and Umeng error reporting is switched on in
 * onCreate.
 */
package com.landedor.ui.base;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

/**
 * 界面基类：友盟和百度统计
 */
public abstract class StatisticsBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}
}
