/*
 * Hosts a single full-screen fragment chosen by the "type" intent extra, inside a sliding-menu
 * layout whose sliding is turned off. onCreate builds one argument Bundle from the intent's uid,
 * nickname and useritem, then adjusts it for some types. It adds the matching fragment in one
 * transaction. onNewIntent swaps in a fresh fragment of the new type through changeFragment,
 * without arguments. Back and the return button both close the activity.
 */
package com.landedor.kj.ui.single;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.landedor.kj.ui.base.KJHomeBaseActivity;
import com.landedor.kj.ui.fragment.AlbumFragment;
import com.landedor.kj.ui.fragment.ChatFragment;
import com.landedor.kj.ui.fragment.FavoriteFragment;
import com.landedor.kj.ui.fragment.LiuyanFragment;
import com.landedor.kj.ui.fragment.RelationshipFragment;
import com.landedor.kj.ui.fragment.ShareFragment;
import com.landedor.kj.ui.fragment.TaskFragment;
import com.landedor.kj.ui.fragment.UserInfoFragment;
import com.landedor.kj.ui.fragment.UserinfoMoreFragment;
import com.landedor.kj.ui.fragment.VisitInfoFragment;
import com.landedor.model.Task;
import com.landedor.zipai.ui.R;

public class SelfHomeActivity extends KJHomeBaseActivity {
	/**
	 * Values of the "type" extra, matched in both onCreate and onNewIntent.
	 */
	public static final int FRAGMENT_TYPE_CHAT = 0;
	public static final int FRAGMENT_TYPE_LIUYAN = 1;
	public static final int FRAGMENT_TYPE_ALBUM = 2;
	public static final int FRAGMENT_TYPE_RELATIONSHIP = 3;
	public static final int FRAGMENT_TYPE_SHARE = 4;
	public static final int FRAGMENT_TYPE_FAVORIVE = 5;
	public static final int FRAGMENT_TYPE_TASK = 6;
	public static final int FRAGMENT_TYPE_USERINFO = 7;
	public static final int FRAGMENT_TYPE_USERINFOMORE = 8;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kj_sidebar);
		// The kj_hp layout goes behind the content as the sliding menu, which the end of onCreate
		// makes unreachable.
		setBehindContentView(R.layout.kj_hp);
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tr = fm.beginTransaction();
		
		
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				// A missing extra gives -1, which falls to the default branch.
				int FRAGMENT_TYPE = intent.getIntExtra("type", -1);
				bundle.putInt("fragment_type", FRAGMENT_TYPE);
				bundle.putString("uid", intent.getStringExtra("uid"));
				bundle.putString("nickname", intent.getStringExtra("nickname"));
				bundle.putSerializable("useritem", intent.getSerializableExtra("useritem"));
				switch (intent.getIntExtra("type", -1)) {
				// Chat overrides fragment_type to -1, forwards "mychat" (-1 when absent) and marks
				// fromNews as 1.
				case FRAGMENT_TYPE_CHAT:
					ChatFragment chatFragment = new ChatFragment();
					bundle.putInt("fragment_type", -1);
					bundle.putInt("mychat", getIntent().getIntExtra("mychat", -1));
					bundle.putInt("fromNews", 1);
					chatFragment.setArguments(bundle);
					tr.add(R.id.kj_home_container, chatFragment);
					break;
				// Like chat, the message list gets fragment_type -1 and fromNews 1.
				case FRAGMENT_TYPE_LIUYAN:
					LiuyanFragment liuyanFragment = new LiuyanFragment();
					bundle.putInt("fragment_type", -1);
					bundle.putInt("fromNews", 1);
					liuyanFragment.setArguments(bundle);
					tr.add(R.id.kj_home_container, liuyanFragment);
					break;
				case FRAGMENT_TYPE_ALBUM:
					AlbumFragment albumFragment = new AlbumFragment();
					albumFragment.setArguments(bundle);
					tr.add(R.id.kj_home_container, albumFragment);
					break;
				case FRAGMENT_TYPE_RELATIONSHIP:
					RelationshipFragment relationshipFragment = new RelationshipFragment();
					relationshipFragment.setArguments(bundle);
					tr.add(R.id.kj_home_container, relationshipFragment);
					break;
				case FRAGMENT_TYPE_SHARE:
					ShareFragment shareFragment = new ShareFragment();
					shareFragment.setArguments(bundle);
					tr.add(R.id.kj_home_container, shareFragment);
					break;
				case FRAGMENT_TYPE_FAVORIVE:
					FavoriteFragment favoriteFragment = new FavoriteFragment();
					favoriteFragment.setArguments(bundle);
					tr.add(R.id.kj_home_container, favoriteFragment);
					break;
				case FRAGMENT_TYPE_TASK:
					TaskFragment taskFragment = new TaskFragment();
					taskFragment.setArguments(bundle);
					tr.add(R.id.kj_home_container, taskFragment);
					break;
				// Type 7 shows VisitInfoFragment here, while unknown or missing types show
				// UserInfoFragment with fromActivity set to 1.
				case FRAGMENT_TYPE_USERINFO:
					VisitInfoFragment uesrFragment = new VisitInfoFragment();
					uesrFragment.setArguments(bundle);
					tr.add(R.id.kj_home_container, uesrFragment);
					break;
				case FRAGMENT_TYPE_USERINFOMORE:
					UserinfoMoreFragment userinfoMoreFragment = new UserinfoMoreFragment();
					userinfoMoreFragment.setArguments(bundle);
					tr.add(R.id.kj_home_container, userinfoMoreFragment);
					break;
				default:
					bundle.putInt("fromActivity", 1);
					UserInfoFragment uesrFragment2 = new UserInfoFragment();
					uesrFragment2.setArguments(bundle);
					tr.add(R.id.kj_home_container, uesrFragment2);
					break;
				}
				
				// Commits the single add once a branch is chosen, then turns off the action-bar
				// sliding and the menu swipe.
				tr.commit();
				setSlidingActionBarEnabled(false);
				getSlidingMenu().setSlidingEnabled(false);
	
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		switch (intent.getIntExtra("type", -1)) {
		case FRAGMENT_TYPE_CHAT:
			changeFragment(new ChatFragment());
			break;
		case FRAGMENT_TYPE_LIUYAN:
			changeFragment(new LiuyanFragment());
			break;
		case FRAGMENT_TYPE_ALBUM:
			changeFragment(new AlbumFragment());
			break;
		case FRAGMENT_TYPE_RELATIONSHIP:
			changeFragment(new RelationshipFragment());
			break;
		case FRAGMENT_TYPE_SHARE:
			changeFragment(new ShareFragment());
			break;
		case FRAGMENT_TYPE_FAVORIVE:
			changeFragment(new FavoriteFragment());
			break;
		case FRAGMENT_TYPE_TASK:
			changeFragment(new TaskFragment());
			break;
		case FRAGMENT_TYPE_USERINFO:
			changeFragment(new UserInfoFragment());
			break;
		case FRAGMENT_TYPE_USERINFOMORE:
			changeFragment(new UserinfoMoreFragment());
			break;
		default:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes back and closes the activity with the exit animation, regardless of which
		// fragment is shown.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
			animationForOld();
			return true;
		}
		else return super.onKeyDown(keyCode, event);
	}

	@Override
	public void refresh(Task arg0) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.kj_user_info_ib_return:
			this.finish();
			break;

		default:
			break;
		}
		
	}
}
