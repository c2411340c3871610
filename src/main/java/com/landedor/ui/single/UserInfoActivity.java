/*
 * Shows one user's profile page and lets the viewer open that user's lists and content. onCreate
 * reads the "uid" extra and wires the fixed buttons. onStart, the refresh button and a RESULT_OK
 * return from a list page each post a type-5 Task, and refresh(Task) then fills every profile view
 * from the returned User and attaches the remaining click listeners. The user field is null until
 * that first result arrives, and most onClick branches read it. When the viewed uid matches
 * MainService.user, the page is treated as the viewer's own: the more button shows, the cached
 * global user is replaced, and unread badges for fans and messages appear.
 */
package com.landedor.ui.single;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.app.GexingClient;
import com.landedor.config.Urls;
import com.landedor.logic.MainService;
import com.landedor.manager.SendObjManager;
import com.landedor.model.Task;
import com.landedor.model.User;
import com.landedor.ui.base.BaseActivity;
import com.landedor.ui.favorite.ShaituFavriteActivity;
import com.landedor.ui.itemfinal.ShaituFinalActivity;
import com.landedor.ui.user.UserActivity;
import com.landedor.ui.useritem.UserGroupActivity;
import com.landedor.ui.useritem.UserQianmingActivity;
import com.landedor.ui.useritem.UserRijiActivity;
import com.landedor.ui.useritem.UserShaituActivity;
import com.landedor.ui.useritem.UserTouxiangActivity;
import com.landedor.ui.useritem.UserWangmingActivity;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.view.CircularImage;
import com.landedor.zipai.ui.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity, which supplies actID, the view-finding helpers, the slide animations and
 * the refresh callback overridden below to handle the tasks this class posts under actID.
 */
