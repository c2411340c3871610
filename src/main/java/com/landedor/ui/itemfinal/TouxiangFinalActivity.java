/*
 * Shows the full detail of one avatar-image post, which is either handed over through
 * SendObjManager or fetched by id. onCreate reads the intent, sends a detail request, and builds
 * the list and title only when refresh passes the response to detailTouxiang, which calls init.
 * Tapping an image opens a menu to save it, set it as the user's avatar or share it. Favorite,
 * flower, egg, upload, profile-update and delete responses all come back through refresh, keyed by
 * task type. Each one updates the shared touxiang model and the adapter.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landedor.app.GexingAD;
import com.landedor.logic.MainService;
import com.landedor.manager.ActivityManager;
import com.landedor.manager.SendObjManager;
import com.landedor.model.Avatar;
import com.landedor.model.Task;
import com.landedor.model.Touxiang;
import com.landedor.model.ViewHolder;
import com.landedor.ui.adapter.itemfinal.TouxiangFinalAdapter;
import com.landedor.ui.base.BaseActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.single.MainActivity;
import com.landedor.utils.BeanUtils;
import com.landedor.utils.StorageUtils;
import com.landedor.utils.TypeUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TouxiangFinalActivity extends BaseActivity {
	private TextView titleTv;
	/**
	 * URL of the image last tapped in the list, taken from the view's tag in onClick;
	 * downloadToLocal, setAvatar and sharePic all read it.
	 */
	private String avatar;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Touxiang touxiang;
	private ListView imageLv;
	private View itemView;
	private LinearLayout flowerLl;
	private ViewHolder viewHolder = new ViewHolder();
	private LinearLayout eggLl;
	/**
	 * Holds whatever getAlertDialog returns when an avatar upload starts; refresh cancels it on
	 * the results of task types 10 and 30.
	 */
	private AlertDialog alertDialog;
	/**
	 * Set when a delete is confirmed; it is cancelled when the task type 38 result arrives.
	 */
	private AlertDialog myDialog;
	private boolean isEgg;
	private boolean isFlower;
	private LinearLayout favoriteLl;
	private TouxiangFinalAdapter adapterForImage;
	private String typeName;
	private String type;
	private Animation scaleInAnimation;
	private Animation scaleOutAnimation;
	private boolean isFavoriteActivity;
	/**
	 * Id used for the detail request; see getData for how it falls back.
	 */
	private long tiid;
	protected WebView ad_webview;
	protected LinearLayout ad_back;
	protected RelativeLayout ad_container;
	/**
	 * Default ad page; initAd replaces it according to the configured ad size.
	 */
	protected String ad_url = "http://biz.example/mobile/list_bottom_468x60.html";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.touxiang_final1);
		// getData must run first, because the detail request below needs tiid and type.
		getData();
		itemView = findViewById(R.id.list_user);
		itemView.setVisibility(View.GONE);
		findImageButtonById(R.id.title_final_ib_return).setOnClickListener(this);
		findButtonById(R.id.title_final_bt_delete).setOnClickListener(this);
		scaleInAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_in);
		scaleOutAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_out);
		// Task type 43 asks for the detail; refresh sends its result to detailTouxiang, and only
		// that calls init, so touxiang-dependent views are built after the response.
		new Task(actID, 43, UrlUtils.getDetail(tiid, type));
		initDomobAD();
	}

	private void getData() {
		Intent getIntent = getIntent();
		int getId = getIntent.getIntExtra("actID", -1);
		if (getId != -1) {
			// A handed-over model is optional; when the actID extra is absent, touxiang stays null
			// until detailTouxiang fills it.
			touxiang = (Touxiang) SendObjManager.getInstance().get(getId);
		}
		// If the "id" extra is missing, the handed-over item's id is used (else -1).
		tiid = getIntent.getLongExtra("id", touxiang == null ? -1l : touxiang.getId());
		type = getIntent.getStringExtra("type");
		typeName = getIntent.getStringExtra("typeName");
		if (getIntent.hasExtra("isFavorite")) {
			// The flag keeps false unless the extra is present, and it is read only through
			// isFavoriteActivity.
			isFavoriteActivity = getIntent.getBooleanExtra("isFavorite", false);
		}
	}

	private void init() {
		final Button deleteBt = findButtonById(R.id.title_final_bt_delete);
		View home_right = findImageButtonById(R.id.title_final_bt_right_home);
		home_right.setOnClickListener(this);
		// The delete button appears only when a logged-in user owns the post; otherwise the home
		// button is shown instead.
		if (MainService.user != null && MainService.user.getId() == touxiang.getUserID()) {
			deleteBt.setVisibility(View.VISIBLE);
		} else {
			home_right.setVisibility(View.VISIBLE);
		}
		// Task type 8 requests the first page of comments for this post.
		new Task(actID, 8,UrlUtils.getComment(touxiang.getId(), 1,type));
		int image_count = touxiang.getImage_count();
		String title = touxiang.getTitle();
		// The HTML title puts the image count in a pink font before the post title and goes to the
		// adapter; the title bar itself shows typeName plus a fixed suffix.
		title = "<font color='#ff6692'>(" + image_count + "\u037c) </font>" + "<font color'#ffffff'>" + title + "</font>";
		titleTv = findTextViewById(R.id.title_final_tv_title);
		titleTv.setText(typeName + "正文");
		titleTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the title scrolls the list back to its first row.
				imageLv.setSelection(0);
			}
		});
		imageLv = (ListView) findViewById(R.id.touxiang_final_lv);
		adapterForImage = new TouxiangFinalAdapter(touxiang.getImage_array(), this, title, touxiang, imageLv,type,typeName);
		imageLv.setAdapter(adapterForImage);
	}


	private void downloadToLocal() {
		// The image loader fetches the bitmap at the tapped URL, and on success StorageUtils
		// stores it under the returned file name.
		imageLoader.loadImage(avatar, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				toast("图片保存失败");
			}

			@Override
			public void onLoadingComplete(String url, View view, Bitmap bitmap) {
				String mediaFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
				String fileName = StorageUtils.getFileName(url);
				StorageUtils.storeInSD(bitmap, fileName);
				// A media-scanner broadcast for the new file is sent so the gallery lists it.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mediaFolder + "/gexing/" + fileName))));
				// The toast and the scan broadcast both assume the file lies in the gexing folder
				// on external storage.
				toast("图片已保存到:" + mediaFolder + "/gexing/" + fileName);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	private void setAvatar() {
		imageLoader.loadImage(avatar, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				// A null or recycled bitmap cannot be uploaded, so nothing happens and no dialog
				// is shown.
				if (bitmap == null || bitmap.isRecycled()) {
					return;
				}
				alertDialog = getAlertDialog();
				// Task type 10 uploads the bitmap; its result starts a second request that sets
				// the profile avatar.
				new Task(actID, 10, bitmap, UrlUtils.uploadImage("avatar"));
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	private void sharePic() {
		final String image = avatar;
		// The file name is everything after the last slash, so ".../pic_600x.jpg" gives
		// "pic_600x.jpg".
		final String fileName = image.substring(image.lastIndexOf("/") + 1);
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String path = filePath + "/gexing/" + fileName;
		final File file = new File(path);
		// If no local copy exists, the URL without "_600x" is loaded ("pic_600x.jpg" becomes
		// "pic.jpg"), but it is saved under the original file name. Later shares then find the
		// file and skip the download.
		if (!file.exists()) {
			imageLoader.loadImage(image.replace("_600x", ""), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					StorageUtils.storeInSD(bitmap, fileName);
					// The file is shared only after it is stored; when the load fails or is
					// cancelled, nothing is shared.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
					shareFile(file);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			return;
		}
		shareFile(file);
	}

	private void shareFile(File file) {
		// The share intent is sent once the file is stored locally.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		// The shared text holds the type name and the item's web address from TypeUtils.
		intent.putExtra(Intent.EXTRA_TEXT, "@示例网#" + typeName + "# " + TypeUtils.getItemUrl(type, touxiang) );
		intent.setType("image/*");
		startActivity(Intent.createChooser(intent, "选择分享方式"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_final_ib_return:
				finish();
				// Moves back to the earlier screen with animationForOld after finish.
				animationForOld();
				break;
			case R.id.tfili_ll_avatar1:
			case R.id.tfili_ll_avatar2:{
				// Both avatar cells share one handler; which cell was tapped picks the shadow view
				// and the two shadow drawables.
				boolean avatar1 = v.getId() == R.id.tfili_ll_avatar1;
				final int viewid = avatar1 ? R.id.tfili_iv_shadow1 : R.id.tfili_iv_shadow2;
				final int blueDrawableId = avatar1 ? R.drawable.riji_weiwan_bar_shadow_bulian1_blue : R.drawable.riji_weiwan_bar_shadow_bulian2_blue;
				final int drawableId = avatar1 ? R.drawable.riji_weiwan_bar_shadow_bulian11 : R.drawable.riji_weiwan_bar_shadow_bulian22;
				final LinearLayout avatarLayout = (LinearLayout) v;
				avatar = (String) avatarLayout.getTag();
				// The shadow view is looked up on the avatar layout's grandparent, so the row
				// layout must keep that nesting.
				final View view = (View) avatarLayout.getParent().getParent();
				final View shadowView = view.findViewById(viewid);
				shadowView.setBackgroundDrawable(getThemeDrawable(blueDrawableId));
				// The cell and its shadow are turned blue while the menu is open; the item
				// listener below restores them after any choice, "cancel" included.
				avatarLayout.setBackgroundDrawable(getThemeDrawable(R.drawable.image_bg_blue));
				new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
						.setItems(new String[] { "保存到本地", "设为站内我的头像", "分享" + typeName, "取消" }, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case 0:
										downloadToLocal();
										break;
									case 1:
										if (MainService.hasUser()) {
											// Setting an avatar needs a logged-in user; otherwise
											// the login screen opens and no upload is sent.
											setAvatar();
										} else {
											Intent intent = new Intent(TouxiangFinalActivity.this, LoginActivity.class);
											startActivity(intent);
											animationForNew();
										}
										break;
									case 2:
										sharePic();
										break;
								}
								avatarLayout.setBackgroundDrawable(getThemeDrawable(R.drawable.image_bg));
								shadowView.setBackgroundDrawable(getThemeDrawable(drawableId));
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// The back key is consumed, so back does not close this menu.
							return keyCode == KeyEvent.KEYCODE_BACK;
						}
					}).show();
				break;
			}
			case R.id.title_final_bt_delete:
				alertCancel();
				break;
			case R.id.title_final_bt_right_home:
				backMain();
				break;
		}
	}
	private void backMain() {
		debug("backMain()");
		ActivityManager manager = ActivityManager.getInstance();
		Set<Integer> keySet = manager.getActivityKeySet();
		// Every tracked activity other than this one is finished. MainActivity is then started,
		// and this activity finishes itself last.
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

	private void alertCancel() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage("是否删除当前个性头像？");
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				myDialog = getAlertDialog();
				// Task type 38 sends the delete; refresh closes myDialog and finishes the activity
				// when it succeeds.
				new Task(actID, 38, UrlUtils.delete(touxiang.getId(), "touxiang"));
			}
		});
		ab.setNegativeButton("取消", null);
		ab.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		ab.create().show();
	}

	@Override
	public void refresh(Task task) {
		switch (task.getTaskType()) {
			case 43:
				detailTouxiang(task);
				break;
			case 7:
				try {
					String result = (String) task.getData();
					JSONObject jo = new JSONObject(result);
					String resultFavorite = jo.getString("result");
					if ("ok".equals(resultFavorite)) {
						toast("收藏成功");
						// A successful favorite bumps the post's own state only when it was not
						// yet a favorite, and also marks the Avatar stored in the tapped layout's
						// tag, if any.
						if (!touxiang.isIs_favorite()) {
							touxiang.addFavorite(false);
						}
						if (task.getLl().getTag() != null) {
							((Avatar) task.getLl().getTag()).addFavorite(false);
						}
						adapterForImage.notifyDataSetChanged();
					} else if ("error".equals(resultFavorite)) {
						toast(jo.getString("message"));
					}
				} catch (JSONException e) {
					exception(e);
					toast("失败了");
				}
				break;
			case 65:
				try {
					JSONObject jo = new JSONObject((String) task.getData());
					String resultFavorite = jo.getString("result");
					// Both "ok" and "cancel" count as success. "ok" updates the tapped Avatar,
					// while "cancel" updates the post model.
					if ("ok".equals(resultFavorite)) {
						toast("已取消收藏");
						Avatar avatar = (Avatar) task.getLl().getTag();
						if (avatar != null) {
							avatar.addFavorite(true);
						}
						adapterForImage.notifyDataSetChanged();
					} else if ("cancel".equals(resultFavorite)) {
						toast("已取消收藏");
						touxiang.addFavorite(true);
						adapterForImage.notifyDataSetChanged();
					} else if ("error".equals(resultFavorite)) {
						toast(jo.getString("message"));
					}
				} catch (JSONException e) {
					exception(e);
					toast("失败了");
				}
				break;
			case 6:
				String resultFlower = (String) task.getData();
				try {
					JSONObject joSendFlower = new JSONObject(resultFlower);
					if ("ok".equals(joSendFlower.get("result"))) {
						toast("鲜花+1");
						// Flower and egg follow the same pattern: the post is updated only if it
						// has not yet had one from this user, the tapped Avatar always is, and
						// then the adapter redraws.
						if (!touxiang.isIs_flower()) {
							touxiang.addFlower();
						}
						if (task.getLl().getTag() != null) {
							((Avatar) task.getLl().getTag()).addFlower();
						}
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
						if (!touxiang.isIs_egg()) {
							touxiang.addEgg();
						}
						if (task.getLl().getTag() != null) {
							((Avatar) task.getLl().getTag()).addEgg();
						}
						adapterForImage.notifyDataSetChanged();
					} else {
						toast("送鸡蛋失败了");
					}
				} catch (JSONException e) {
					exception(e);
				}
				break;
			case 10:
				String requestUpload = (String) task.getData();
				String avatarInfo = "";
				boolean isAvatar = false;
				try {
					// The upload reply is a JSON array, and only its first object is read; a parse
					// failure cancels the dialog without chaining.
					JSONArray jsonArray = new JSONArray(requestUpload);
					JSONObject jsonObject = (JSONObject) jsonArray.getJSONObject(0);
					String result = jsonObject.getString("result");
					if (result.equals("error")) {
						alertDialog.cancel();
						toast(jsonObject.getString("message"));
					}
					if (result.equals("ok")) {
						avatarInfo = jsonObject.getString("src");
						isAvatar = true;
					}
				} catch (JSONException e) {
					exception(e);
					alertDialog.cancel();
				}
				// On success the returned image path is posted as the new avatar with the login
				// cookie, as task type 30.
				if (isAvatar) {
					RequestParams params = new RequestParams();
					params.put("action", "set_info");
					params.put("avatar", avatarInfo);
					UrlUtils.addCookie(params);
					new Task(actID, 30, params, UrlUtils.getPostUrlForIndex());
				}
				break;
			case 30:
				String requestInfo = (String) task.getData();
				try {
					JSONObject jo = new JSONObject(requestInfo);
					String result = jo.getString("result");
					if (result.equals("ok")) {
						alertDialog.cancel();
						toast("头像已修改成功");
						String avatar = jo.getString("avatar");
						// The new avatar is written to the shared user and saved, so other screens
						// see it.
						MainService.user.setAvatar(avatar);
						MainService.storeUser();
					} else {
						alertDialog.cancel();
						toast(jo.getString("massage"));
					}
				} catch (Exception e) {
					exception(e);
				}
				break;
			case 38:
				String request = (String) task.getData();
				try {
					JSONObject joDelete = new JSONObject(request);
					String resultDelete = joDelete.getString("result");
					if (resultDelete.equals("ok")) {
						toast("删除成功");
						myDialog.cancel();
						// The deleted post is stored under this actID, and the actID goes back in
						// the result intent so the caller can fetch it from SendObjManager.
						SendObjManager.getInstance().add(actID, touxiang);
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
	}

	private void detailTouxiang(Task task) {
		try {
			Class<Touxiang> c = Touxiang.class;
			JSONObject jo = new JSONObject((String) task.getData());
			// BeanUtils maps the JSON object onto a new Touxiang by reflection.
			Touxiang newTouxiang = BeanUtils.jsonObjectToBean(c, jo);
			if (touxiang == null) {
				touxiang = newTouxiang;
			} else {
				// With a handed-over model, only the avatars and the image array are replaced, so
				// its other fields (title, counts, flags) keep their values.
				touxiang.setAvatars(newTouxiang.getAvatars());
				touxiang.setImage_array(newTouxiang.getImage_array());
			}
			// init runs again for each detail result, rebuilding the adapter.
			init();
		} catch (Exception e) {
			exception(e);
			toast("加载数据出错");
		}
	}

	private void initDomobAD() {
		ad_container = (RelativeLayout) findViewById(R.id.item_ad);
		// GexingAD builds the ad inside the item_ad container.
		GexingAD.initAD(this, ad_container);
	}

	private void initAd() {
		// ad_size comes from the analytics online config and picks the ad page width.
		String ad_size = MobclickAgent.getConfigParams(this, "ad_size");
		ad_container = (RelativeLayout) findViewById(R.id.item_ad);
		ad_webview = new WebView(this);
		ad_back = (LinearLayout) findViewById(R.id.item_ad_back);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int ad_height = 0;
		int ad_width = dm.widthPixels;
        // "468" gives mode 0, "640" gives 1, "960" gives 2, and any other value falls back to 0.
        int mode = ad_size.equals("468")?0:(ad_size.equals("640")?1:(ad_size.equals("960")?2:0));
        float ad_scale;
        switch(mode){
            // The ad height keeps the 60-pixel-high ratio at screen width. With a 720 px screen
            // and mode 0, the height is 720*60/468 = 92 and the scale is 720/468*100 = 153 percent
            // after truncation.
            case 0: ad_url = "http://biz.example/mobile/list_bottom_468x60.html"; ad_height=dm.widthPixels*60/468; ad_scale=dm.widthPixels/468.0f*100; break;
            case 1: ad_url = "http://biz.example/mobile/list_bottom_640x60.html"; ad_height=dm.widthPixels*60/640; ad_scale=dm.widthPixels/640.0f*100; break;
            case 2: ad_url = "http://biz.example/mobile/list_bottom_960x60.html"; ad_height=dm.widthPixels*60/960; ad_scale=dm.widthPixels/960.0f*100; break;
            default: ad_url = "http://biz.example/mobile/list_bottom_468x60.html"; ad_height=dm.widthPixels*60/468; ad_scale=dm.widthPixels/468.0f*100; break;
        }
		RelativeLayout.LayoutParams ad_params = new RelativeLayout.LayoutParams(ad_width, ad_height);
		ad_params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		ad_container.addView(ad_webview,ad_params);
		WebSettings settings = ad_webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// The initial scale makes the fixed-width page fill the screen width.
		ad_webview.setInitialScale((int)ad_scale);
		ad_webview.loadUrl(ad_url);
		ad_webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				// Pop-up windows from the ad are hosted in a new WebView inside ad_back
				ad_back.removeAllViews();
				WebView childView = new WebView(TouxiangFinalActivity.this);
				WebSettings settings = childView.getSettings();
				settings.setJavaScriptEnabled(true);
				// Every link inside the pop-up opens in an external viewer, and returning true
				// keeps the child WebView from loading it.
				childView.setWebViewClient(new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						Log.d("webview","webview2_load:\n"+url);
					    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					    startActivity(intent);
					    return true;
					}
					@Override
					public void onPageStarted(WebView view, String url,Bitmap favicon) {
						Log.d("webview","webview2_start:\n"+url);
						super.onPageStarted(view, url, favicon);
					}
				});
				childView.getSettings().setJavaScriptEnabled(true);
				childView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
				ad_back.addView(childView);
				// Handing the child view back through the transport and sending the message
				// completes the window the page asked for.
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(childView);
				resultMsg.sendToTarget();
				return true;
			}
		});
	}
	/**
	 * Tells other code whether this screen was opened from a favorites list, as set by the
	 * isFavorite extra.
	 */
	public boolean isFavoriteActivity() {
		return isFavoriteActivity;
	}
}
