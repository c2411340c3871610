/*
 * Hosts a sliding-menu screen whose main panel holds one fragment chosen by the integer "type"
 * extra and whose behind panel always holds SidebarFragment. onCreate builds both panels in one
 * transaction. onNewIntent swaps only the main fragment through changeFragment, and onResume
 * slides the main panel into view whenever the launch intent carried a type. The two badge methods
 * read the shared counters in MainService.newsNumItem and show or hide count buttons that exist
 * only in some fragment layouts, so every button lookup is null-checked.
 */
package com.landedor.kj.ui.single;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.landedor.kj.model.NewsCountItem;
import com.landedor.kj.ui.base.KJHomeBaseActivity;
import com.landedor.kj.ui.fragment.AlbumFragment;
import com.landedor.kj.ui.fragment.ChatFragment;
import com.landedor.kj.ui.fragment.FavoriteFragment;
import com.landedor.kj.ui.fragment.LiuyanFragment;
import com.landedor.kj.ui.fragment.RelationshipFragment;
import com.landedor.kj.ui.fragment.ShareFragment;
import com.landedor.kj.ui.fragment.SidebarFragment;
import com.landedor.kj.ui.fragment.SystemNoticeFragment;
import com.landedor.kj.ui.fragment.TaskFragment;
import com.landedor.kj.ui.fragment.UserInfoFragment;
import com.landedor.kj.ui.fragment.UserinfoMoreFragment;
import com.landedor.kj.ui.view.slidingmenu.CustomViewAbove;
import com.landedor.logic.MainService;
import com.landedor.model.Task;
import com.landedor.zipai.ui.R;

public class HomeActivity extends KJHomeBaseActivity {
	
	/**
	 * Values of the "type" extra. onCreate and onNewIntent each map every value to one fragment
	 * for kj_home_container; any other value, including the -1 used when the extra is absent,
	 * selects none.
	 */
	public static final int FRAGMENT_TYPE_CHAT = 0;                        //私信
	public static final int FRAGMENT_TYPE_LIUYAN = 1;                       //留言
	public static final int FRAGMENT_TYPE_ALBUM = 2;                        //相册
	public static final int FRAGMENT_TYPE_RELATIONSHIP = 3;                 //关系
	public static final int FRAGMENT_TYPE_SHARE = 4;                        //分享页面
	public static final int FRAGMENT_TYPE_FAVORIVE = 5;                     //我的收藏
	public static final int FRAGMENT_TYPE_TASK = 6;                         //任务
	public static final int FRAGMENT_TYPE_USERINFO = 7;                     //个人信息设置
	public static final int FRAGMENT_TYPE_USERINFOMORE = 8;                 //个人信息完善
	public static final int FRAGMENT_TYPE_SYSTEMNOTICE = 9;                 //系统消息
	