public class UserInfoActivity extends BaseActivity {
	/**
	 * Request code for the follow, fans and message lists; a RESULT_OK reply carries a "uid" that
	 * this page then loads instead.
	 */
	public final static int NEWUSER = 1;
	/**
	 * Taken from the "uid" extra, 0 when absent, and replaced by the uid a list page returns.
	 */
	private long uid;
	private LinearLayout progressLl;
	/**
	 * Null until the first type-5 result; a type-32 result flips its followed flag in place.
	 */
	private User user;
	private Button editBt;
	private Button followBt;
	private LinearLayout avatarLl;
	private CircularImage avatarCiv;
	private FrameLayout noticeFl;
	private FrameLayout fansFl;
	private FrameLayout messageFl;	
	private ListView listView;
	private TextView noneTv;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Only reset to 1 here and read through getPage; nothing in this class advances it.
	 */
	private int page = 1;
	private ImageButton moreBt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		uid = getIntent().getLongExtra("uid", 0);
		editBt = (Button) findViewById(R.id.userinfo_bt_edit);
		followBt = (Button) findViewById(R.id.userinfo_bt_follow);
		followBt.setOnClickListener(this);
		progressLl = (LinearLayout) findViewById(R.id.userinfo_ll_progress);
		// Stays visible until refresh handles the type-5 result, so the first load always shows
		// the spinner.
		progressLl.setVisibility(View.VISIBLE);
		moreBt = findImageButtonById(R.id.userinfo_ib_more);
		moreBt.setOnClickListener(this);
		findImageButtonById(R.id.userinfo_ib_back).setOnClickListener(this);
		findImageButtonById(R.id.userinfo_ib_refresh).setOnClickListener(this);
		findLinearLayoutById(R.id.userinfo_ll_fans).setOnClickListener(this);
		findLinearLayoutById(R.id.userinfo_ll_message).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		//是不是自己的主页
		if (null!=MainService.user&&MainService.user.getId()==uid) {
			moreBt.setVisibility(View.VISIBLE);
		}else {
			moreBt.setVisibility(View.GONE);
		}
		// Posted on every onStart, so coming back from any other page reloads the profile.
		new Task(actID, 5,
				UrlUtils.getUserInfo(uid));
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.list_user_ll_content:
			// The tapped list item is stored under actID; ShaituFinalActivity receives actID as an
			// extra.
			SendObjManager.getInstance().add(actID, listView.getItemAtPosition(listView.getPositionForView(view)));
			Intent intentContent = new Intent(this,
					ShaituFinalActivity.class);
			intentContent.putExtra("actID", actID);
			intentContent.putExtra("comment", true);			
			startActivity(intentContent);
			break;
		case R.id.userinfo_ib_back:
			finishThis();
			break;
		case R.id.userinfo_ib_refresh:
			progressLl.setVisibility(View.VISIBLE);
			// Starting over from page 1 before the same type-5 reload used by onStart.
			page = 1;
			new Task(actID, 5,
					UrlUtils.getUserInfo(uid));
			break;
		case R.id.userinfo_ib_more:
			Intent intentUserInfoMore = new Intent(this,
					UserInfoMoreActivity.class);
			startActivity(intentUserInfoMore);
			animationForNew();
			break;				
		case R.id.userinfo_bt_follow:
			// Following needs a logged-in user, so a guest is sent to the login page instead.
			if (MainService.user==null) {
				Intent intentLogin = new Intent(this,
						LoginActivity.class);
				startActivity(intentLogin);
				animationForNew();
			} else if (user != null) {
				// The URL is built from the current followed state, and the type-32 result only
				// toggles that flag locally, so the button text flips without a reload.
				new Task(actID, 32, UrlUtils.follow(
						user.isIs_followed(), user.getId()));
			}
			break;
		case R.id.userinfo_bt_edit:
			Intent intentInfoSet = new Intent(this, InfoSetActivity.class);
			startActivity(intentInfoSet);
			animationForNew();
			break;
		case R.id.userinfo_tv_follow:
			Intent intent = new Intent(this, UserActivity.class);
			// The follow text view gets its listener only in refresh, so user is already loaded
			// when this branch runs.
			intent.putExtra("uid", user.getId());
			intent.putExtra("title", "关注");
			intent.putExtra("action", "follow_list");
			startActivityForResult(intent, NEWUSER);
			animationForNew();
			break;
		case R.id.userinfo_ll_fans:
			// The fans and message rows get listeners in onCreate, so a tap can arrive before the
			// first load.
			if (user == null) {
				break;
			}
			if (MainService.newFans>0&&user.getId()==MainService.user.getId()) {
				new Task(actID, 41, UrlUtils
						.clearMessageCount("fans"));
				// The local count is zeroed and the badge hidden at once; the type-41 result falls
				// to the default case in refresh and is not checked.
				MainService.newFans = 0;
				fansFl.setVisibility(View.GONE);
			}
			Intent intentFans = new Intent(this, UserActivity.class);
			intentFans.putExtra("uid", user.getId());
			intentFans.putExtra("title", "粉丝");
			intentFans.putExtra("action", "fans_list");
			startActivityForResult(intentFans, NEWUSER);
			animationForNew();
			break;
		case R.id.userinfo_ll_message:
			if (user == null) {
				break;
			}
			if (MainService.newMessage>0&&user.getId()==MainService.user.getId()) {
				new Task(actID, 41, UrlUtils
						.clearMessageCount("leaveword"));
				MainService.newMessage = 0;
				messageFl.setVisibility(View.GONE);
			}			
			Intent intentMessage = new Intent(this, MessageActivity.class);
			intentMessage.putExtra("uid", user.getId());
			startActivityForResult(intentMessage, NEWUSER);
			animationForNew();
			break;
		case R.id.userinfo_tv_favorite:
			// The favorite list is opened only on the viewer's own page; on other pages the tap
			// does nothing.
			if (MainService.user!=null
					&&user.getId()==MainService.user.getId()) {
				startFavoriteAct(ShaituFavriteActivity.class, "zipai", "自拍");
			}
			break;
		case R.id.userinfo_ll_notice:
			if (MainService.newNotice>0&&user.getId()==MainService.user.getId()) {
				new Task(actID, 41,
						UrlUtils.clearMessageCount("notice"));
				MainService.newNotice = 0;
				noticeFl.setVisibility(View.GONE);
			}
			Intent intentNotice = new Intent(this, NoticeActivity.class);
			intentNotice.putExtra("uid", MainService.user.getId());
			startActivity(intentNotice);
			animationForNew();
			break;
		case R.id.userinfo_tv_shaitu:
			startUserItemAct(UserShaituActivity.class, "shaitu", "美图");
			break;
		case R.id.userinfo_tv_zipai:
			startUserItemAct(UserShaituActivity.class, "zipai", "自拍");
			break;
		case R.id.userinfo_tv_bizhi:
			startUserItemAct(UserShaituActivity.class, "bizhi", "壁纸");
			break;
		case R.id.userinfo_tv_riji:
			startUserItemAct(UserRijiActivity.class, "riji", "日记");
			break;
		case R.id.userinfo_tv_touxiang:
			startUserItemAct(UserTouxiangActivity.class, "touxiang", "个性头像");
			break;
		case R.id.userinfo_tv_qianming:
			startUserItemAct(UserQianmingActivity.class, "qianming", "个性签名");
			break;
		case R.id.userinfo_tv_wangming:
			startUserItemAct(UserWangmingActivity.class, "wangming", "个性网名");
			break;
		case R.id.userinfo_tv_group:
			startUserItemAct(UserGroupActivity.class, "fenzu", "QQ分组");
			break;
		case R.id.userinfo_tv_skin:
			startUserItemAct(UserShaituActivity.class, "qqpifu", "QQ皮肤");
			break;
		default:
			break;
		}
	}

	/**
	 * Hands the loaded user to the target page through SendObjManager under actID, along with uid,
	 * nickname and the content type key and label. Without a logged-in user it opens login and
	 * closes this page instead.
	 */
	private void startUserItemAct(final Class userItemActClass, final String type,
			final String typeName) {
		if (MainService.hasUser()) {
			SendObjManager.getInstance().add(actID, user);
			Intent shaituIntent = new Intent(this,
					userItemActClass);
			shaituIntent.putExtra("actID", actID);
			shaituIntent.putExtra("uid", user.getId());
			shaituIntent.putExtra("nickname", user.getNickname());
			shaituIntent.putExtra("type", type);
			shaituIntent.putExtra("typeName", typeName);
			startActivity(shaituIntent);
			animationForNew();
		} else {
			startActivityForNew(new Intent(this, LoginActivity.class));
			// This page is closed, so after logging in the user does not return here.
			finish();
		}
	}

	private void finishThis() {
		finish();
		animationForOld();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed list pages leave the current profile as it is.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case NEWUSER:
				progressLl.setVisibility(View.VISIBLE);
				// The list page is expected to return the chosen "uid"; a missing extra gives -1.
				uid = data.getLongExtra("uid", -1);
				new Task(actID, 5,
						UrlUtils.getUserInfo(uid));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void refresh(final Task task) {
		switch (task.getTaskType()) {
		case 5:
			// Replaces any previously shown user, so a reload shows fresh counts and follow state.
			user = (User) task.getData();
			//保存自己的用户数据
			if (MainService.user!=null&&MainService.user.getId()==uid) {
				user.setVerify(MainService.user.getVerify());
				MainService.user = user;
				editBt.setVisibility(View.GONE);
				followBt.setVisibility(View.GONE);
			} else {
				followBt.setVisibility(View.VISIBLE);
				editBt.setVisibility(View.GONE);
			}
			//设置头像
			avatarLl = findLinearLayoutById(R.id.userinfo_ll_avatar);
			// A new CircularImage replaces whatever the container held; -1 for width and height is
			// MATCH_PARENT.
			avatarCiv = new CircularImage(this); 
			avatarLl.removeAllViews();
			avatarLl.addView(avatarCiv, -1, -1);
			// The themed default avatar stays in place when the URL is blank or the download
			// fails.
			avatarCiv.setImageDrawable(getThemeDrawable(R.drawable.default_avatar));			
			String avatar = user.getAvatar();
			avatarCiv.setTag(avatar);
			if (StringUtils.isNotBlank(avatar)) {
				imageLoader.loadImage(avatar, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Writes to the avatarCiv field, which a later reload may have replaced
						// with a newer view.
						if (null!=avatarCiv&&null!=loadedImage) {
							avatarCiv.setImageBitmap(loadedImage);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
			String nickname = user.getNickname();
			TextView nicknameTv = (TextView) findViewById(R.id.userinfo_tv_nickname);
			nicknameTv.setText(nickname);
			// The full nickname goes in its own view, but the title keeps only four characters,
			// e.g. "abcdefg" becomes "abcd..." and the title "abcd... 的主页".
			if (nickname.length()>4) {
				nickname = nickname.substring(0, 4)+"...";
			}
			TextView titleTv = (TextView) findViewById(R.id.userinfo_tv_title);
			titleTv.setText(nickname + " 的主页");
			TextView locationTv = (TextView) findViewById(R.id.userinfo_tv_location);
			locationTv.setText(user.getGenderString() + " " + user.getPosition());
			TextView xuanyanTv = (TextView) findViewById(R.id.userinfo_tv_xuanyan);
			xuanyanTv.setText(user.getDeclaration());
			TextView followTv = (TextView) findViewById(R.id.userinfo_tv_follow);
			followTv.setOnClickListener(this);
			followTv.setText("关注 " + user.getFollow_count());
			// The new-fans badge shows only on the own page when MainService.newFans is above
			// zero, with that count as its text.
			int newFans = MainService.newFans;
			fansFl = (FrameLayout) findViewById(R.id.userinfo_fl_fans_new);
			if (newFans>0&&user.getId()==MainService.user.getId()) {
				fansFl.setVisibility(View.VISIBLE);
				TextView fansNewTv = findTextViewById(R.id.userinfo_tv_fans_new);
				fansNewTv.setText(""+newFans);
			} else {
				fansFl.setVisibility(View.GONE);
			}
			TextView fansTv = (TextView) findViewById(R.id.userinfo_tv_fans);
			fansTv.setText("粉丝 " + user.getFans_count());
			int newMessage = MainService.newMessage;
			messageFl = (FrameLayout) findViewById(R.id.userinfo_fl_message_new);
			// Same rule for unread messages, using MainService.newMessage.
			if (newMessage>0&&user.getId()==MainService.user.getId()) {
				messageFl.setVisibility(View.VISIBLE);
				TextView messageNewTv = findTextViewById(R.id.userinfo_tv_message_new);
				messageNewTv.setText(""+newMessage);
			} else {
				messageFl.setVisibility(View.GONE);
			}
			TextView messageTv = (TextView) findViewById(R.id.userinfo_tv_message);
			messageTv.setText("留言 " + user.getMessage_count());
			TextView flowerTv = (TextView) findViewById(R.id.userinfo_tv_flower);
			flowerTv.setText("鲜花 " + user.getBei_favorite_count());
			TextView eggTv = (TextView) findViewById(R.id.userinfo_tv_egg);
			eggTv.setText("鸡蛋 " + user.getEgg_count());
			final TextView favoriteTv = (TextView) findViewById(R.id.userinfo_tv_favorite);
			favoriteTv.setOnClickListener(this);
			// On the own page the favorite count comes from a separate HTTP request. The label
			// shows "收藏 " with no number until the reply arrives.
			if (MainService.user!=null&&user.getId()==MainService.user.getId()) {
				favoriteTv.setText("收藏 ");
				RequestParams params = new RequestParams();
				params.put("abaca_module", "myfavor");
				params.put("abaca_action", "api_my_favor");
				params.put("uid", Long.toString(MainService.user.getId()));
				GexingClient.getInstance().get(Urls.Z_MOBILE_GEXING_COM, params, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						int count;
						try {
							// Count is read from data.favorite_type.zipai.num; on a JSON error it
							// is only printed and the label keeps no number.
							count = new JSONObject(content).getJSONObject(
									"data").getJSONObject("favorite_type")
									.getJSONObject("zipai").getInt("num");
							favoriteTv.setText("收藏 " + count);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				// Other users' pages show how often their content was collected instead.
				favoriteTv.setText("被收藏 " + user.getBei_collection_count());
			}
			// Each content-type label gets its click listener only here, after user is set, so
			// startUserItemAct always has a user to pass on.
			TextView shaituTv = findTextViewById(R.id.userinfo_tv_shaitu);
			shaituTv.setOnClickListener(this);
			shaituTv.setText("美图（" + user.getShaitu_count() + "）");
			TextView zipaiTv = findTextViewById(R.id.userinfo_tv_zipai);
			zipaiTv.setOnClickListener(this);
			zipaiTv.setText("自拍（" + user.getZipai_count() + "）");
			TextView bizhiTv = findTextViewById(R.id.userinfo_tv_bizhi);
			bizhiTv.setOnClickListener(this);
			bizhiTv.setText("壁纸（" + user.getBizhi_count() + "）");
			TextView rijiTv = findTextViewById(R.id.userinfo_tv_riji);
			rijiTv.setOnClickListener(this);
			rijiTv.setText("日记（" + user.getRiji_count() + "）");
			TextView touxiangTv = findTextViewById(R.id.userinfo_tv_touxiang);
			touxiangTv.setOnClickListener(this);
			touxiangTv.setText("个性头像（" + user.getTouxiang_count() + "）");
			TextView qianmingTv = findTextViewById(R.id.userinfo_tv_qianming);
			qianmingTv.setOnClickListener(this);
			qianmingTv.setText("个性签名（" + user.getQianming_count() + "）");
			TextView wangmingTv = findTextViewById(R.id.userinfo_tv_wangming);
			wangmingTv.setOnClickListener(this);
			wangmingTv.setText("个性网名（" + user.getWangming_count() + "）");
			TextView groupTv = findTextViewById(R.id.userinfo_tv_group);
			groupTv.setOnClickListener(this);
			groupTv.setText("QQ分组（" + user.getFenzu_count() + "）");
			TextView skinTv = findTextViewById(R.id.userinfo_tv_skin);
			skinTv.setOnClickListener(this);
			skinTv.setText("QQ皮肤（" + user.getQqpifu_count() + "）");
			// Hidden only after every view has been filled.
			progressLl.setVisibility(View.GONE);
			// Button text and background follow the freshly loaded followed flag.
			setFollowed();
			break;
		case 32:
			// The flag is flipped without reading the task's data, trusting that the follow
			// request succeeded.
			boolean followed = user.isIs_followed();
			user.setIs_followed(!followed);
			setFollowed();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows "取消关注" with the unpressed background while followed, otherwise "加关注" with the
	 * add-follow background. Needs user to be non-null.
	 */
	private void setFollowed() {
		if (user.isIs_followed()) {
			followBt.setText("取消关注");
			followBt.setBackgroundDrawable(getThemeDrawable(R.drawable.write_bt_bg_unpress));
		} else {
			followBt.setText("加关注");
			followBt.setBackgroundDrawable(getThemeDrawable(R.drawable.bt_write_add_follow));
		}
	}

	/**
	 * Always 1 as far as this class goes.
	 */
	public int getPage() {
		return page;
	}

	/**
	 * The uid currently shown, which may differ from the launch extra after a list page returns
	 * one.
	 */
	public long getUid() {
		return uid;
	}
	
	/**
	 * Opens a favorite list with only the content type key and label; unlike startUserItemAct it
	 * passes no user and does not check login.
	 */
	protected void startFavoriteAct(final Class favoriteActClass, final String type,
			final String typeName) {
		Intent intent = new Intent(this, favoriteActClass);
		intent.putExtra("type", type);
		intent.putExtra("typeName", typeName);
		startActivity(intent);
		animationForNew();
	}	

}
