// Stand-in for the Tencent QQ sign-in SDK: QQ sign-in is not available here, and login says so.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		// Calls onError before login returns; Tencent's SDK answers only after its sign-in screen.
		listener.onError(new UiError(-1, "此版本不支持QQ登录", "QQ sign-in is not available"));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