	/**
	 * Last page position reported by the sliding menu's page listener below.
	 */
	private int selected = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.kj_hp);
		// The sidebar layout becomes the behind view, and SidebarFragment is placed into its
		// kj_sidebar_container further down.
		setBehindContentView(inflate(R.layout.kj_sidebar));
		
		Intent intent = getIntent();
		FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
		// A missing extra gives -1, which falls to default and leaves the main container empty
		// while the sidebar is still added.
		switch (intent.getIntExtra("type", -1)) {
		case FRAGMENT_TYPE_CHAT:
			tr.add(R.id.kj_home_container, new ChatFragment());
			break;
		case FRAGMENT_TYPE_LIUYAN:
			tr.add(R.id.kj_home_container, new LiuyanFragment());
			break;
		case FRAGMENT_TYPE_ALBUM:
			tr.add(R.id.kj_home_container, new AlbumFragment());
			break;
		case FRAGMENT_TYPE_SHARE:
			tr.add(R.id.kj_home_container, new ShareFragment());
			break;
		case FRAGMENT_TYPE_RELATIONSHIP:
			tr.add(R.id.kj_home_container, new RelationshipFragment());
			break;
		case FRAGMENT_TYPE_FAVORIVE:
			tr.add(R.id.kj_home_container, new FavoriteFragment());
			break;
		case FRAGMENT_TYPE_TASK:
			tr.add(R.id.kj_home_container, new TaskFragment());
			break;
		case FRAGMENT_TYPE_USERINFO:
			tr.add(R.id.kj_home_container, new UserInfoFragment());
			break;
		case FRAGMENT_TYPE_USERINFOMORE:
			tr.add(R.id.kj_home_container, new UserinfoMoreFragment());
			break;
		case FRAGMENT_TYPE_SYSTEMNOTICE:
			tr.add(R.id.kj_home_container, new SystemNoticeFragment());
			break;
		default:
			break;
		}
		// Added in the same transaction as the main fragment, so both panels appear together when
		// it commits.
		tr.add(R.id.kj_sidebar_container, new SidebarFragment());
		tr.commit();
		
		super.setSlidingActionBarEnabled(true);
		
		// The behind view moves at a quarter of the above view's scroll, e.g. a 100 px drag moves
		// the sidebar 25 px.
		getSlidingMenu().setBehindScrollScale(0.25f);
		
		getSlidingMenu().setOnAboveScrollListener(new CustomViewAbove.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				selected = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	@Override
	public void onResume() {
		// getIntent() is still the intent that created the activity, because onNewIntent doesn't
		// call setIntent; so a launch with any type opens the main panel on every resume.
		if (getIntent().getIntExtra("type", -1) != -1 ) {  
			showAbove();
		}
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void refresh(Task data) { 
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Uses the same type-to-fragment mapping as onCreate, but replaces only the main panel
		// through changeFragment and leaves the sidebar alone; an unknown or missing type keeps
		// the current fragment.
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
		case FRAGMENT_TYPE_SHARE:
			changeFragment(new ShareFragment());
			break;
		case FRAGMENT_TYPE_RELATIONSHIP:
			changeFragment(new RelationshipFragment());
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
		case FRAGMENT_TYPE_SYSTEMNOTICE:
			changeFragment(new SystemNoticeFragment());
			break;	
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Hides the content badges, but recomputes the sidebar badge instead of hiding it, because
	 * that badge shows the overall total.
	 */
	private void hideNewsNum() {
		View v = this.findViewById(R.id.kj_home_container);
		Button ibtn1 = (Button)v.findViewById(R.id.kj_chat_list_bt_newchat);
		Button ibtn2 = (Button)v.findViewById(R.id.kj_album_list_bt_num);
		Button ibtn3 = (Button)v.findViewById(R.id.kj_common_list_bt_noticencount);
		Button ittn5 = (Button)v.findViewById(R.id.kj_news_center_bt_num);
		Button commentbt = findButtonById(R.id.kj_news_center_comment_bt_num, v);
		Button liuyanbt = findButtonById(R.id.kj_news_center_liuyan_bt_num, v);
		Button fansbt = findButtonById(R.id.kj_news_center_fans_bt_num, v);
		Button noticebtn = findButtonById(R.id.kj_news_center_notice_bt_num, v);
		Button btnmychat = findButtonById(R.id.kj_news_center_mychat_num, v);
		Button btnmychatabout = findButtonById(R.id.kj_news_center_mychat_about_bt_num, v);
		Button ittn6 = (Button)v.findViewById(R.id.kj_user_info_bt_noticencount);
		View home_view = this.findViewById(R.id.kj_sidebar_container);
		// The sidebar badge is looked up in the behind panel, not in the main container.
		Button ibtn4 = null;
		if (home_view != null) {
			ibtn4 = (Button)home_view.findViewById(R.id.kj_user_home_mine_bt_noticencount);
		}
		
		if (ibtn1 != null) {
			ibtn1.setVisibility(View.GONE);
		}
		if (ibtn2 != null) {
			ibtn2.setVisibility(View.GONE);
		}
		if (ibtn3 != null) {
			ibtn3.setVisibility(View.GONE);
		} 
		if (ibtn4 != null) {
			// The total is capped as text: 42 shows "42", 150 shows "99+", and a zero total or
			// absent counters hide the badge.
			if (MainService.newsNumItem != null && MainService.newsNumItem.getTotal() > 0) {
				String total = "" + MainService.newsNumItem.getTotal();
				if (MainService.newsNumItem.getTotal() > 99) {
					total = "99+";
				}
				ibtn4.setVisibility(View.VISIBLE);
				ibtn4.setText(total);
			} else {
				ibtn4.setVisibility(View.GONE);
			}
		}
		// The news-center sub-badges are hidden only when the news-center total badge exists in
		// the current layout.
		if (ittn5 != null) {
			ittn5.setVisibility(View.GONE);
			if (btnmychat != null) {
				btnmychat.setVisibility(View.GONE);
			}
			if (btnmychatabout != null) {
				btnmychatabout.setVisibility(View.GONE);
			}
			if (fansbt != null) {
				fansbt.setVisibility(View.GONE);
			}
			if (liuyanbt != null) {
				liuyanbt.setVisibility(View.GONE);
			}
			if (noticebtn != null) {
				noticebtn.setVisibility(View.GONE);
			}
			if (commentbt != null) {
				commentbt.setVisibility(View.GONE);
			}
		}
		if (ittn6 != null) {
			ittn6.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Changes nothing unless newsNumItem exists and its total is positive, so earlier badge
	 * visibility stays as it was when there are no news.
	 */
	private void showNewsNum() {
		View v = this.findViewById(R.id.kj_home_container);
		Button ibtn1 = (Button)v.findViewById(R.id.kj_chat_list_bt_newchat);
		Button ibtn2 = (Button)v.findViewById(R.id.kj_album_list_bt_num);
		Button ibtn3 = (Button)v.findViewById(R.id.kj_common_list_bt_noticencount);
		Button ittn5 = (Button)v.findViewById(R.id.kj_news_center_bt_num);
		Button commentbt = findButtonById(R.id.kj_news_center_comment_bt_num, v);
		Button liuyanbt = findButtonById(R.id.kj_news_center_liuyan_bt_num, v);
		Button fansbt = findButtonById(R.id.kj_news_center_fans_bt_num, v);
		Button noticebtn = findButtonById(R.id.kj_news_center_notice_bt_num, v);
		Button btnmychat = findButtonById(R.id.kj_news_center_mychat_num, v);
		Button btnmychatabout = findButtonById(R.id.kj_news_center_mychat_about_bt_num, v);
		Button ittn6 = (Button)v.findViewById(R.id.kj_user_info_bt_noticencount);
		View home_view = this.findViewById(R.id.kj_sidebar_container);
		Button ibtn4 = null;
		if (home_view != null) {
			ibtn4 = (Button)home_view.findViewById(R.id.kj_user_home_mine_bt_noticencount);
		}
		
		// Same cap as in hideNewsNum: any total above 99 shows as "99+".
		if (MainService.newsNumItem != null && MainService.newsNumItem.getTotal() > 0) {
			String total = "" + MainService.newsNumItem.getTotal();
			if (MainService.newsNumItem.getTotal() > 99) {
				total = "99+";
			}
			
			// Each top-level badge that exists in the current layout gets the same capped total,
			// not a count for its own page.
			if (ibtn1 != null) {
				ibtn1.setVisibility(View.VISIBLE);
				ibtn1.setText(total);
			}
			if (ibtn2 != null) {
				ibtn2.setVisibility(View.VISIBLE);
				ibtn2.setText(total);
			}
			if (ibtn3 != null) {
				ibtn3.setVisibility(View.VISIBLE);
				ibtn3.setText(total);
			}
			if (ibtn4 != null) {
				ibtn4.setVisibility(View.VISIBLE);
				ibtn4.setText(total);
			}
			if (ittn6 != null) {
				ittn6.setVisibility(View.VISIBLE);
				ittn6.setText(total);
			}
			
			// Per-category badges are handled only inside the news-center layout. Each shows its
			// own uncapped count when that count is positive. A zero count leaves the badge as it
			// was, because only hideNewsNum hides these badges.
			if (ittn5 != null) {
				ittn5.setVisibility(View.VISIBLE);
				ittn5.setText(total);
				
				NewsCountItem item = MainService.newsNumItem;
				if (btnmychat != null && item.getNew_joinmood() > 0) {
					btnmychat.setVisibility(View.VISIBLE);
					btnmychat.setText("" + item.getNew_joinmood());
				}
				
				if (btnmychatabout != null && item.getNew_allmood() > 0) {
					btnmychatabout.setVisibility(View.VISIBLE);
					btnmychatabout.setText("" + item.getNew_allmood());
				}
				
				if (fansbt != null && item.getFans() > 0) {
					fansbt.setVisibility(View.VISIBLE);
					fansbt.setText("" + item.getFans());
				}
				
				if (liuyanbt != null && item.getLeaveword() > 0) {
					liuyanbt.setVisibility(View.VISIBLE);
					liuyanbt.setText("" + item.getLeaveword());
				}
				
				if (noticebtn != null && item.getNotice() > 0) {
					noticebtn.setVisibility(View.VISIBLE);
					noticebtn.setText("" + item.getNotice());
				}
				if (commentbt != null && item.getComment() > 0) {
					commentbt.setVisibility(View.VISIBLE);
					commentbt.setText("" + item.getComment());
				}
				
			}
			
		}
	}
}
