/*
 * Shows a pull-to-refresh list of single avatar images in one of two modes, chosen by the boolean
 * "is_favorite" intent extra: the signed-in user's favorites, or a picks list. Every network step
 * is started with a Task carrying a numeric type, and the responses come back through refresh,
 * which switches on that type to choose a handler. Row actions (flower, egg, favorite, more menu)
 * pass the row layout to the task, and the handlers later read the Avatar back from that layout's
 * tag to update it. Setting a site avatar runs in order: load the bitmap, upload it (type 10),
 * then post set_info (type 30), with alertDialog kept open between the steps. The inherited page
 * counter is shared by the first-page, load-more and pull-to-refresh paths.
 */
package com.landedor.ui.favorite;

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
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landedor.app.GexingAD;
import com.landedor.logic.MainService;
import com.landedor.manager.SendObjManager;
import com.landedor.model.Avatar;
import com.landedor.model.Task;
import com.landedor.moreview.SingleFavoriteMoreView;
import com.landedor.ui.adapter.item.TouxiangSingleAdapter;
import com.landedor.ui.base.PageActivity;
import com.landedor.ui.itemfinal.TouxiangFinalActivity;
import com.landedor.ui.single.LabelActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.utils.StorageUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.view.HeadListView;
import com.landedor.zipai.ui.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URLEncoder;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses fields it does not declare (listView, page, type, actID and the animations a1 and a2), so
 * they are inherited from PageActivity.
 */
public class TouxiangSingleFavriteActivity extends PageActivity {

	protected TextView titleTv;

	protected String label;
	protected String method;
	protected String tag;
	protected ImageView arrowIv;

	protected ImageLoader imageLoader;

	private LinearLayout listLl;
	protected LinearLayout noneLl;

	/**
	 * True shows the user's favorites and allows removing them. False shows the picks list and
	 * hides the refresh button.
	 */
	private boolean isFavorite;
	/**
	 * Passed with every type 33 list request so the response can be built as Avatar items.
	 */
	protected Class modelClass;
	protected Class finalClass;
	protected LinearLayout progressLl;

