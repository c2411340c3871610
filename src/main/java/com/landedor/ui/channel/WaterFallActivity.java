/*
 * Base for Shaitu image lists laid out in rows with three image slots; tapping a slot opens the
 * detail class that the subclass gives to onCreate.
 */
package com.landedor.ui.channel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.landedor.manager.SendObjManager;
import com.landedor.model.Shaitu;
import com.landedor.zipai.ui.R;

public class WaterFallActivity extends ImageChannelActivity<Shaitu> {

	protected Class finalClass;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void onCreate(Bundle savedInstanceState, Class mFinalClass) {
		super.onCreate(savedInstanceState, null, Shaitu.class);
		finalClass = mFinalClass;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.zp_list_item_ll_image1:
		case R.id.zp_list_item_ll_image2:
		case R.id.zp_list_item_ll_image3:
			startWaterFallFinalAct(v);
			break;
		}
	}

	private void startWaterFallFinalAct(View v) {
		// The tapped slot's tag must be a Shaitu; it is stored in SendObjManager under actID, the
		// same key the intent carries, and the detail screen is started under request code 6.
		Shaitu app = (Shaitu) v.getTag();
		SendObjManager.getInstance().add(actID, app);
		Intent intent = new Intent(this, finalClass);
		intent.putExtra("actID", actID);
		intent.putExtra("type", type);
		intent.putExtra("typeName", typeName);
		startActivityForResult(intent, 6);
		animationForNew();
	}

}
