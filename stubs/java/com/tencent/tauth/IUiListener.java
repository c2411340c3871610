// Stand-in for the Tencent QQ sign-in SDK: answer of a sign-in.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	public void onComplete(JSONObject response);

	public void onError(UiError error);

	public void onCancel();
}
