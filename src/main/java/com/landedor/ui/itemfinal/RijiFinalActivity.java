/*
 * Shows one diary entry (Riji) with its comments, and lets the user send flowers, favourite,
 * comment, reply, and delete comments or the entry. onCreate takes the entry handed over through
 * SendObjManager. It then starts a Task: either the detail request (43) or the comment list
 * request (110). Network answers come back through refresh(), which chains 43 into 110 and builds
 * the list adapter on 110. Writing a comment goes through CommentActivity with
 * startActivityForResult, so the result lands in onActivityResult. Deletions use confirm or menu
 * dialogs whose Tasks report back to refresh. The fields page, comment, bei_comment and myDialog
 * carry state between these steps.
 */
package com.landedor.ui.itemfinal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landedor.app.GexingAD;
import com.landedor.db.FlowerData;
import com.landedor.logic.MainService;
import com.landedor.manager.ActivityManager;
import com.landedor.manager.SendObjManager;
import com.landedor.model.Comment;
import com.landedor.model.Riji;
import com.landedor.model.Task;
import com.landedor.model.User;
import com.landedor.ui.adapter.itemfinal.RijiFinalAdapter;
import com.landedor.ui.base.BaseActivity;
import com.landedor.ui.single.CommentActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.single.MainActivity;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.utils.UserUtils;
import com.landedor.zipai.ui.R;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日记页
 * 
 */
public class RijiFinalActivity extends BaseActivity {
	private ListView rijiLv;
	private TextView titleTv;
	private Riji riji;
	/**
	 * The instance originally handed over. It is kept so comment-count changes also reach the
	 * caller's object after rijiDetail swaps riji for a copy.
	 */
	private Riji oldRiji;
	private String type;
	private String typeName;
	/**
	 * Comment page counter. Each list result (110 and 56) increments it, and a null "more" result
	 * sets it to -1. Outside code can also read and set it through getPage and setPage.
	 */
	private int page = 1;
	private RijiFinalAdapter adapterForRiji;
	/**
	 * Passed to CommentActivity as "max_count".
	 */
	private int commentMaxCount = 120;
	/**
	 * Pending comment. It is prepared with the target user when replying, filled in by
	 * writeCommentSuccess, then reset to null.
	 */
	private Comment comment;
	/**
	 * Used as the request code for CommentActivity, not as a result code.
	 */
	private static final int WRITE_COMMENT_SUCCESS = 0;
	/**
	 * Comment picked from the item menu. The delete answer (task 36) reads it later to remove the
	 * right row.
	 */
	private Comment bei_comment;
	/**
	 * Progress dialog from getAlertDialog, cancelled when the delete answer (36 or 38) arrives.
	 */
	private AlertDialog myDialog;
	private WebView musicWv;
	private LinearLayout flashll;

