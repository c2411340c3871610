/*
 * Keeps the received tag lists unchanged and adds two behaviours. The write button opens
 * WriteZipaiActivity with actID, type and typeName for a signed-in user, or the login screen
 * otherwise. The back key triggers an exit prompt.
 */
package com.landedor.ui.tags;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.landedor.logic.MainService;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.write.WriteZipaiActivity;
import com.landedor.zipai.ui.R;

public class ZipaiTagsActivity extends TagsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }
	
	@Override
	public void operateTagsList(){
		//原生模式，不做任何修改
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
		case R.id.title_ib_write://写自拍
			if (MainService.user!=null){
				Intent intent=new Intent(this,WriteZipaiActivity.class);
				intent.putExtra("actID", actID);
				intent.putExtra("type", type);
				intent.putExtra("typeName", typeName);
				this.startActivityForResult(intent,5);
				this.animationForNew();
			}else{
				Intent intent=new Intent();
				intent.setClass(this, LoginActivity.class);
				this.startActivityForResult(intent, 7);//登录后回调处理
				this.animationForNew();
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {//返回键交给退出处理，其他往上传递
		boolean returnned=true;
		// Back is consumed by returning true and shows the exit prompt instead of closing the
		// screen. Every other key returns the base class's result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainService.alertExit(this);
		}else
			returnned=super.onKeyDown(keyCode, event);
		return returnned;
	}
}
