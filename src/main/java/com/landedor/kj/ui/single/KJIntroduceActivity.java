package com.landedor.kj.ui.single;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.landedor.kj.ui.base.KJBaseActivity;
import com.landedor.logic.MainService;
import com.landedor.ui.single.LoginActivity;
import com.landedor.zipai.ui.R;

/**
 * 个性圈介绍页，给未登录的用户看；进入先登录（或注册），登录页返回时已登录就告诉调用者
 */
public class KJIntroduceActivity extends KJBaseActivity {
	private static final int REQUEST_CODE_LOGIN = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kj_introduce);
		findViewById(R.id.kj_introduce_enter).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kj_introduce_enter:
			startActivityForResult(LoginActivity.class, REQUEST_CODE_LOGIN);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_LOGIN && MainService.user != null) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