	protected LinearLayout ad_back;
	protected RelativeLayout ad_container;
	protected WebView ad_webview;
	/**
	 * Default ad page; initAd replaces it according to the configured size.
	 */
	protected String ad_url = "http://ads.example/mobile/list_bottom_468x60.html";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.riji_final);

		// getData must run first. riji stays null when the "actID" extra is missing.
		getData();
		if (riji != null) {
			// An entry already marked is_all has its full text, so the detail request is skipped
			// and comments are fetched at once.
			if (riji.isIs_all())
				new Task(actID, 110, UrlUtils.getComment(riji.getId(), page, type));
			else
				new Task(actID, 43, UrlUtils.getDetail(riji.getId(), type));
		} else {
			toast("暂时无法查看日记信息");
			finish();
			return;
		}

		// init runs only after the null check because it reads riji.hasMusic() and
		// riji.getUserID().
		init();
	}

	/**
	 * 取出数据
	 */
	private void getData() {
		Intent intent = getIntent();
		// The "actID" extra here is the key under which the previous screen stored the Riji in
		// SendObjManager, not this activity's own id.
		int rijiId = intent.getIntExtra("actID", -1);
		if (rijiId != -1) {
			riji = (Riji) SendObjManager.getInstance().get(rijiId);
			oldRiji = riji;
		}
		type = intent.getStringExtra("type");
		typeName = intent.getStringExtra("typeName");
	}

	/**
	 * 初始化 Domob ad
	 */
	private void initDomobAD() {
		ad_container = (RelativeLayout) findViewById(R.id.item_ad);
		GexingAD.initAD(RijiFinalActivity.this, ad_container);
	}

	/**
	 * 初始化
	 */
	private void init() {
		// The music WebView is always created and attached, even when the entry has no music; only
		// the container's visibility changes below.
		LinearLayout musicLl = findLinearLayoutById(R.id.riji_music_flash_item_ll);
		musicWv = new WebView(this);
		musicWv.setBackgroundColor(getThemeColor(R.color.riji_music_flash_item_wv_bg));

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		musicLl.addView(musicWv, lp);
		flashll = (LinearLayout) findViewById(R.id.flash_ll);

		if (riji.hasMusic()) {
			// Flash playback is attempted only when MainService reports Flash and the SDK is below
			// 15. For example, SDK 16 hides the Flash prompt entirely, while SDK 10 without Flash
			// shows an underlined, clickable prompt that onClick handles as flash_ll.
			if (MainService.hasFlash && MainService.sdk_version < 15) {
				musicLl.setVisibility(View.VISIBLE);
				musicWv.setVisibility(View.VISIBLE);
				WebSettings settings = musicWv.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setPluginsEnabled(true);
				musicWv.loadUrl(UrlUtils.getMusiceUrl(riji.getMusic().getSong_id()));
				musicWv.setWebViewClient(new WeiboWebViewClient());
			} else {
				if (MainService.sdk_version >= 15) {
					flashll.setVisibility(View.GONE);
				} else {
					TextView tv = findTextViewById(R.id.riji_final_music_flashno);
					tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					tv.getPaint().setAntiAlias(true);
					flashll.setVisibility(View.VISIBLE);
					flashll.setOnClickListener(this);
				}
			}
		} else {
			musicLl.setVisibility(View.GONE);
		}

		// 标题
		titleTv = findTextViewById(R.id.title_final_tv_title);
		// Tapping the title scrolls the list back to the top. rijiLv stays null until the comment
		// list arrives, hence the check.
		titleTv.setText(typeName + "正文");
		titleTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rijiLv != null)
					rijiLv.setSelection(0);
			}
		});

		// 删除
		Button deleteBt = findButtonById(R.id.title_final_bt_delete);
		deleteBt.setOnClickListener(this);

		View home_right = findImageButtonById(R.id.title_final_bt_right_home);
		home_right.setOnClickListener(this);

		// The entry's owner sees the delete button; everyone else sees the home button. Both
		// listeners are set either way.
		if (MainService.user != null && MainService.user.getId() == riji.getUserID()) {
			deleteBt.setVisibility(View.VISIBLE);
		} else {
			home_right.setVisibility(View.VISIBLE);
		}

		// 返回
		findImageButtonById(R.id.title_final_ib_return).setOnClickListener(this);

		initDomobAD();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK answer for the comment request code is handled; cancelled comment
		// screens change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case WRITE_COMMENT_SUCCESS:
					writeCommentSuccess(data);
					break;
			}
		}
	}

	/**
	 * 评论成功
	 */
	private void writeCommentSuccess(Intent data) {
		// If a reply was prepared in the item menu, that object is reused so its bei_comment_user
		// is kept.
		if (comment == null)
			comment = new Comment();
		// The timestamp is in seconds. The id falls back to -1 when CommentActivity sends no
		// "comment_id".
		comment.setTime(System.currentTimeMillis() / 1000);
		comment.setId(data.getLongExtra("comment_id", -1));
		comment.setText(data.getStringExtra("comment_text"));
		comment.setUser(MainService.user);
		// riji is oldRiji itself when no detail was fetched: count once
		if (oldRiji != riji)
			oldRiji.setComment_count(oldRiji.getComment_count() + 1);
		riji.setComment_count(riji.getComment_count() + 1);
		adapterForRiji.addComment(comment);
		// Scrolls to the first comment row so the new comment is in view.
		rijiLv.setSelection(adapterForRiji.getCommentStartPosition());
		// Cleared so the next plain comment does not inherit a reply target.
		comment = null;
	}

	// 监听
	public void onClick(View v) {
		switch (v.getId()) {
		// 写评论
			case R.id.comment_title_bt_write:
				startCommentAct();
				break;
			// 点击评论标签
			case R.id.list_user_ll_content:
				rijiLv.setSelection(adapterForRiji.getPositionComment());
				break;
			case R.id.flash_ll:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://api.gfan.com/market/api/apk?type=APK&cid=99&uid=-1&pid=YOUR_PID&sid=YOUR_SID")));
				break;
			// 返回
			case R.id.title_final_ib_return:
				// The music WebView is destroyed before leaving so playback stops.
				musicWv.destroy();
				finish();
				animationForOld();
				break;
			case R.id.title_final_bt_delete:
				alertCancel();
				break;
			// 首页
			case R.id.title_final_bt_right_home:
				backMain();
				break;
		}
	}

	/**
	 * 返回程序首页
	 */
	private void backMain() {
		debug("backMain()");
		ActivityManager manager = ActivityManager.getInstance();
		Set<Integer> keySet = manager.getActivityKeySet();
		// Finishes every registered activity except this one. The Integer key is unboxed for the
		// comparison with actID. MainActivity is then started fresh and this screen finishes too.
		for (Integer key : keySet) {
			if (key != actID)
				manager.getActivity(key).finish();
		}

		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		animationForOld();
		finish();
	}

	/**
	 * 跳转到评论界面
	 */
	private void startCommentAct() {
		startCommentAct(false, null);
	}

	/**
	 * 跳转到评论界面
	 */
	private void startCommentAct(boolean isReply, User user) {
		// Users who are not logged in are sent to LoginActivity with no result expected. The enter
		// animation runs in both branches.
		if (UserUtils.isNull()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra("max_count", commentMaxCount);
			intent.putExtra("item_id", riji.getId());
			intent.putExtra("item_type", type);
			// The reply extras are added only for replies, so a plain comment carries just the
			// entry id, type and limit.
			if (isReply) {
				intent.putExtra("is_reply", isReply);
				intent.putExtra("reply_user_id", user.getId());
				intent.putExtra("reply_user_nickname", user.getNickname());
			}
			startActivityForResult(intent, WRITE_COMMENT_SUCCESS);
		}
		animationForNew();
	}

	/**
	 * 发射器刷新的界面
	 */
	@Override
	public void refresh(Task task) {
		switch (task.getTaskType()) {
			// 送鲜花
			case 6:
				String result = (String) task.getData();
				try {
					JSONObject joSendFlower = new JSONObject(result);
					// Success is only the string "ok" in "result". The flower is then counted
					// locally and saved in FlowerData keyed by user id, with an empty uid when
					// nobody is logged in, plus entry id and type.
					if ("ok".equals(joSendFlower.get("result"))) {
						toast("鲜花+1");
						riji.addFlower();
						String uid = "";
						if (MainService.user != null)
							uid = MainService.user.getId() + "";
						FlowerData.saveFlower(this, uid, riji.getId() + "", type);
						adapterForRiji.notifyDataSetChanged();
					} else {
						toast("送鲜花失败了");
					}
				} catch (JSONException e) {
					exception(e);
				}
				break;

			// 收藏
			case 7:
				String favoriteResult = (String) task.getData();
				try {
					JSONObject jo = new JSONObject(favoriteResult);
					String resultFavorite = jo.getString("result");

					// "ok" calls addFavorite(false) and "cancel" calls addFavorite(true). The
					// adapter is refreshed after any answer, including errors.
					if ("ok".equals(resultFavorite)) {
						toast("收藏成功");
						riji.addFavorite(false);
					} else if ("cancel".equals(resultFavorite)) {
						toast("取消收藏成功");
						riji.addFavorite(true);
					} else if ("error".equals(resultFavorite)) {
						toast(jo.getString("message"));
					}
				} catch (JSONException e) {
					exception(e);
					toast("失败了");
				}
				adapterForRiji.notifyDataSetChanged();
				break;

			// 日记详情
			case 43:
				rijiDetail(task);
				break;

			// 评论列表
			case 110:
				// Incremented now so a later "more" request asks for the next page; for example,
				// the first list makes page 2.
				page++;
				@SuppressWarnings("unchecked")
				LinkedHashSet<Comment> commentList = (LinkedHashSet<Comment>) task.getData();
				findViewById(R.id.riji_final_ll_progress).setVisibility(View.GONE);
				rijiLv = (ListView) findViewById(R.id.riji_final_lv);
				// The adapter receives riji as it stands here, which is the full-text copy when
				// rijiDetail ran first.
				adapterForRiji = new RijiFinalAdapter(commentList, this, riji, rijiLv, type, typeName);
				rijiLv.setAdapter(adapterForRiji);
				rijiLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Only rows from the comment section that actually contain a nickname view
						// react, so header rows are ignored.
						if (position >= adapterForRiji.getCommentStartPosition()
								&& view.findViewById(R.id.comment_item_tv_nickname) != null) {
							// A logged-in user with a nickname is required; otherwise the login
							// screen opens.
							if (MainService.user != null && StringUtils.isNotBlank(MainService.user.getNickname())) {
								bei_comment = (Comment) adapterForRiji.getItem(position);
								isNull("bei_comment", bei_comment);
								String[] menu;
								// The user's own comment offers delete; anyone else's offers
								// reply. In both menus index 0 is the action and index 1 cancels.
								if (bei_comment.getUser().getId() == MainService.user.getId()) {
									menu = new String[] { "删除", "取消" };
								} else {
									menu = new String[] { "回复", "取消" };
								}
								new AlertDialog.Builder(RijiFinalActivity.this).setItems(menu,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												switch (which) {
													case 0:
														if (bei_comment.getUser().getId() == MainService.user.getId()) {
															// The progress dialog is shown first so that the
															// answer to task 36 can cancel it.
															myDialog = getAlertDialog();
															new Task(actID, 36, UrlUtils.deletComment(
																	bei_comment.getId(), riji.getId(), type));
														} else {
															// A reply target is recorded on a fresh pending
															// comment, which writeCommentSuccess later
															// completes.
															comment = new Comment();
															comment.setBei_comment_user(bei_comment.getUser());
															startCommentAct(true, bei_comment.getUser());
														}
														break;
													case 1:
														break;
												}
											}
										}).show();
							} else {
								Intent intent = new Intent(RijiFinalActivity.this, LoginActivity.class);
								startActivity(intent);
								animationForNew();
							}
						}
					}
				});
				// When opened with the "comment" extra, the list jumps to the comment section once
				// it exists.
				if (getIntent().getBooleanExtra("comment", false)) {
					rijiLv.setSelection(adapterForRiji.getPositionComment());
				}
				break;
			// 更多评论
			case 56:
				page++;
				@SuppressWarnings("unchecked")
				LinkedHashSet<Comment> listMore = (LinkedHashSet<Comment>) task.getData();
				// A null page marks the end with page = -1; it is still passed on to moreItem.
				if (listMore == null) {
					page = -1;
				}
				adapterForRiji.moreItem(listMore);
				break;
			// 删除评论
			case 36:
				String joDeleteCommentStr = (String) task.getData();
				try {
					JSONObject joDeleteComment = new JSONObject(joDeleteCommentStr);
					String resultDeleteComment = joDeleteComment.getString("result");
					// On success the count drops, the row chosen in the menu is removed and
					// bei_comment is cleared. The dialog is cancelled on every path.
					if (resultDeleteComment.equals("ok")) {
						toast("删除评论成功");
						riji.deleteComment_count();
						adapterForRiji.deleteComment(bei_comment);
						bei_comment = null;
						myDialog.cancel();
					} else {
						myDialog.cancel();
						toast(joDeleteComment.getString("message"));
					}
				} catch (JSONException e) {
					exception(e);
					myDialog.cancel();
					toast("删除评论失败");
				}
				break;

			// 删除日记
			case 38:
				String request = (String) task.getData();
				try {
					JSONObject joDelete = new JSONObject(request);
					String resultDelete = joDelete.getString("result");
					if (resultDelete.equals("ok")) {
						toast("删除成功");
						myDialog.cancel();

						// The entry is stored in SendObjManager under this activity's actID, and
						// that id is returned in the result so the caller can look up what was
						// deleted.
						SendObjManager.getInstance().add(actID, riji);

						Intent intent = new Intent();
						intent.putExtra("actID", actID);
						setResult(RESULT_OK, intent);
						finish();
						animationForOld();
					} else {
						myDialog.cancel();
						toast(joDelete.getString("message"));
					}
				} catch (JSONException e) {
					exception(e);
				}
				break;
		}

	}

	/**
	 * 日記詳細
	 * 
	 * @param task
	 */
	private void rijiDetail(Task task) {
		// Works on a copy so oldRiji, the caller's object, keeps its original text.
		Riji newRiji = new Riji();
		newRiji.copy(riji);
		try {
			// If parsing fails, the copy keeps the old text and the comment request below still
			// goes out.
			newRiji.setAllText(new JSONObject((String) task.getData()).getString("riji"));
		} catch (Exception e) {
			exception(e);
		}
		riji = newRiji;
		// Comments are fetched only after the detail, so refresh case 110 always sees the updated
		// riji.
		new Task(actID, 110, UrlUtils.getComment(riji.getId(), page, type));
	}

	/**
	 * 删除日记确认框
	 */
	private void alertCancel() {
		AlertDialog.Builder ab = new AlertDialog.Builder(RijiFinalActivity.this);
		ab.setMessage("是否删除当前日记？");
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				myDialog = getAlertDialog();
				new Task(actID, 38, UrlUtils.delete(riji.getId(), type));
			}
		});
		// Cancel has no listener and just closes the dialog.
		ab.setNegativeButton("取消", null);
		ab.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The back key is swallowed, so only the two buttons close the confirmation.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		ab.create().show();
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}

	/**
	 * Back finishes the screen, destroys the music WebView and consumes the key; other keys use
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			musicWv.destroy();
			animationForOld();
			b = true;
		} else
			b = super.onKeyDown(keyCode, event);
		return b;
	}

	private void initAd() {

		// The size comes from MobclickAgent's online config. Only "468", "640" and "960" select a
		// layout; anything else falls to the 468 default.
		String ad_size = MobclickAgent.getConfigParams(this, "ad_size");
		ad_container = (RelativeLayout) findViewById(R.id.item_ad);
		ad_webview = new WebView(this);
		ad_back = (LinearLayout) findViewById(R.id.item_ad_back);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float ad_scale = 0;
		int ad_width = dm.widthPixels;
		int ad_height = 0;

		int mode = -1;
		if (ad_size.equals("468"))
			mode = 0;
		else if (ad_size.equals("640"))
			mode = 1;
		else if (ad_size.equals("960"))
			mode = 2;

		switch (mode) {
			case 0:
				ad_url = "http://ads.example/mobile/list_bottom_468x60.html";
				// Keeps the banner's 468:60 ratio at full screen width. For example, if the
				// display is 720 pixels wide, the 640 case gives height 720*60/640 = 67 after
				// integer division, and scale 720/640*100 = 112.5, cast to 112 percent.
				ad_height = (dm.widthPixels * 60) / 468;
				ad_scale = ((float) dm.widthPixels / (float) 468) * 100;
				break;

			case 1:
				ad_url = "http://ads.example/mobile/list_bottom_640x60.html";
				ad_height = (dm.widthPixels * 60) / 640;
				ad_scale = ((float) dm.widthPixels / (float) 640) * 100;
				break;

			case 2:
				ad_url = "http://ads.example/mobile/list_bottom_960x60.html";
				ad_height = (dm.widthPixels * 60) / 960;
				ad_scale = ((float) dm.widthPixels / (float) 960) * 100;
				break;

			default:
				ad_url = "http://ads.example/mobile/list_bottom_468x60.html";
				ad_height = (dm.widthPixels * 60) / 468;
				ad_scale = ((float) dm.widthPixels / (float) 468) * 100;
				break;
		}

		RelativeLayout.LayoutParams ad_params = new RelativeLayout.LayoutParams(ad_width,
				ad_height);
		// A value of -1 passed to addRule means true, so the banner is centred.
		ad_params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		ad_container.addView(ad_webview, ad_params);

		WebSettings settings = ad_webview.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		ad_webview.setInitialScale((int) ad_scale);
		ad_webview.loadUrl(ad_url);

		// 广告弹出的新窗口放进 ad_back，其中的链接交给外部浏览器打开
		ad_webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
					Message resultMsg) {
				// Each new pop-up window replaces whatever was shown before in ad_back.
				ad_back.removeAllViews();
				WebView childView = new WebView(RijiFinalActivity.this);
				WebSettings settings = childView.getSettings();
				settings.setJavaScriptEnabled(true);
				childView.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						Log.d("webview", "webview2_load:\n" + url);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						return true;
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						Log.d("webview", "webview2_start:\n" + url);
						super.onPageStarted(view, url, favicon);
					}

				});
				childView.getSettings().setJavaScriptEnabled(true);
				childView.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				ad_back.addView(childView);
				// Handing the child WebView back through the transport and sending the message
				// completes the window creation the page asked for.
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(childView);
				resultMsg.sendToTarget();
				return true;
			}
		});
	}

	/**
	 * 显示Flash WebVeiwClient
	 */
	private class WeiboWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

	}
}