	private String typeName;
	protected DisplayImageOptions options;
	/**
	 * Set by setAvatar before the upload starts, and cancelled by uploadImage or getUserInfo, so
	 * those handlers rely on setAvatar having run first.
	 */
	private AlertDialog alertDialog;
	/**
	 * Stays null until the first list response reaches getList, and it is replaced each time a
	 * first page arrives.
	 */
	protected TouxiangSingleAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);
		// A missing extra gives false, which means the picks list.
		isFavorite = getIntent().getBooleanExtra("is_favorite", false);
		modelClass = Avatar.class;
		finalClass = TouxiangFinalActivity.class;
		type = "touxiang";
		typeName = "个性头像";
		noneLl = (LinearLayout) findViewById(R.id.favorite_ll_noitem);
		listLl = findLinearLayoutById(R.id.favorite_ll_list);
		// The list view is built in code rather than inflated, then added to listLl so it fills
		// the list area.
		listView = new HeadListView(this);
		listView.setFastScrollEnabled(true);
		listView.setSelector(android.R.color.transparent);
		listView.setDivider(getThemeDrawable(R.color.favorite_lv_divider));
		listView.setFadingEdgeLength(0);
		listView.setBackgroundColor(getThemeColor(R.color.item_list_bg));
		listView.setScrollingCacheEnabled(false);
		listView.setVerticalScrollBarEnabled(false);
		LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		listLl.addView(listView, listViewParams);
		progressLl = findLinearLayoutById(R.id.favorite_ll_progress);

		titleTv = findTextViewById(R.id.favorite_tv_title);

		arrowIv = (ImageView) findViewById(R.id.favorite_iv_arrow);
		arrowIv.setVisibility(View.GONE);
		if (isFavorite) {
			arrowIv.setVisibility(View.GONE);
			titleTv.setText("收藏的单张头像");
		} else {
			// In picks mode the refresh button is hidden. Only the title text differs otherwise,
			// because the arrow is already hidden in both modes.
			findImageButtonById(R.id.favorite_ib_refresh).setVisibility(View.GONE);
			titleTv.setText("单张精选");
		}
		findButtonById(R.id.favorite_bt_retry).setOnClickListener(this);
		findImageButtonById(R.id.favorite_ib_refresh).setOnClickListener(this);
		findLinearLayoutById(R.id.favorite_ll_label).setOnClickListener(this);
		findImageButtonById(R.id.favorite_ib_return).setOnClickListener(this);

		// These scale-in and scale-out animations are played on the row checkboxes when a flower,
		// egg or favorite is sent.
		a1 = AnimationUtils.loadAnimation(this, R.anim.scale_in);
		a2 = AnimationUtils.loadAnimation(this, R.anim.scale_out);
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888. IN_SAMPLE_INT downsamples
		// by an integer factor. Images are also cached on disc.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading().cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		imageLoader = ImageLoader.getInstance();
		// Asks for the current page right away. The result arrives in refresh as type 33.
		newTask();
	}

	protected void getList(Task task) {
		getList(task, TouxiangSingleAdapter.class);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The adapter is null until the first page has loaded. Redrawing on return lets counts
		// changed on another screen appear on the shared Avatar objects.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.favorite_ib_return:
			finishThis();
			break;
		case R.id.favorite_ll_label:
			startLableAct();
			break;
		case R.id.favorite_ib_refresh:
		// The header refresh button and the empty-state retry button both restart from page 1.
		case R.id.favorite_bt_retry:
			retry();
			break;
		// These ids belong to views inside the list rows. Each such view carries its Avatar as its
		// tag.
		case R.id.tsilii_ll_flower:
			sendFlower(v);
			break;
		case R.id.tsilii_ll_egg:
			sendEgg(v);
			break;
		case R.id.tsilii_ll_star:
			sendFavorite(v);
			break;
		case R.id.tsilii_bt_more:
			moreOprate(v);
			break;
		}
	}

	private void startTouxiangFinalAct(View v) {
		debug("touxiang final click");
		// The tag must be an Avatar. The screen that opens is addressed by the parent id, not by
		// the avatar's own id.
		Avatar avatar = (Avatar) v.getTag();
		Intent intent = new Intent(this, TouxiangFinalActivity.class);
		intent.putExtra("id", avatar.getParent_id());
		startActivityForNew(intent);
	}

	private void sharePic(Avatar avatar) {
		debug("sharePic");
		String image = avatar.getUrl();
		// Takes the last path segment as the file name. For example, ".../p/x_600x.jpg" gives
		// "x_600x.jpg".
		String fileName = image.substring(image.lastIndexOf("/") + 1);
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		String u = path + "/gexing/" + fileName;
		final File file = new File(u);
		// If a saved copy already exists in the gexing folder on external storage, it is shared
		// without downloading.
		if (!file.exists()) {
			// Removing "_600x" asks for the full-size image. For example, ".../x_600x.jpg" becomes
			// ".../x.jpg". The file is still saved under the original name, so the existence check
			// above finds it next time. A failed or cancelled load shares nothing.
			imageLoader.loadImage(image.replace("_600x", ""),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							StorageUtils.storeInSD(loadedImage, fileName);
							// The ACTION_MEDIA_SCANNER_SCAN_FILE broadcast asks the media scanner to
							// scan the saved file, so the image shows up in galleries.
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
							shareFile(avatar, file);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		} else {
			shareFile(avatar, file);
		}
	}

	/**
	 * Sends the image file as the stream and, as the text, a tag with typeName followed by the
	 * avatar URL. The user picks the target app from a chooser.
	 */
	private void shareFile(Avatar avatar, File file) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		intent.putExtra(Intent.EXTRA_TEXT, "@示例网#" + typeName + "# " + avatar.getUrl());
		intent.setType("image/*");
		startActivity(Intent.createChooser(intent, "选择分享方式"));
	}

	private void moreOprate(View v) {
		final Avatar avatar = (Avatar) v.getTag();
		// The item index drives the switch below. Index 3, the cancel entry, has no case, so
		// choosing it only closes the dialog.
		new AlertDialog.Builder(this).setItems(new String[] { "保存到本地", "设为站内我的头像", "分享" + typeName, "取消" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							downloadToLocal(avatar.getUrl());
							break;
						case 1:
							// Setting the site avatar needs a signed-in user. Otherwise the login
							// screen opens instead.
							if (MainService.hasUser()) {
								setAvatar(avatar.getUrl());
							} else {
								Intent intent = new Intent(TouxiangSingleFavriteActivity.this, LoginActivity.class);
								startActivity(intent);
								animationForNew();
							}
							break;
						case 2:
							sharePic(avatar);
							break;
						}
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming the Back key means Back does not close this menu.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		}).show();
	}

	private void setAvatar(String avatar) {
		imageLoader.loadImage(avatar, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Uploads only a usable bitmap. A null or recycled bitmap, a failed load or a
				// cancelled load ends the flow silently, with no dialog shown.
				if (loadedImage != null && !loadedImage.isRecycled()) {
					alertDialog = getAlertDialog();
					// This is step one of two. The upload response is handled by uploadImage as
					// type 10.
					new Task(actID, 10, loadedImage, UrlUtils.uploadImage("avatar"));
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	private void downloadToLocal(String avatar) {
		imageLoader.loadImage(avatar, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				toast("图片保存失败");
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Saves under the URL's last segment, and the toast reports the gexing path on
				// external storage that the scan broadcast also points at. Only a failed load is
				// reported. A cancelled load shows nothing.
				String fileName = imageUri.substring(imageUri.lastIndexOf("/") + 1);
				StorageUtils.storeInSD(loadedImage, fileName);
				String path = Environment.getExternalStorageDirectory().getAbsolutePath();
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path + "/gexing/" + fileName))));
				toast("图片已保存到:" + path + "/gexing/" + fileName);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	@Override
	protected void sendFavorite(View v) {
		// Both adding and removing a favorite need a signed-in user.
		if (MainService.user == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.translatex100to0, R.anim.translatex0tof100);
		} else {
			LinearLayout favoriteLl = (LinearLayout) v;
			CheckBox starCb = (CheckBox) favoriteLl.findViewById(R.id.tsilii_cb_star);
			starCb.startAnimation(a1);
			starCb.startAnimation(a2);
			Avatar avatar = (Avatar) favoriteLl.getTag();
			// Adds a favorite (type 7) when the item is not yet a favorite. An item that is
			// already a favorite can be removed (type 65) only in favorites mode. In picks mode a
			// tap on an existing favorite sends nothing.
			if (!avatar.isIs_favorite()) {
				new Task(actID, 7, UrlUtils.touxiangFavorite(avatar.getId() + "", false), favoriteLl);
			} else if (isFavorite) {
				// The removal key is the id and the favorite time joined by "|", which URL
				// encoding turns into "%7C". For example, id 12 and time 345 give "12%7C345".
				new Task(actID, 65, UrlUtils.touxiangFavorite(avatar.getId()
						+ URLEncoder.encode("|") + avatar.getFav_time(), true), favoriteLl);
			}
		}
	}

	@Override
	protected void sendEgg(View v) {
		LinearLayout eggLl = (LinearLayout) v;
		CheckBox eggCb = (CheckBox) eggLl.findViewById(R.id.tsilii_cb_egg);
		Avatar avatar = (Avatar) eggLl.getTag();
		eggCb.startAnimation(a1);
		eggCb.startAnimation(a2);
		// A checked box means this user already sent an egg. The toast and pressed background are
		// shown and no request is made.
		if (eggCb.isChecked()) {
			toast("你已经送过鸡蛋了");
			eggCb.setBackgroundDrawable(getThemeDrawable(R.drawable.egg_press));
		} else {
			// Flower and egg are exclusive per item. An egg is refused once a flower was given.
			if (avatar.isIs_flower()) {
				toast("鲜花和鸡蛋只能投一次～");
			} else {
				// The result is handled by sendEggFinish as type 114.
				new Task(actID, 114, UrlUtils.sendTouxiangEgg(avatar.getId()), eggLl);
			}
		}
	}

	@Override
	protected void sendFlower(View v) {
		LinearLayout flowerLl = (LinearLayout) v;
		CheckBox flowerCb = (CheckBox) flowerLl.findViewById(R.id.tsilii_cb_flower);
		Avatar avatar = (Avatar) flowerLl.getTag();
		flowerCb.startAnimation(a1);
		flowerCb.startAnimation(a2);
		if (flowerCb.isChecked()) {
			toast("你已经送过鲜花了");
			flowerCb.setBackgroundDrawable(getThemeDrawable(R.drawable.flower_press));
		} else {
			// The same exclusivity check as for eggs: a flower is refused once an egg was given.
			if (avatar.isIs_egg()) {
				toast("鲜花和鸡蛋只能投一次～");
			} else {
				new Task(actID, 6, UrlUtils.sendTouxiangFlower(avatar.getId()), flowerLl);
			}
		}
	}

	private void retry() {
		// Restarts paging at 1 and shows the progress view, which getList hides again when the
		// response arrives.
		page = 1;
		progressLl.setVisibility(View.VISIBLE);
		newTask();
	}

	private void startLableAct() {
		Intent labelIntent = new Intent(this, LabelActivity.class);
		labelIntent.putExtra("type", type);
		labelIntent.putExtra("typeName", typeName);
		labelIntent.putExtra("labelTaskType", 4);
		// Request code 2 is handled in onActivityResult. The labelTaskType value 4 is passed to
		// LabelActivity as it stands.
		startActivityForResult(labelIntent, 2);
		overridePendingTransition(R.anim.alpha0to1_translateyf100to0, R.anim.alpha1to0);
	}

	protected void startFinalAct(Class clazz, View v) {
		// Stores the tapped row's item under actID in SendObjManager. The opened screen gets actID
		// as an extra so it can fetch that same object.
		SendObjManager.getInstance().add(actID, listView.getItemAtPosition(listView.getPositionForView(v)));
		Intent intent = new Intent(this, clazz);
		intent.putExtra("actID", actID);
		intent.putExtra("type", type);
		intent.putExtra("typeName", typeName);
		intent.putExtra("comment", true);
		startActivity(intent);
	}

	protected void finishThis() {
		finish();
		animationForOld();
	}

	protected void newTask() {
		if (isFavorite) {
			// Both modes use type 33 and the current page. Only the URL differs.
			new Task(actID, 33, modelClass, UrlUtils.getSingleTouxiangFav(page));
		} else {
			new Task(actID, 33, modelClass, UrlUtils.getSingleTouxiangList(page));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// A label was chosen. The label list screen opens with it, and this screen finishes so
			// that Back skips it.
			case 2:
				String newMethod = data.getStringExtra("method");
				String newLabel = data.getStringExtra("label");
				String newTag = data.getStringExtra("tag");
				Intent intent = new Intent(this, TouxiangFavriteActivity.class);
				intent.putExtra("method", newMethod);
				intent.putExtra("label", newLabel);
				intent.putExtra("tag", newTag);
				intent.putExtra("titleName", newLabel);
				intent.putExtra("type", type);
				intent.putExtra("typeName", typeName);
				startActivityForNew(intent);
				finish();
				break;
			case 6:
				// The detail screen sends back its actID. The object stored under that key is
				// removed from the list, which is how an item deleted there disappears here.
				int actId = data.getIntExtra("actID", -1);
				Avatar t = (Avatar) SendObjManager.getInstance().get(actId);
				adapter.deleteItem(t);
				break;
			}
		}
	}

	@Override
	public void refresh(Task task) {
		// Maps each task type to its handler. 33 is the first page, 34 is a further page (the more
		// view is built with 34), 65 is favorite removal, 7 is favorite add, 6 is a flower, 114 is
		// an egg, 10 is the image upload, and 30 is the set_info reply.
		switch (task.getTaskType()) {
		case 33:
			getList(task);
			break;
		case 65:
			cancelFavoriteFinish(task);
			break;
		case 34:
			getLIstMore(task);
			break;
		case 30:
			getUserInfo(task);
			break;
		case 6:
			sendFlowerFinish(task);
			break;
		case 114:
			sendEggFinish(task);
			break;
		case 7:
			sendFavoriteFinish(task);
			break;
		case 10:
			uploadImage(task);
			break;
		case 38:
			deleteSuccess(task);
		default:
			break;
		}
	}

	private void cancelFavoriteFinish(Task task) {
		try {
			JSONObject jo = new JSONObject((String) task.getData());
			String result = jo.getString("result");
			// On "ok" the Avatar is marked not favorite and its row is removed. On "error" the
			// server's message is shown. Any other result does nothing, and parse or cast failures
			// show a generic toast.
			if ("ok".equals(result)) {
				toast("取消收藏成功");
				Avatar avatar = (Avatar) task.getLl().getTag();
				avatar.addFavorite(true);
				adapter.deleteItem(avatar);
				adapter.notifyDataSetChanged();
			} else if ("error".equals(result)) {
				toast(jo.getString("message"));
			}
		} catch (Exception e) {
			exception(e);
			toast("失败了");
		}
	}

	/**
	 * Step two of setting the avatar. On "ok" the returned avatar URL is saved on the user and
	 * persisted, so it survives a restart.
	 */
	protected void getUserInfo(Task task) {
		String requestInfo = (String) task.getData();
		try {
			JSONObject jo = new JSONObject(requestInfo);
			if (jo.getString("result").equals("ok")) {
				alertDialog.cancel();
				toast("头像已修改成功");
				String avatar = jo.getString("avatar");
				MainService.user.setAvatar(avatar);
				MainService.storeUser();
			} else {
				alertDialog.cancel();
				toast(jo.getString("massage"));
			}
		} catch (Exception e) {
			exception(e);
			alertDialog.cancel();
			toast("失败了");
		}
	}

	private void uploadImage(Task task) {
		String requestUpload = (String) task.getData();
		boolean isAvatar = false;
		String avatarInfo = "";
		try {
			// The upload reply is a JSON array, and only its first object is read.
			JSONArray jArray = new JSONArray(requestUpload);
			JSONObject jsonObject = jArray.getJSONObject(0);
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
		// The set_info post is sent only when the upload returned a source path. It carries the
		// login cookie and its reply is handled as type 30.
		if (isAvatar) {
			RequestParams params = new RequestParams();
			params.put("action", "set_info");
			params.put("avatar", avatarInfo);
			UrlUtils.addCookie(params);
			new Task(actID, 30, params, UrlUtils.getPostUrlForIndex());
		}
	}

	@Override
	protected void sendFlowerFinish(Task task) {
		try {
			JSONObject jo = new JSONObject((String) task.getData());
			String result = jo.getString("result");
			// On "ok" the flower count goes up on the Avatar from the row tag, and a redraw shows
			// the new count. Any other result is shown to the user as raw text.
			if ("ok".equals(result)) {
				toast("鲜花+1");
				LinearLayout ll = task.getLl();
				Avatar avatar = (Avatar) ll.getTag();
				avatar.addFlower();
				adapter.notifyDataSetChanged();
			} else {
				toast(result);
			}
		} catch (Exception e) {
			exception(e);
			toast("送鲜花失败了");
		}
	}

	@Override
	protected void sendEggFinish(Task task) {
		try {
			JSONObject jo = new JSONObject((String) task.getData());
			String result = jo.getString("result");
			// The same flow as for flowers, but it increments the egg count.
			if ("ok".equals(result)) {
				toast("鸡蛋+1");
				LinearLayout ll = task.getLl();
				Avatar avatar = (Avatar) ll.getTag();
				avatar.addEgg();
				adapter.notifyDataSetChanged();
			} else {
				toast(result);
			}
		} catch (Exception e) {
			exception(e);
			toast("送鸡蛋失败了");
		}
	}

	@Override
	protected void sendFavoriteFinish(Task task) {
		try {
			JSONObject jo = new JSONObject((String) task.getData());
			String result = jo.getString("result");
			// On "ok" the Avatar is marked as a favorite and redrawn. On "error" the server
			// message is shown.
			if ("ok".equals(result)) {
				toast("收藏成功");
				LinearLayout ll = task.getLl();
				Avatar avatar = (Avatar) ll.getTag();
				avatar.addFavorite(false);
				adapter.notifyDataSetChanged();
			} else if ("error".equals(result)) {
				toast(jo.getString("message"));
			}
		} catch (Exception e) {
			exception(e);
			toast("失败了");
		}
	}

	private void deleteSuccess(Task task) {
		String requestDelete = (String) task.getData();
		try {
			// A malformed reply is only logged. No toast is shown.
			JSONObject joDelete = new JSONObject(requestDelete);
			if (joDelete.getString("result").equals("ok")) {
				toast("删除成功");
				adapter.deleteItem(null);
			} else {
				toast(joDelete.getString("massage"));
			}
		} catch (JSONException e) {
			exception(e);
		}
	}

	private void getLIstMore(Task task) {
		// Page advances after each batch. For example, after page 2 arrives the counter is 3. A
		// null batch sets it to -1 instead, and the null batch is still passed to the adapter.
		page++;
		@SuppressWarnings("unchecked")
		LinkedHashSet<Avatar> listMore = (LinkedHashSet<Avatar>) task.getData();
		if (listMore == null) {
			page = -1;
		}
		adapter.moreItem(listMore);
	}

	protected void getList(Task task, Class favoriteClass) {
		// Each first-page response ends the progress view and resets the empty state before
		// deciding it again.
		progressLl.setVisibility(View.GONE);
		page++;
		@SuppressWarnings("unchecked")
		LinkedHashSet<Avatar> list = (LinkedHashSet<Avatar>) task.getData();
		noneLl.setVisibility(View.GONE);
		if (list == null || list.size() == 0) {
			noneLl.setVisibility(View.VISIBLE);
			Button retryBt = findButtonById(R.id.favorite_bt_retry);
			TextView noneTv = findTextViewById(R.id.favorite_tv_none);
			// A 200 response with no items is a true empty list, so retry is hidden. Any other
			// code is treated as a load failure and retry is offered.
			if (task.getResponseCode() == 200) {
				noneTv.setText("啥也木有啊");
				retryBt.setVisibility(View.GONE);
			} else {
				noneTv.setText("数据读取失败，请重试");
				retryBt.setVisibility(View.VISIBLE);
			}
		}
		try {
			// The adapter is rebuilt even for an empty or null list. If construction throws, the
			// previous adapter, or null, is set on the list.
			adapter = new TouxiangSingleAdapter(this, list, listView, true, new SingleFavoriteMoreView(
					34), type);
		} catch (Exception e) {
			exception(e);
		}
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new HeadListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh resets to page 1 and goes through the type 33 path again, which
				// rebuilds the adapter.
				page = 1;
				newTask();
			}
		});
		listView.onRefreshComplete();
		// The bottom ad is set up again each time a first page arrives.
		initDomobAD();
	}

	private void listOnClick(final Class finalClass) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position from the click is passed straight to getItemAtPosition. Request
				// code 6 lets onActivityResult remove the item if it is deleted on the opened
				// screen.
				SendObjManager.getInstance().add(actID, TouxiangSingleFavriteActivity.this.listView.getItemAtPosition(position));
				Intent intent = new Intent(TouxiangSingleFavriteActivity.this, finalClass);
				intent.putExtra("actID", actID);
				intent.putExtra("type", type);
				intent.putExtra("typeName", typeName);
				startActivityForResult(intent, 6);
				animationForNew();
			}
		});
	}

	public String getLabel() {
		return label;
	}

	public String getMethod() {
		return method;
	}

	public String getTag() {
		return tag;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	protected RelativeLayout ad_container;
	protected WebView ad_webview;
	protected String ad_url = "http://biz.portal.example/mobile/list_bottom_468x60.html";
	protected LinearLayout ad_back;

	/**
	 * Hands the bottom ad container to GexingAD.
	 */
	private void initDomobAD() {
		ad_container = (RelativeLayout) findViewById(R.id.item_ad);
		GexingAD.initAD(this, ad_container);
	}

	private void initAd() {
		// Reads the ad size from a MobclickAgent online config parameter. Only "468", "640" and
		// "960" choose a mode, and any other value keeps mode 0.
		String ad_size = MobclickAgent.getConfigParams(this, "ad_size");
		ad_container = (RelativeLayout) findViewById(R.id.item_ad);
		ad_webview = new WebView(this);
		ad_back = (LinearLayout) findViewById(R.id.item_ad_back);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int ad_mode = 0;
		int ad_width = dm.widthPixels;
		int ad_height = 0;
		float ad_scale = 0;

		if (ad_size.equals("468")) {
			ad_mode = 0;
		} else if (ad_size.equals("640")) {
			ad_mode = 1;
		} else if (ad_size.equals("960")) {
			ad_mode = 2;
		}

		switch (ad_mode) {
		case 0:
			ad_url = "http://biz.portal.example/mobile/list_bottom_468x60.html";
			// The height keeps the banner's 60-pixel aspect ratio using integer division. For
			// example, a 1080-pixel-wide screen gives 1080*60/468 = 138.
			ad_height = dm.widthPixels * 60 / 468;
			// The initial scale is in percent. For example, with 1080 pixels the scale is
			// 1080/468*100 ≈ 230.77, which the int cast below turns into 230.
			ad_scale = (dm.widthPixels / 468f) * 100;
			break;
		case 1:
			ad_url = "http://biz.portal.example/mobile/list_bottom_640x60.html";
			ad_height = dm.widthPixels * 60 / 640;
			ad_scale = (dm.widthPixels / 640f) * 100;
			break;
		case 2:
			ad_url = "http://biz.portal.example/mobile/list_bottom_960x60.html";
			ad_height = dm.widthPixels * 60 / 960;
			ad_scale = (dm.widthPixels / 960f) * 100;
			break;
		default:
			ad_url = "http://biz.portal.example/mobile/list_bottom_468x60.html";
			ad_height = dm.widthPixels * 60 / 468;
			ad_scale = (dm.widthPixels / 468f) * 100;
			break;
		}

		RelativeLayout.LayoutParams ad_params = new RelativeLayout.LayoutParams(ad_width, ad_height);
		ad_params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		ad_container.addView(ad_webview, ad_params);
		WebSettings settings = ad_webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Scaling the page by width over the banner width makes the banner fill the full screen
		// width.
		ad_webview.setInitialScale((int) ad_scale);
		ad_webview.loadUrl(ad_url);
		ad_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				ad_back.removeAllViews();
				WebView childView = new WebView(TouxiangSingleFavriteActivity.this);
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
				childView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
				ad_back.addView(childView);
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(childView);
				resultMsg.sendToTarget();
				return true;
			}
		});
	}
}
