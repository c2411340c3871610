package com.landedor.kj.ui.single;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.landedor.kj.model.NewsCountItem;
import com.landedor.kj.ui.base.KJHomeBaseActivity;
import com.landedor.kj.ui.fragment.ChatFragment;
import com.landedor.kj.ui.fragment.LiuyanFragment;
import com.landedor.kj.ui.fragment.NewsFeedFragment;
import com.landedor.logic.MainService;
import com.landedor.model.Task;
import com.landedor.zipai.ui.R;

/**
 * 个性圈首页：推荐、我关注的、我参与的、留言、私聊五个标签，各带新消息数
 */
public class KJNewsCenterHomeActivity extends KJHomeBaseActivity {
	private static final int[] TABS = { R.id.kj_home_newscenter_recommend,
			R.id.kj_home_newscenter_attent, R.id.kj_home_newscenter_in,
			R.id.kj_home_newscenter_liuyan, R.id.kj_home_newscenter_friend };
	private static final int[] NUMS = { R.id.kj_news_center_home_bt_recommend_num,
			R.id.kj_news_center_home_bt_attent_num, R.id.kj_news_center_home_bt_in_num,
			R.id.kj_news_center_home_bt_liuyan_num, R.id.kj_news_center_home_bt_friends_num };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kj_newscenter_home);
		setBehindContentView(R.layout.kj_sidebar);
		for (int id : TABS) {
			findViewById(id).setOnClickListener(this);
		}
		setSlidingActionBarEnabled(false);
		getSlidingMenu().setSlidingEnabled(false);
		showTab(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		NewsCountItem item = MainService.newsNumItem;
		if (item != null) {
			setNum(1, item.getNew_allmood());
			setNum(2, item.getNew_joinmood());
			setNum(3, item.getLeaveword());
		}
	}

	/**
	 * 私聊未读数，由私聊列表算出
	 */
	public void setNewsNum(int count) {
		setNum(4, count);
	}

	private void setNum(int tab, int count) {
		TextView num = (TextView) findViewById(NUMS[tab]);
		num.setText(Integer.toString(count));
		setShow(num, count > 0);
	}

	private void showTab(int tab) {
		for (int i = 0; i < TABS.length; i++) {
			findViewById(TABS[i]).setSelected(i == tab);
		}
		setShow(findViewById(NUMS[tab]), false);
		Bundle bundle = new Bundle();
		bundle.putInt("fromNews", 1);
		Fragment fragment;
		switch (tab) {
		case 0:
			bundle.putInt("winnow", 1);
			fragment = new ChatFragment();
			break;
		case 1:
			fragment = new ChatFragment();
			break;
		case 2:
			bundle.putInt("mychat", 1);
			fragment = new ChatFragment();
			break;
		case 3:
			fragment = new LiuyanFragment();
			break;
		default:
			// 长按删除的对话框要用context
			fragment = new NewsFeedFragment(this);
			break;
		}
		fragment.setArguments(bundle);
		changeFragment(fragment);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TABS.length; i++) {
			if (TABS[i] == v.getId())
				showTab(i);
		}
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
}
