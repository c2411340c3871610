/*
 * Shows one picture post: its images, title and comment list, with menus to view, save, share or
 * set an image as wallpaper, and to delete the post or comment on it. onCreate takes the post from
 * SendObjManager and starts a detail request. The type number given to each Task matches a case in
 * refresh: the detail result (43) fills in the image list and requests the first comment page (8),
 * and that result builds the adapter and the ListView handlers. Later results (6, 7, 55, 38, 36)
 * update the post, the adapter or the list, and most of them call notifyDataSetChanged or
 * setSelection. The fields shaitu, page, imagePosition, comment and bei_comment carry state
 * between clicks, dialogs and these results.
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
import com.landedor.model.Comment;
import com.landedor.model.Shaitu;
import com.landedor.model.Task;
import com.landedor.model.User;
import com.landedor.ui.adapter.itemfinal.ShaituFinalAdapter;
import com.landedor.ui.base.BaseActivity;
import com.landedor.ui.single.CommentActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.single.MainActivity;
import com.landedor.ui.single.PicFinalActivity;
import com.landedor.utils.StorageUtils;
import com.landedor.utils.StringUtils;
import com.landedor.utils.TypeUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.utils.UserUtils;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShaituFinalActivity extends BaseActivity {

	/**
	 * Request code for the comment screen; onActivityResult only acts on this code when the result
	 * is RESULT_OK.
	 */
	private static final int WRITE_COMMENT_SUCCESS = 0;

	private TextView titleTv;
	private ListView imageLv;
	private ShaituFinalAdapter adapterForImage;
	
	/**
	 * Only initAd assigns or loads this URL, choosing it from the configured ad size.
	 */
	protected String ad_url = "http://ads.example/mobile/list_bottom_468x60.html";
	
	protected RelativeLayout ad_container;
	protected WebView ad_webview;
	protected LinearLayout ad_back;
	
	protected DisplayImageOptions options;
	protected ImageLoader imageLoader;
	
	private AlertDialog myDialog;

	/**
	 * shaitu starts as the object from SendObjManager, and detailShaitu later replaces it with a
	 * new Shaitu built from a copy. oldShaitu keeps the first object, so comment counts are raised
	 * on both.
	 */
	private Shaitu shaitu;
	private Shaitu oldShaitu;
	private Comment comment;
	private Comment bei_comment;

	/**
	 * Comment page counter. It starts at 1 and goes up after each comment result (cases 8 and 55).
	 * Case 55 sets it to -1 when a page comes back null.
	 */
	private int page = 1;
	// 评论最大字数
	private int commentMaxCount = 120;

	/**
	 * List row of the image last tapped. The image menu actions read the adapter item at this row.
	 */
	private int imagePosition;
	
	private String type;
	private String typeName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shaitu_final2);

		// getData must run first, because init and the detail request both read shaitu and type.
		getData();
		// If no post could be found for the passed id, the screen closes at once and nothing below
		// runs.
		if (shaitu == null) {
			toast("数据加载错误");
			this.finish();
			animationForOld();
			return;
		}

		// Starts the detail request. Its result reaches refresh as type 43, and the list and
		// adapter are only built after the comment request that follows it.
		new Task(actID, 43, UrlUtils.getDetail(shaitu.getId(), type));

		// Shared image options for the menu actions: images are cached on disc, down-sampled by a
		// whole-number factor, decoded as RGB_565 and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
		imageLoader = ImageLoader.getInstance();
		
		init();
		
		findButtonById(R.id.title_final_bt_delete).setOnClickListener(this);
		findImageButtonById(R.id.title_final_ib_return).setOnClickListener(this);
	}

	private void getData() {
		Intent intent = getIntent();
		// The extra is a key into SendObjManager, not the post id. -1 means no key was passed, and
		// shaitu then stays null.
		int id = intent.getIntExtra("actID", -1);
		if (id != -1) {
			this.shaitu = (Shaitu) SendObjManager.getInstance().get(id);
			oldShaitu = shaitu;
		}
		type = intent.getStringExtra("type");
		typeName = intent.getStringExtra("typeName");
	}

	/**
	 * Sets up the title bar and the ad area. The title tap scrolls to the top, but only once the
	 * list exists, because imageLv stays null until the first comment result.
	 */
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
		deleteBt.setOnClickListener(this);
		
		View home_right = findImageButtonById(R.id.title_final_bt_right_home);
		home_right.setOnClickListener(this);

		// The delete button is shown only when the logged-in user owns the post. Everyone else
		// gets the home button, so at most one of the two is made visible here.
		if (MainService.user != null
				&& MainService.user.getId() == shaitu.getUserID()) {
			deleteBt.setVisibility(View.VISIBLE);
		} else {
			home_right.setVisibility(View.VISIBLE);
		}
		
		initDomobAD();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case WRITE_COMMENT_SUCCESS:
				writeCommentSuccess(data);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Adds the comment that was just written to the list. A comment object left over from a reply
	 * (set in the item-click handler with the replied-to user) is reused, and a new one is made
	 * only when there is none.
	 */
	private void writeCommentSuccess(Intent data) {
		if (comment == null) {
			comment = new Comment();
		}

		// Time is stored in seconds. For example, 1700000000123 ms becomes 1700000000.
		comment.setTime(System.currentTimeMillis() / 1000);
		// A missing comment_id extra gives -1.
		comment.setId(data.getLongExtra("comment_id", -1));
		comment.setText(data.getStringExtra("comment_text"));
		comment.setUser(MainService.user);

		// 评论数+1
		shaitu.setComment_count(shaitu.getComment_count() + 1);
		// oldShaitu may be a different object from shaitu once the details have loaded, so both
		// counts are raised by one.
		oldShaitu.setComment_count(oldShaitu.getComment_count() + 1);
		adapterForImage.addComment(comment);
		// 选中评论位置
		imageLv.setSelection(adapterForImage.getCommentStartPosition());
		// Cleared so the next plain comment does not reuse reply data.
		comment = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_title_bt_write:
			startCommentAct();
			break;
		case R.id.list_user_ll_content:
			imageLv.setSelection(adapterForImage.getPositionComment());
			break;
		// Image row tapped: a menu of five choices. Only indexes 0 to 3 run an action, and
		// "cancel" (4) does nothing.
		case R.id.sfili_ll_image:
			// 是否查看原图
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(new String[] {"查看原图", "保存到本地", "设为壁纸", "分享" + typeName, "取消" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// which 0、查看原图 1、保存到本地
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
										break;
									}
								}
							}).show();
			// show() does not block, so this row is recorded before the user can pick a menu item,
			// and the chosen action reads it.
			imagePosition = imageLv.getPositionForView(v);
			break;
		case R.id.title_final_ib_return:
			finish();
			animationForOld();
			break;
		case R.id.title_final_bt_delete:
			alertCancel();
			break;
		case R.id.title_final_bt_right_home:
			backToHome();
			break;
		}
	}

	/**
	 * Finishes every activity registered in ActivityManager except this one, then opens
	 * MainActivity and finishes this one too.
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
		this.animationForOld();
		finish();
	}

	/**
	 * Shares the image at imagePosition. If a file with the same name already exists under /gexing
	 * on external storage, it is shared directly. Otherwise the image is loaded, saved there and
	 * then shared.
	 */
	private void sharePic() {
		String image = (String) adapterForImage.getItem(imagePosition);
		// The file name is the text after the last slash, taken before "_600x" is removed. For
		// example, ".../p/abc_600x.jpg" gives "abc_600x.jpg", and the saved copy keeps that name.
		final String fileName = image.substring(image.lastIndexOf("/") + 1);
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		String filePath = path+"/gexing/"+fileName;
		final File file = new File(filePath);
        if (!file.exists()) {
            // Removes the "_600x" part from the URL before loading. For example,
            // ".../abc_600x.jpg" loads ".../abc.jpg".
            image = image.replace("_600x", "");
            imageLoader.loadImage(image, new ImageLoadingListener() {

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
                    StorageUtils.storeInSD(loadedImage, fileName);
                    // The scan-file broadcast asks the media scanner to add the saved file, so it
                    // shows up in galleries.
                    ShaituFinalActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    shareFile(file);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
            // Sharing goes on in onLoadingComplete after the image arrives. If loading fails or is
            // cancelled, nothing is shared.
            return;
        } 
        
        shareFile(file);
	}

	/**
	 * Opens the system chooser with a send intent that carries the file as an image stream, plus
	 * text made from typeName and the item URL from TypeUtils.
	 */
	private void shareFile(File file) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		intent.putExtra(Intent.EXTRA_TEXT,"@示例站#"+typeName+"# "+TypeUtils.getItemUrl(type, shaitu));
		intent.setType("image/*");
		startActivity(Intent.createChooser(intent, "选择分享方式"));
	}

	/**
	 * Puts the current post back into SendObjManager under this activity's id before starting
	 * PicFinalActivity with the type, post id and image position.
	 */
	protected void openOrigPicAct() {
		SendObjManager.getInstance().add(actID, shaitu);
		
		String image = (String) adapterForImage.getItem(imagePosition);
		Intent intent = null;
		
		intent = new Intent(this, PicFinalActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("id", shaitu.getId());
		// The list row is lowered by two before it is passed. For example, row 3 is sent as
		// position 1.
		intent.putExtra("position", imagePosition-2);
		startActivity(intent);
	}

	private void startCommentAct() {
		startCommentAct(false, null);
	}

	/**
	 * When islouzhu is true, the reply extras need a non-null user. When no one is logged in, the
	 * login screen opens instead and no result comes back here.
	 */
	private void startCommentAct(boolean islouzhu, User user) {
		if (UserUtils.isNull()) {
			Intent intent1 = new Intent(this, LoginActivity.class);
			startActivity(intent1);
		} else {
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra("max_count", commentMaxCount);
			intent.putExtra("item_id", shaitu.getId());
			intent.putExtra("item_type", type);
			if (islouzhu) {
				intent.putExtra("is_reply", islouzhu);
				intent.putExtra("reply_user_id", user.getId());
				intent.putExtra("reply_user_nickname",
						user.getNickname());
			}
			// The result comes back to onActivityResult with WRITE_COMMENT_SUCCESS, and there
			// writeCommentSuccess adds the comment to the list.
			startActivityForResult(intent, WRITE_COMMENT_SUCCESS);
		}

		// The open animation runs on both paths, login or comment screen.
		animationForNew();
	}

	/**
	 * Loads the image without "_600x", saves it to /gexing under a name from StorageUtils, shows
	 * the path and asks the media scanner to index the file. If loading fails or is cancelled,
	 * nothing happens.
	 */
	private void downloadToLocal() {
		String image = (String) adapterForImage.getItem(imagePosition);
		
		image = image.replace("_600x", "");
		imageLoader.loadImage(image, new ImageLoadingListener() {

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
				String filename = StorageUtils.getFileName(imageUri);
				StorageUtils.storeInSD(loadedImage, filename);
				String path = Environment.getExternalStorageDirectory().getAbsolutePath();
				toast("图片已保存到:"+path+"/gexing/"+filename);
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.fromFile(new File(path + "/gexing/" + filename))));
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * Loads the image without "_600x" and sets it as the wallpaper. A failed load, a null or
	 * recycled bitmap, or an IOException each show the same failure message.
	 */
	private void setWallPaper() {

		String image = (String) adapterForImage.getItem(imagePosition);

		image = image.replace("_600x", "");
		imageLoader.loadImage(image, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				toast("壁纸设置失败");
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				try {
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

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * Handles task results by their type number. Cases 8 and 43 build the list, and the other
	 * cases assume adapterForImage (and for 36, myDialog) already exist.
	 */
	@Override
	public void refresh(Task task) {
		switch (task.getTaskType()) {
		// Case 6: on result "ok", adds a flower to the post, stores a flower record (the user id
		// is an empty string when nobody is logged in) and redraws the list. Any other result
		// shows a failure message.
		case 6:
			String result = (String) task.getData();
			JSONObject joSendFlower;
			try {
				joSendFlower = new JSONObject(result);
				if ("ok".equals(joSendFlower.get("result"))) {
					toast("鲜花+1");
					shaitu.addFlower();
					
					String uid = "";
					
					if (MainService.user != null) {
						uid = MainService.user.getId()+"";
					}
					// 添加花记录
					FlowerData.saveFlower(this, uid, shaitu.getId()+"", type);
					adapterForImage.notifyDataSetChanged();
				} else {
					toast("送鲜花失败了");
				}
			} catch (JSONException e) {
				exception(e);
			}
			break;
		// Case 7: "ok" calls addFavorite(false), "cancel" calls addFavorite(true) and "error"
		// shows the server message. The list is redrawn even after a parse error.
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
			adapterForImage.notifyDataSetChanged();

			break;

		// 详细信息
		case 43:
			detailShaitu(task);
			break;

		// First comment page: hides the progress view, makes the HTML title with the image count,
		// and only now creates the adapter and the list click handler.
		case 8:

			// 评论信息：隐藏进度条，显示图片和评论
			View progressView = findViewById(R.id.shaitu_final_ll_progress);
			progressView.setVisibility(View.GONE);
			// Raised once the first page arrives, so a later comment request asks for page 2.
			page++;
			int image_count = shaitu.getImage_count();
			String title = shaitu.getTitle();
			title = "<font color='#ff6692'>(" + image_count + "图) </font><font color'#ffffff'>"
					+ title + "</font>";
			LinkedHashSet<Comment> commentList = (LinkedHashSet<Comment>) task.getData();
			imageLv = (ListView) findViewById(R.id.shaitu_final_lv);
			adapterForImage = new ShaituFinalAdapter(shaitu.getImage_array(),
					commentList, this, title, shaitu, imageLv, type, typeName);
			imageLv.setAdapter(adapterForImage);

			// 点击评论 回复或删除
			imageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				// Only rows from getCommentStartPosition onward are comments. A user counts as
				// logged in only when the user exists and the nickname is not blank; otherwise the
				// login screen opens.
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 判断条目位置
					if (position >= adapterForImage.getCommentStartPosition()) {
						// 判断用户是否登录，如果没有登录就跳转到登录界面
						if (MainService.user == null
								|| !StringUtils
										.isNotBlank(MainService.user.getNickname())) {
							Intent intent = new Intent(ShaituFinalActivity.this,
									LoginActivity.class);
							startActivity(intent);
							animationForNew();
							return;
						}
						
						// The tapped comment is kept in a field, because the menu callback and the
						// delete result (case 36) both read it later.
						bei_comment = (Comment) adapterForImage.getItem(position);
						if (bei_comment != null) {
							// The menu offers delete for the user's own comment and reply for
							// anyone else's. Only index 0 is handled, so "cancel" just closes it.
							new AlertDialog.Builder(ShaituFinalActivity.this)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setItems(
									bei_comment.getUser().getId() == MainService.user
											.getId() ? new String[] { "删除", "取消" }
											: new String[] { "回复", "取消" },
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case 0:
												// 判断是否是自己
												if (bei_comment.getUser().getId() == MainService.user
														.getId()) {
													// Reuses the progress dialog if one exists,
													// otherwise creates it, then sends the delete
													// request. Its result arrives as case 36.
													if (myDialog != null) {
														myDialog.show();
													} else {
														myDialog = getAlertDialog();
													}
													new Task(
															actID,
															36,
															UrlUtils.deletComment(
																	bei_comment.getId(),
																	shaitu.getId(),
																	type));
	
												} else {
													// This reply comment object stays in the field until
													// writeCommentSuccess fills it in and clears it.
													comment = new Comment();
													comment.setBei_comment_user(bei_comment.getUser());
													startCommentAct(true, bei_comment.getUser());
												}
												break;
											}
										}
									}).show();
						}
					}
				}
			});

			// When the caller passed comment=true, the list jumps straight to the comments.
			if (getIntent().getBooleanExtra("comment", false)) {
				imageLv.setSelection(adapterForImage.getPositionComment());
			}
			break;

		// Later comment pages are appended to the adapter. A null page sets page to -1, and
		// moreItem still receives the null.
		case 55:
			page++;
			LinkedHashSet<Comment> listMore = (LinkedHashSet<Comment>) task.getData();
			if (listMore == null) {
				page = -1;
			}
			adapterForImage.moreItem(listMore);
			break;
		// Post deletion result. On "ok" the post is put back under this activity's id and actID is
		// returned with RESULT_OK, then the screen closes. Otherwise the dialog closes and the
		// response message is shown.
		case 38: {
			String joDelete1 = (String) task.getData();
			try {
				JSONObject joDelete = new JSONObject(joDelete1);
				String resultDelete = joDelete.getString("result");
				if (resultDelete.equals("ok")) {
					toast("删除成功");
					myDialog.cancel();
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
		}
		// Comment deletion result. On "ok" the count goes down and bei_comment is removed from the
		// adapter. Any failure, including a parse error, closes the dialog too.
		case 36: {
			String joDeleteCommentStr = (String) task.getData();
			try {
				JSONObject joDeleteComment = new JSONObject(joDeleteCommentStr);
				String resultDeleteComment = joDeleteComment.getString("result");
				if (resultDeleteComment.equals("ok")) {
					toast("删除评论成功");
					shaitu.deleteComment_count();
					adapterForImage.deleteComment(bei_comment);
					bei_comment = null;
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

			// The list returns to the start of the comments whatever the outcome.
			imageLv.setSelection(adapterForImage.getCommentStartPosition());
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Builds a new Shaitu from the current one and adds each string of the JSON array to its image
	 * list. If parsing fails, the images added before the error are kept and the comment request
	 * still goes out.
	 */
	private void detailShaitu(Task task) {
		Shaitu newShaitu = new Shaitu();
		newShaitu.copy(shaitu);
		String images = (String) task.getData();
		JSONArray ja;
		try {
			ja = new JSONArray(images);
			for (int i = 0; i < ja.length(); i++) {
				newShaitu.getImage_array().add(ja.getString(i));
			}
		} catch (Exception e) {
			exception(e);
		}
		// From here on shaitu is the new object while oldShaitu keeps the first one, and the
		// request that follows uses the current page (1 on first load).
		shaitu = newShaitu;
		// 查询评论信息
		new Task(actID, 8, UrlUtils.getComment(shaitu.getId(), page, type));
	}

	/**
	 * Asks to confirm deleting the post. Confirming shows the progress dialog and sends the delete
	 * request, whose result arrives as case 38.
	 */
	private void alertCancel() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage("是否删除当前晒图？");
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				myDialog = getAlertDialog();
				new Task(actID, 38, UrlUtils.delete(
						shaitu.getId(), type));
			}
		});
		ab.setNegativeButton("取消", null);
		// Returning true for the back key consumes it, so back cannot dismiss this confirmation.
		ab.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// 屏蔽返回键
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		ab.create().show();
	}

	/**
	 * page is also read and set from outside this class through these accessors.
	 */
	public void setPage(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}
	
	private void initDomobAD(){
		ad_container = (RelativeLayout) this.findViewById(R.id.item_ad);
		
		GexingAD.initAD(this, ad_container);
	}

	private void initAd() {

		// The ad size comes from an online config value ("468", "640" or "960"). Any other value
		// keeps mode 0, and a null value throws at equals.
		String ad_size = MobclickAgent.getConfigParams(this, "ad_size");

		ad_container = (RelativeLayout) findViewById(R.id.item_ad);

		ad_webview = new WebView(this);

		ad_back = (LinearLayout) findViewById(R.id.item_ad_back);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int ad_width = dm.widthPixels;
		int ad_height;
		float ad_scale;

		int mode = 0;
		
		if (ad_size.equals("468")) {
			mode = 0;
		} else if (ad_size.equals("640")) {
			mode = 1;
		} else if (ad_size.equals("960")) {
			mode = 2;
		}
		
		switch (mode) {
		case 0: // 468x60
			ad_url = "http://ads.example/mobile/list_bottom_468x60.html";
			// The height keeps a 60-pixel-high banner's ratio at full screen width, using integer
			// division. For example, width 720 in mode 0 gives 720*60/468 = 92.
			ad_height = dm.widthPixels * 60 / 468;
			// The scale is in percent of the banner width. For example, width 720 gives
			// 720/468*100 = 153.8, which the cast later turns into 153.
			ad_scale = dm.widthPixels / 468.0f * 100;
			break;
		case 1: // 640x60
			ad_url = "http://ads.example/mobile/list_bottom_640x60.html";
			ad_height = dm.widthPixels * 60 / 640;
			ad_scale = dm.widthPixels / 640.0f * 100;
			break;
		case 2: // 960x60
			ad_url = "http://ads.example/mobile/list_bottom_960x60.html";
			ad_height = dm.widthPixels * 60 / 960;
			ad_scale = dm.widthPixels / 960.0f * 100;
			break;
		default:
			ad_url = "http://ads.example/mobile/list_bottom_468x60.html";
			ad_height = dm.widthPixels * 60 / 468;
			ad_scale = dm.widthPixels / 468.0f * 100;
			break;
		}
		
		RelativeLayout.LayoutParams ad_params = new RelativeLayout.LayoutParams(
				ad_width, ad_height);
		// -1 is the value RelativeLayout uses for TRUE, so the banner is centered in its
		// container.
		ad_params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

		ad_container.addView(ad_webview, ad_params);

		WebSettings settings = ad_webview.getSettings();
		// Multiple windows and script-opened windows are allowed, so a window opened by the banner
		// reaches onCreateWindow below.
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setSupportMultipleWindows(true); // 增加对点击链接新建的窗口链接载入
		settings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持JS开启窗口
		ad_webview.setInitialScale((int) ad_scale);
		ad_webview.loadUrl(ad_url);
		ad_webview.setWebChromeClient(new WebChromeClient() {
			// A new window from the banner gets a fresh WebView in ad_back, replacing any earlier
			// one. It is handed back through the WebViewTransport in resultMsg, and sending the
			// message completes the window creation.
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {
				ad_back.removeAllViews();
				WebView childView = new WebView(ShaituFinalActivity.this);
				WebSettings settings2 = childView.getSettings();
				settings2.setJavaScriptEnabled(true);
				childView.setWebViewClient(new WebViewClient() {
					// Each link the child view tries to load is sent to an ACTION_VIEW intent, and
					// returning true stops the child WebView from loading it.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// 判断URL跳转到系统的浏览器
						Log.d("webview", "webview2_load:\n" + url);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url) );
						startActivity(intent);
						return true;
					}
					
					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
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
