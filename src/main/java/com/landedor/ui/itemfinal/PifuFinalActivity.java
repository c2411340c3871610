/*
 * Shows one picture post with its images and comments and handles the actions on it: image menu,
 * comments, follow, flowers, eggs, favourites and deleting. onCreate takes the post from
 * SendObjManager under the "actID" extra and starts a type 43 Task. refresh handles each finished
 * Task by type: 43 goes to detailShaitu, which appends the image URLs to a copy of the post and
 * requests comments as type 8. Type 8 builds PifuFinalAdapter and the list; the other types update
 * the post or the adapter. State passes between steps in fields: imagePosition from image tap to
 * menu action, bei_comment and comment from comment menu to result, myDialog across delete
 * requests, and page for comment paging.
 */
package com.landedor.ui.itemfinal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.landedor.model.Avatar;
import com.landedor.model.Comment;
import com.landedor.model.Shaitu;
import com.landedor.model.Task;
import com.landedor.model.User;
import com.landedor.ui.adapter.itemfinal.PifuFinalAdapter;
import com.landedor.ui.base.BaseActivity;
import com.landedor.ui.single.CommentActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.single.MainActivity;
import com.landedor.ui.single.MessageActivity;
import com.landedor.ui.single.PicFinalActivity;
import com.landedor.utils.StorageUtils;
import com.landedor.utils.StringUtils;
import com.landedor.utils.TypeUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.utils.UserUtils;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PifuFinalActivity extends BaseActivity {

	private final static File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");

	private ImageLoader imageLoader;

	private PifuFinalAdapter adapterForImage;
	private ListView imageLv;

	/**
	 * The post being shown. detailShaitu replaces it with a filled copy, so after that it differs
	 * from oldShaitu.
	 */
	private Shaitu shaitu;
	/**
	 * The object first read from SendObjManager. It is kept so comment counts can also be changed
	 * on it after shaitu has been replaced.
	 */
	private Shaitu oldShaitu;

	/**
	 * List position of the last tapped image row. The image menu actions read it to fetch the URL
	 * from the adapter.
	 */
	private int imagePosition;

	protected String ad_url = "http://ads.example/mobile/list_bottom_468x60.html";
	protected RelativeLayout ad_container;
	protected LinearLayout ad_back;
	protected WebView ad_webview;

	// activity回调值
	private static final int WRITE_COMMENT_SUCCESS = 0;

	private TextView titleTv;

	/**
	 * Comment page counter. It starts at 1, goes up after each type 8 or 55 result, and is set to
	 * -1 when a type 55 result has no data.
	 */
	private int page;
	/**
	 * Passed to CommentActivity as "max_count".
	 */
	private int commentMaxCount;

	/**
	 * Holds a new comment while it is being built. The reply path sets the replied user on it,
	 * writeCommentSuccess fills the rest, then it is cleared.
	 */
	private Comment comment;
	/**
	 * The comment picked in the comment menu. Task 36 reads it again to remove it from the
	 * adapter.
	 */
	private Comment bei_comment;

	private String type;
	private String typeName;

	/**
	 * Dialog shown while a delete request runs. The type 36 and 38 results cancel it.
	 */
	private AlertDialog myDialog;

	/**
	 * Comments load from page 1, and replies are limited to 120 characters through the "max_count"
	 * extra.
	 */
	public PifuFinalActivity() {
		super();
		imageLoader = ImageLoader.getInstance();
		page = 1;
		commentMaxCount = 120;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shaitu_final2);

		// This must run first, because the next lines read shaitu and type from the launching
		// intent.
		getData();
		debug("imageCount:" + shaitu.getImage_count());
		// The type 43 result comes back through refresh and starts the chain that fills images and
		// then comments.
		new Task(actID, 43, UrlUtils.getDetail(shaitu.getId(), type));
		init();

		findButtonById(R.id.title_final_bt_delete).setOnClickListener(this);
		findImageButtonById(R.id.title_final_ib_return).setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		GexingAD.showInterstitialAd(this);
	}

	private void getData() {
		Intent getIntent = getIntent();
		int getId = getIntent.getIntExtra("actID", -1);
		if (getId != -1) {
			shaitu = (Shaitu) SendObjManager.getInstance().get(getId);
			oldShaitu = shaitu;
		}

		type = getIntent.getStringExtra("type");
		typeName = getIntent.getStringExtra("typeName");
	}

	private void init() {

		titleTv = findTextViewById(R.id.title_final_tv_title);
		titleTv.setText(typeName + "正文");
		titleTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imageLv != null) {
					imageLv.setSelection(0);
				}
			}
		});
		Button deleteBt = findButtonById(R.id.title_final_bt_delete);
		View home_right = findImageButtonById(R.id.title_final_bt_right_home);
		home_right.setOnClickListener(this);
		// Only the post's owner sees the delete button; everyone else, including logged-out users,
		// gets the home button.
		if (MainService.user != null && MainService.user.getId() == shaitu.getUserID()) {
			deleteBt.setVisibility(View.VISIBLE);
		} else {
			home_right.setVisibility(View.VISIBLE);
		}
		initDomobAD();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored. The only request code handled is the one
		// startCommentAct uses.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case WRITE_COMMENT_SUCCESS:
				writeCommentSuccess(data);
				break;
			}
		}
	}

	/**
	 * Builds the just-posted comment locally from the result extras instead of reloading. It bumps
	 * the count on both shaitu and oldShaitu, because the two can be different objects after
	 * detailShaitu, then scrolls to the first comment row.
	 */
	private void writeCommentSuccess(Intent data) {
		if (comment == null) {
			comment = new Comment();
		}
		comment.setTime(System.currentTimeMillis() / 1000);
		// If the extra is missing, the id becomes -1.
		comment.setId(data.getLongExtra("comment_id", -1));
		comment.setText(data.getStringExtra("comment_text"));
		comment.setUser(MainService.user);
		oldShaitu.setComment_count(oldShaitu.getComment_count() + 1);
		shaitu.setComment_count(shaitu.getComment_count() + 1);
		adapterForImage.addComment(comment);
		imageLv.setSelection(adapterForImage.getCommentStartPosition());
		// Cleared so the next reply starts from a fresh Comment.
		comment = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_final_bt_delete:
			alertCancel();
			break;

		case R.id.title_final_ib_return:
			finish();
			animationForOld();
			break;
		case R.id.title_final_bt_right_home:
			backToHome();
			break;

		// Jumps the list to the comment section the adapter reports.
		case R.id.list_user_ll_content:
			imageLv.setSelection(adapterForImage.getPositionComment());

			break;
		case R.id.list_user_zipai_bt_message:
			toMessagePage();
			break;

		case R.id.sfili_ll_image:
			// The dialog is not modal for this code, so execution goes on to set imagePosition
			// before the user picks an item. The chosen action then reads that position.
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
					.setItems(new String[] { "查看原图", "保存到本地", "设为壁纸", "分享" + typeName, "取消" },
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case 0:
										openOrigPicAct();
										break;
									case 1:
										downloadToLocal();
										break;
									case 2:
										setWallPaper();
										break;
									case 3:
										sharePic();
									}
								}
							}).show();

			imagePosition = imageLv.getPositionForView(v);
			break;

		case R.id.comment_title_bt_write:
			startCommentAct();
			break;
		case R.id.list_user_zipai_bt_follow:
			if (MainService.hasUser()) {
				// The current followed flag goes into the URL, so the same button both follows and
				// unfollows. follow() handles the answer.
				new Task(actID, 32, UrlUtils.follow(shaitu.getUser().isIs_followed(),
						shaitu.getUserID()));
			} else {
				startLoginAct();
			}
			break;

		}
	}

	/**
	 * Finishes every activity registered in ActivityManager except this one, then opens
	 * MainActivity and closes itself.
	 */
	private void backMain() {
		debug("backMain()");
		ActivityManager manager = ActivityManager.getInstance();
		Set<Integer> keySet = manager.getActivityKeySet();
		for (Integer key : keySet) {
			if (key != actID) {
				manager.getActivity(key).finish();
			}
		}
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		animationForOld();
		finish();
	}

	private void sharePic() {
		final String image = (String) adapterForImage.getItem(imagePosition);

		// Takes the text after the last slash. For example, ".../p/abc_600x.jpg" gives
		// "abc_600x.jpg", and that name keeps the "_600x" part.
		final String fileName = image.substring(image.lastIndexOf("/") + 1);
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		String u = path + "/gexing/" + fileName;
		final File file = new File(u);

		// When the file already exists, sharing skips the download.
		if (!file.exists()) {
			// Removing "_600x" from the URL asks the loader for the full-size image, not the
			// list-size one.
			imageLoader.loadImage(image.replace("_600x", ""), new ImageLoadingListener() {

				public void onLoadingStarted(String imageUri, View view) {

				}

				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					// 保存图片到SD卡
					StorageUtils.storeInSD(loadedImage, fileName);
					// Tells the media scanner about the file so gallery apps can list it, then
					// shares it.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
							.fromFile(file)));
					startShare(file);

				}

				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		} else {
			startShare(file);
		}
	}

	private void startShare(File file) {
		// The share intent is built once the image file is stored.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		// The shared text names the item type and links to the item URL that TypeUtils builds from
		// the type and post.
		intent.putExtra(Intent.EXTRA_TEXT, "@示例应用#" + typeName + "# "
				+ TypeUtils.getItemUrl(type, shaitu));
		intent.setType("image/*");
		startActivity(Intent.createChooser(intent, "选择分享方式"));
	}

	private void startLoginAct() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	private void toMessagePage() {
		Intent intent = new Intent(this, MessageActivity.class);
		intent.putExtra("uid", shaitu.getUserID());
		intent.putExtra("new", true);
		startActivityForNew(intent);
	}

	/**
	 * Puts the post in SendObjManager under this activity's id before opening the full-size
	 * viewer. The position passed is the list position minus 2, so list row 2 becomes 0.
	 */
	protected void openOrigPicAct() {
		SendObjManager.getInstance().add(actID, shaitu);
		String item = (String) adapterForImage.getItem(imagePosition);
		Intent intent = new Intent(this, PicFinalActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("id", shaitu.getId());
		intent.putExtra("position", imagePosition - 2);
		startActivity(intent);
	}

	private void startCommentAct() {
		startCommentAct(false, null);
	}

	/**
	 * Logged-out users are sent to login instead. The entry animation runs in both cases.
	 */
	private void startCommentAct(boolean isReply, User user) {
		if (UserUtils.isNull()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra("max_count", commentMaxCount);
			intent.putExtra("item_id", shaitu.getId());
			intent.putExtra("item_type", type);
			// Reply extras are added only for replies; a plain comment sends just the item id,
			// type and length limit.
			if (isReply) {
				intent.putExtra("is_reply", isReply);
				intent.putExtra("reply_user_id", user.getId());
				intent.putExtra("reply_user_nickname", user.getNickname());
			}
			// The request code sends the result back to writeCommentSuccess through
			// onActivityResult.
			startActivityForResult(intent, WRITE_COMMENT_SUCCESS);
		}
		animationForNew();
	}

	private void downloadToLocal() {
		String image = (String) adapterForImage.getItem(imagePosition);
		imageLoader.loadImage(image.replace("_600x", ""), new ImageLoadingListener() {

			public void onLoadingStarted(String imageUri, View view) {

			}

			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				toast("图片保存失败");
			}

			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Here the name comes from the loaded URI, which no longer has "_600x". The toast
				// and the scanner both use this name under "/gexing/".
				String fileName = imageUri.substring(imageUri.lastIndexOf("/") + 1);
				StorageUtils.storeInSD(loadedImage, fileName);
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
						+ Environment.getExternalStorageDirectory() + "/gexing/" + fileName)));
				String path = Environment.getExternalStorageDirectory().getAbsolutePath();
				toast("图片已保存到:" + path + "/gexing/" + fileName);
			}

			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	private void setWallPaper() {
		String image = (String) adapterForImage.getItem(imagePosition);
		imageLoader.loadImage(image.replace("_600x", ""), new ImageLoadingListener() {

			public void onLoadingStarted(String imageUri, View view) {

			}

			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				toast("壁纸设置失败");
			}

			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				try {
					// A null or recycled bitmap cannot be set, so it is reported as a failure
					// instead.
					if (loadedImage != null && !loadedImage.isRecycled()) {
						setWallpaper(loadedImage);
						toast("设置壁纸成功");
					} else {
						toast("壁纸设置失败");
					}
				} catch (IOException e) {
					exception(e);
					toast("壁纸设置失败");
				}
			}

			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * Handles a finished Task according to its type number. Each case below parses task.getData()
	 * in the form its request returns.
	 */
	public void refresh(Task task) {
		switch (task.getTaskType()) {

		case 43:
			detailShaitu(task);
			break;

		case 8:
			View progressView = findViewById(R.id.shaitu_final_ll_progress);
			// Hides the loading view once the first comment page has arrived.
			progressView.setVisibility(View.GONE);
			page++;
			int image_count = shaitu.getImage_count();
			String image_text = shaitu.getTitle();
			// Builds the HTML header for the adapter. For example, 5 images and the title "Sky"
			// give a pink "(5图) " followed by "Sky".
			image_text = "<font color='#ff6692'>(" + image_count + "图) </font><font color'#ffffff'>"
					+ image_text + "</font>";
			LinkedHashSet<Comment> commentList = (LinkedHashSet<Comment>) task.getData();
			imageLv = (ListView) findViewById(R.id.shaitu_final_lv);
			adapterForImage = new PifuFinalAdapter(shaitu.getImage_array(), commentList, this,
					image_text, shaitu, imageLv, type, typeName);
			imageLv.setAdapter(adapterForImage);
			imageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Rows at or after the comment start are comments; taps on rows above it do
					// nothing here.
					if (position >= adapterForImage.getCommentStartPosition()) {

						// A user without a nickname is treated like a logged-out user and sent to
						// login.
						if (MainService.user == null
								|| !StringUtils.isNotBlank(MainService.user.getNickname())) {
							Intent intent = new Intent(PifuFinalActivity.this, LoginActivity.class);
							startActivity(intent);
							animationForNew();
						} else {
							bei_comment = (Comment) adapterForImage.getItem(position);
							if (bei_comment != null) {
								String[] menu;
								// The menu's first item deletes one's own comment or replies to
								// someone else's. Both choices are which == 0, and the author
								// check is repeated inside to tell them apart.
								if (bei_comment.getUser().getId() == MainService.user.getId()) {
									menu = new String[] { "删除", "取消" };
								} else {
									menu = new String[] { "回复", "取消" };
								}
								new AlertDialog.Builder(PifuFinalActivity.this)
										.setIcon(android.R.drawable.ic_dialog_info).setItems(
												menu, new DialogInterface.OnClickListener() {

													public void onClick(DialogInterface dialog,
															int which) {
														switch (which) {
														case 0:
															if (bei_comment.getUser().getId() == MainService.user
																	.getId()) {
																// The dialog is created once and shown again on
																// later deletes. The type 36 result cancels it.
																if (myDialog != null) {
																	myDialog.show();
																} else {
																	myDialog = getAlertDialog();
																}
																new Task(actID,
																		36,
																		UrlUtils.deletComment(
																				bei_comment.getId(),
																				shaitu.getId(), type));
															} else {
																// The comment being built records whom it replies
																// to; writeCommentSuccess later fills it in.
																comment = new Comment();
																comment.setBei_comment_user(bei_comment
																		.getUser());
																startCommentAct(true, bei_comment
																		.getUser());
															}

															break;

														default:
															break;
														}
													}
												}).show();
							}
						}
					}
				}
			});
			// The opener can ask to land directly on the comments with the "comment" extra.
			if (getIntent().getBooleanExtra("comment", false)) {
				imageLv.setSelection(adapterForImage.getPositionComment());
			}
			break;

		case 55:

			page++;
			LinkedHashSet<Comment> listMore = (LinkedHashSet<Comment>) task.getData();

			// No data marks the end of the comments by setting page to -1. moreItem is still
			// called with it.
			if (listMore == null) {
				page = -1;
			}

			adapterForImage.moreItem(listMore);

			break;

		case 6:
			String result = (String) task.getData();
			try {
				JSONObject joSendFlower = new JSONObject(result);
				if ("ok".equals(joSendFlower.get("result"))) {
					toast("鲜花+1");
					shaitu.addFlower();
					// The logged-in user's id is added as text to the key for the saved flower
					// record.
					String uid = "";
					if (MainService.user != null) {
						uid += MainService.user.getId();
					}
					FlowerData.saveFlower(this, uid, shaitu.getId() + "", type);
					adapterForImage.notifyDataSetChanged();
				} else {
					toast("送鲜花失败了");
				}

			} catch (JSONException e) {
				exception(e);
			}
			break;

		case 114:
			String resultEgg = (String) task.getData();
			try {
				JSONObject joSendEgg = new JSONObject(resultEgg);
				if ("ok".equals(joSendEgg.get("result"))) {
					toast("鸡蛋+1");
					// The post's egg count rises only if the post was not already marked as egged.
					// A tagged avatar on the task's layout is updated as well.
					if (!shaitu.isIs_egg()) {
						shaitu.addEgg();
					}
					if (task.getLl().getTag() != null) {
						Avatar avatar = (Avatar) (task.getLl().getTag());
						avatar.addEgg();
					}
					adapterForImage.notifyDataSetChanged();
				} else {
					toast("送鸡蛋失败了");
				}

			} catch (JSONException e) {
				exception(e);
			}
			break;

		case 7:
			String favoriteResult = (String) task.getData();
			try {
				JSONObject jo = new JSONObject(favoriteResult);
				String resultFavorite = jo.getString("result");
				if ("ok".equals(resultFavorite)) {
					toast("收藏成功");
					shaitu.addFavorite(false);
				} else if ("cancel".equals(resultFavorite)) {
					toast("已取消收藏");
					shaitu.addFavorite(true);
				} else if ("error".equals(resultFavorite)) {
					toast(jo.getString("message"));
				}
			} catch (JSONException e) {

				exception(e);
				toast("失败了");
			}
			// Runs even after a parse failure, so the list always redraws.
			adapterForImage.notifyDataSetChanged();
			break;

		case 36:
			String joDeleteCommentStr = (String) task.getData();
			try {
				JSONObject joDeleteComment = new JSONObject(joDeleteCommentStr);
				String resultDeleteComment = joDeleteComment.getString("result");
				if (resultDeleteComment.equals("ok")) {
					toast("删除评论成功");
					shaitu.deleteComment_count();
					// Removes the comment picked in the menu, then clears the reference so it is
					// not reused.
					adapterForImage.deleteComment(bei_comment);
					bei_comment = null;
					// myDialog is set when the delete starts, before the request is sent.
					myDialog.cancel();
				} else {
					myDialog.cancel();
					toast(joDeleteComment.getString("message"));
				}

			} catch (Exception e) {
				exception(e);
				myDialog.cancel();
				toast("删除评论失败");
			}
			// Whatever the outcome, the list goes back to the start of the comments.
			imageLv.setSelection(adapterForImage.getCommentStartPosition());

			break;

		case 38:
			String request = (String) task.getData();
			try {
				JSONObject joDelete = new JSONObject(request);
				String resultDelete = joDelete.getString("result");
				if (resultDelete.equals("ok")) {
					toast("删除成功");
					myDialog.cancel();

					// The deleted post is stored under this activity's id, and that id is returned
					// as the result so the opener can look it up.
					SendObjManager.getInstance().add(actID, shaitu);

					Intent intent = new Intent();
					intent.putExtra("actID", actID);
					setResult(RESULT_OK, intent);
					finish();
					animationForOld();
				} else {
					myDialog.cancel();
					toast(joDelete.getString("massage"));
				}
			} catch (JSONException e) {
				exception(e);
			}
			break;

		case 32:
			follow(task);
			break;
		}

	}

	private void follow(Task task) {
		try {
			// Any failure, including a missing key or a non-JSON reply, ends up in the same catch
			// with a generic toast.
			JSONObject jo = new JSONObject((String) task.getData());
			if (jo.getString("result").equals("ok")) {
				adapterForImage.follow();
			} else {
				toast(jo.getString("massage"));
			}
		} catch (Exception e) {
			exception(e);
			toast("呀！失败了");
		}
	}

	/**
	 * Works on a copy, so oldShaitu keeps the images it had. If parsing fails, shaitu keeps the
	 * old object, and the comment request is sent anyway.
	 */
	private void detailShaitu(Task task) {
		Shaitu newShaitu = new Shaitu();
		newShaitu.copy(shaitu);
		String images = (String) task.getData();
		try {
			JSONArray ja = new JSONArray(images);
			for (int i = 0; i < ja.length(); i++) {
				debug("zipai final act position:" + i);
				newShaitu.getImage_array().add(ja.getString(i));
			}
			shaitu = newShaitu;
		} catch (Exception e) {
			exception(e);
		}
		// The comment request always uses the current page, which is 1 on the first load.
		new Task(actID, 8, UrlUtils.getComment(shaitu.getId(), page, type));
	}

	/**
	 * Asks for confirmation before deleting the post. Only the positive button opens myDialog and
	 * sends the type 38 request.
	 */
	private void alertCancel() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage("是否删除当前晒图？");
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				myDialog = getAlertDialog();
				new Task(actID, 38, UrlUtils.delete(shaitu.getId(), type));
			}
		});
		ab.setNegativeButton("取消", null);
		ab.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming the back key means only the two buttons can close the confirmation.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		ab.create().show();
	}

	/**
	 * Lets other code change or read the comment page counter kept by this activity.
	 */
	public void setPage(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}

	/**
	 * Places the ad from GexingAD in the item_ad container.
	 */
	private void initDomobAD() {
		ad_container = (RelativeLayout) findViewById(R.id.item_ad);
		GexingAD.initAD(this, ad_container);
	}

	/**
	 * Builds a WebView banner whose size comes from the remote "ad_size" config value. The height
	 * keeps a 60-pixel-per-design-width ratio, and the initial scale fits the page to the screen
	 * width.
	 */
	private void initAd() {
		String ad_size = MobclickAgent.getConfigParams(this,
				"ad_size");
		ad_container = (RelativeLayout) findViewById(R.id.item_ad);
		ad_webview = new WebView(this);
		ad_back = (LinearLayout) findViewById(R.id.item_ad_back);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int ad_width = dm.widthPixels;
		int ad_height;
		float ad_scale;
		RelativeLayout.LayoutParams ad_params;

		// For example, a screen 1080 pixels wide with "640" gives a height of 1080*60/640 = 101
		// after integer division, and a scale of 168.75, which is set as 168.
		if (ad_size.equals("468")) {
			ad_url = "http://ads.example/mobile/list_bottom_468x60.html";
			ad_height = dm.widthPixels * 60 / 468;
			ad_scale = dm.widthPixels / 468.0F * 100.0F;
		} else if (ad_size.equals("640")) {
			ad_url = "http://ads.example/mobile/list_bottom_640x60.html";
			ad_height = dm.widthPixels * 60 / 640;
			ad_scale = dm.widthPixels / 640.0F * 100.0F;
		} else if (ad_size.equals("960")) {
			ad_url = "http://ads.example/mobile/list_bottom_960x60.html";
			ad_height = dm.widthPixels * 60 / 960;
			ad_scale = dm.widthPixels / 960.0F * 100.0F;
		} else {
			ad_url = "http://ads.example/mobile/list_bottom_468x60.html";
			ad_height = dm.widthPixels * 60 / 468;
			ad_scale = dm.widthPixels / 468.0F * 100.0F;
		}
		ad_params = new RelativeLayout.LayoutParams(ad_width, ad_height);
		// -1 is the value RelativeLayout uses to switch a rule on, so the banner is centred.
		ad_params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

		ad_container.addView(ad_webview, ad_params);
		// 开启javascript及多窗口支持，广告才能正常显示
		WebSettings settings = ad_webview.getSettings();
		// Scripts and multiple windows are enabled so the banner page can open popups, which
		// onCreateWindow below catches.
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		ad_webview.setInitialScale((int) ad_scale);

		ad_webview.loadUrl(ad_url);
		ad_webview.setWebChromeClient(new WebChromeClient() {
			// Pop-up windows opened by the banner go to a fresh child WebView inside ad_back,
			// replacing any earlier one. The transport hands that view back to the engine, and
			// sendToTarget completes the request.
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
					Message resultMsg) {
				ad_back.removeAllViews();
				WebView childView = new WebView(PifuFinalActivity.this);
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
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

				ad_back.addView(childView);
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(childView);
				resultMsg.sendToTarget();
				return true;
			}
		});
	}
}
