package com.landedor.kj.ui.single;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.landedor.kj.ui.base.KJHomeBaseActivity;
import com.landedor.kj.ui.fragment.AlbumFragment;
import com.landedor.kj.ui.fragment.ChatFragment;
import com.landedor.kj.ui.fragment.RelationshipFragment;
import com.landedor.kj.ui.fragment.ShareFragment;
import com.landedor.kj.ui.fragment.TaskFragment;
import com.landedor.kj.ui.fragment.VisitInfoFragment;
import com.landedor.model.Task;
import com.landedor.zipai.ui.R;

/**
 * 别人的空间：按"type"显示他的聊天、相册、关系、分享、任务或资料，侧边栏关闭
 */
public class KJVisitHomeActivity extends KJHomeBaseActivity {
	public static final int FRAGMENT_TYPE_CHAT = 0;
	public static final int FRAGMENT_TYPE_ALBUM = 2;
	public static final int FRAGMENT_TYPE_RELATIONSHIP = 3;
	public static final int FRAGMENT_TYPE_SHARE = 4;
	public static final int FRAGMENT_TYPE_TASK = 6;
	public static final int FRAGMENT_TYPE_USERINFO = 7;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kj_hp);
		setBehindContentView(R.layout.kj_sidebar);
		Fragment fragment = getFragment(getIntent());
		if (fragment != null) {
			FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
			tr.add(R.id.kj_home_container, fragment);
			tr.commit();
		}
		setSlidingActionBarEnabled(false);
		getSlidingMenu().setSlidingEnabled(false);
		showAbove();
	}

	/**
	 * 每个fragment都从intent拿到fragment_type、uid、nickname、useritem
	 */
	private Fragment getFragment(Intent intent) {
		Fragment fragment;
		int type = intent.getIntExtra("type", -1);
		switch (type) {
		case FRAGMENT_TYPE_CHAT:
			fragment = new ChatFragment();
			break;
		case FRAGMENT_TYPE_ALBUM:
			fragment = new AlbumFragment();
			break;
		case FRAGMENT_TYPE_RELATIONSHIP:
			fragment = new RelationshipFragment();
			break;
		case FRAGMENT_TYPE_SHARE:
			fragment = new ShareFragment();
			break;
		case FRAGMENT_TYPE_TASK:
			fragment = new TaskFragment();
			break;
		case FRAGMENT_TYPE_USERINFO:
			fragment = new VisitInfoFragment();
			break;
		default:
			return null;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("fragment_type", type);
		bundle.putString("uid", intent.getStringExtra("uid"));
		bundle.putString("nickname", intent.getStringExtra("nickname"));
		bundle.putSerializable("useritem", intent.getSerializableExtra("useritem"));
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// ChatFragment还会读activity的intent
		setIntent(intent);
		Fragment fragment = getFragment(intent);
		if (fragment != null)
			changeFragment(fragment);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			animationForOld();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void refresh(Task task) {

	}

	@Override
	public void onClick(View v) {

	}
}
