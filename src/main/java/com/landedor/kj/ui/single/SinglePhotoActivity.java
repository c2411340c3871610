/*
 * Shows a swipeable full-screen gallery of photo URLs, starting at the index passed in the intent,
 * and opens a tap menu whose items depend on the picture type. Tapping a page rewrites its URL to
 * the larger size and starts an asynchronous load into the shared bitmap field. Save and wallpaper
 * actions then use that field. Cover and delete actions register server requests, show the
 * progress dialog and route results through two callbacks into UIHandler. A successful delete
 * finishes the activity and returns the deleted index to the caller.
 */
package com.landedor.kj.ui.single;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.landedor.kj.ui.adapter.SinglePhotoAdapter;
import com.landedor.kj.ui.base.KJBaseActivity;
import com.landedor.logic.MainService;
import com.landedor.utils.Md5Utils;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UploadUtils;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import java.io.IOException;
import java.util.ArrayList;

public class SinglePhotoActivity extends KJBaseActivity {
	/**
	 * Progress dialog shown while a cover or delete request runs; every callback path cancels it.
	 */
	private AlertDialog ad;
	private ArrayList<String> photos;
	/**
	 * Only filled for album photo types, and read at the same index as photos, so both lists must
	 * be in the same order.
	 */
	private ArrayList<String> photoIds;
	private ViewPager mPager;
	private SinglePhotoAdapter adapter;
	private static final String STATE_POSITION = "STATE_POSITION";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Last full-size image loaded by showMenu; null means not loaded yet, failed, or already used
	 * by a save or wallpaper action.
	 */
	private Bitmap bitmap;

	private static final int DELETE_FAIL = 5;

	private UIHandler uiHandler;

	public static final String IMAGES = "com.landedor.ui.kj.SinglePhotoActivity.IMAGES";
	public static final String IMAGE_POSITION = "com.landedor.ui.kj.SinglePhotoActivity.IMAGE_POSITION";
	public static final String PIC_TYPE = "com.landedor.ui.kj.SinglePhotoActivity.PIC_TYPE";
	public static final int PIC_TYPE_CHAT_PIC = 0;
	public static final int PIC_TYPE_PHOTO = 1;
	public static final int PIC_TYPE_PHOTO_SELF = 2;
	
	/**
	 * Selects both the URL rewrite in getOriginalUrl and which menu showMenu builds.
	 */
	private int pic_type = PIC_TYPE_CHAT_PIC;

	/**
	 * Falls back to -1 when the intent carries no album id.
	 */
	private long album_id;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewByID(R.layout.kj_album_single_photo);
		Bundle bundle = getIntent().getExtras();
		photos = bundle.getStringArrayList(IMAGES);
		int pagerPosition = bundle.getInt(IMAGE_POSITION, 0);
		pic_type = bundle.getInt(PIC_TYPE, PIC_TYPE_CHAT_PIC);
		if (pic_type == PIC_TYPE_PHOTO || pic_type == PIC_TYPE_PHOTO_SELF) {
			album_id = bundle.getLong("album_id", -1);
			photoIds = bundle.getStringArrayList("photo_ids");
		}
		// After recreation the saved pager index wins over the one from the intent.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		
		mPager = (ViewPager) findViewById(R.id.kj_album_single_photo);
		adapter = new SinglePhotoAdapter(photos, this);
		adapter.setPicType(pic_type);
		mPager.setAdapter(adapter);
		mPager.setCurrentItem(pagerPosition);
		uiHandler = new UIHandler();
		
		//请求进度框
		ad = getAlertDialog();
		// The dialog is created once here but hidden until a request calls show().
		ad.cancel();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image:
			showMenu(v);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bitmap = null;
	}

	/**
	 * Consumes the loaded bitmap: on success it is cleared, so a second wallpaper tap needs a
	 * fresh load.
	 */
	private void setWallPaper() {
		try {
			if (bitmap != null) {
				setWallpaper(bitmap);
				toast("设置壁纸成功");
				bitmap = null;
			} else {
				toast("壁纸设置失败");
			}
		} catch (IOException e) {
			exception(e);
			toast("壁纸设置失败");
		}
	}

	/**
	 * Hashing the full-size URL gives a stable name, so saving the same picture twice writes the
	 * same file.
	 */
	private String getPhotoFileName(String url) {
		return Md5Utils.MD5(getOriginalUrl(url)) + ".jpg";
	}

	/**
	 * Index of the photo whose menu was opened last; sent back as the "num" extra after a
	 * successful delete.
	 */
	private int num;// 位置

	/**
	 * Maps a thumbnail URL to a larger one by suffix, e.g. for type 1 "a_100x100_1.jpg" becomes
	 * "a_522x.jpg"; for type 0 the "_140x140_3" suffix is simply removed.
	 */
	public String getOriginalUrl(String url) {
		if (pic_type == 0) {
			url = url.replace("_140x140_3", "");
		} else if (pic_type == 1) {
			url = url.replace("_100x100_1", "_522x");
		} else if (pic_type == 2) {
			url = url.replace("_100x100_1", "_522x");
		}
		return url;
	}
	
	private void showMenu(View view) {
		// The tapped view's tag is taken as the page index into photos.
		final int position = (Integer) view.getTag();
		num = position;
		final String imageUrl = getOriginalUrl(photos.get(position));
		if (StringUtils.isNotBlank(imageUrl)) {
			// The load runs asynchronously while the menu opens at once, so if the user picks an
			// action before loading completes, bitmap is still null and that action reports
			// failure.
			imageLoader.loadImage(imageUrl, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					bitmap = null;
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					bitmap = null;
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					bitmap = loadedImage;
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					bitmap = null;
				}
			});
			
			//按图片类型显示不同菜单
			if (pic_type == 2) {//自己的相册照片
	
				// Menu for the user's own album photos: cover, save, wallpaper, delete and a
				// cancel entry that has no case.
				new AlertDialog.Builder(this).setItems(new String[] { "设为专辑封面", "保存到本地", "设为手机壁纸", "删除", "取消" },
						new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:// 设为封面
									ad.show();
									// Sets this photo's thumbnail URL, not the rewritten one, as
									// the album cover; the result arrives in call.
									FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.PHOTO_SETTING,
											call, new FParameter("albumId", album_id + ""), new FParameter("cover", photos.get(position)));
									break;
								case 1:// 保存到本地
									// The file goes under external storage in a "gexing" folder,
									// which the toast spells out.
									if (bitmap != null) {
										String filename = getPhotoFileName(imageUrl);
										boolean isSave = UploadUtils.storeInSD(bitmap, filename);
										if (isSave) {
											String path = Environment
													.getExternalStorageDirectory().getAbsolutePath();
											toast("图片已保存到:" + path + "/gexing/" + filename);
										} else {
											toast("图片保存失败");
										}
										bitmap = null;
									} else {
										toast("图片保存失败");
									}
									break;
								case 2:// 设置手机壁纸
									setWallPaper();
									break;
								case 3:// 删除图片
									new AlertDialog.Builder(SinglePhotoActivity.this)
									.setTitle("确认删除")
									.setMessage("确认要删除照片吗？")
									.setPositiveButton("是", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											ad.show();
											// Deletes by album id, the photo id at this page's
											// index, and the signed-in user's id; the result
											// arrives in deleteTask.
											FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.ALBUM_DELPHOTO,
													deleteTask, new FParameter("zhuanji_id", Long.toString(album_id)),
													new FParameter("photo_id", photoIds.get(position)),
													new FParameter("uid",
															Long.toString(MainService.user.getId())));
										}
									}).setNegativeButton("否", null).show();
									break;
								}
							}
						}).show();
			} else if (pic_type == 1 || pic_type == 0) {//他人相册照片或聊天图片
				// Other people's photos and chat pictures get only save and wallpaper.
				new AlertDialog.Builder(this).setItems(new String[] { "保存到本地", "设为手机壁纸", "取消" },
						new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:// 保存到本地
									if (bitmap != null) {
										String filename = getPhotoFileName(imageUrl);
										boolean isSave = UploadUtils.storeInSD(bitmap, filename);
										if (isSave) {
											String path = Environment
													.getExternalStorageDirectory().getAbsolutePath();
											toast("图片已保存到:" + path + "/gexing/" + filename);
										} else {
											toast("图片保存失败");
										}
										bitmap = null;
									} else {
										toast("图片保存失败");
									}
									break;
								case 1:// 设置手机壁纸
									setWallPaper();
									break;
								}
							}
						}).show();
			}
		} else {
			toast("地址错误");
		}
	}

	/**
	 * Message codes: 0 is cover success, 2 shows the "err" string from the message data, and 5 is
	 * delete failure.
	 */
	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				toast("设置成功!");
				break;
			case 2:
				toast(msg.getData().getString("err"));
				break;
			case 5:
				toast("删除失败，请重试");
				break;
			}
		}
	}

	/**
	 * Callback for the cover request; each outcome hides the dialog and then posts a message for
	 * UIHandler to toast.
	 */
	private FInterfaceCallBack call = new FInterfaceCallBack() {

		@Override
		public void RequestTimedOut(long time) {
			debug("request time out");
			ad.cancel();
			// Message.getData() creates an empty Bundle when none is set, so the error text can be
			// put straight into it.
			Message msg = uiHandler.obtainMessage(2);
			msg.getData().putString("err", "设置失败，请重试");
			uiHandler.sendMessage(msg);
		}

		@Override
		public void RequestSuccessful(FDataPacket pack) {
			ad.cancel();
			Message msg = uiHandler.obtainMessage();
			msg.what = 0;
			uiHandler.sendMessage(msg);
		}

		@Override
		public void RequestError(FInterfaceDataError error) {
			ad.cancel();
			Message msg = uiHandler.obtainMessage();
			Bundle buddle = new Bundle();
			buddle.putString("err", error.ErrorMessage);
			msg.what = 2;
			msg.setData(buddle);
			uiHandler.sendMessage(msg);
			debug("request error");
		}
	};

	/**
	 * Callback for the delete request; only success ends the screen, while failures leave it open
	 * with a toast.
	 */
	private FInterfaceCallBack deleteTask = new FInterfaceCallBack() {

		@Override
		public void RequestTimedOut(long time) throws Exception {
			debug("delete request time out");
			ad.cancel();
			uiHandler.sendEmptyMessage(DELETE_FAIL);
		}

		@Override
		public void RequestSuccessful(FDataPacket pack) throws Exception {
			debug("delete request success");
			ad.cancel();
			Intent it = new Intent();
			it.putExtra("num", num);
			// RESULT_OK with the deleted index lets the calling screen drop that entry from its
			// own list.
			setResult(RESULT_OK,it);
			finish();
			animationForOld();
		}

		@Override
		public void RequestError(FInterfaceDataError error) throws Exception {
			debug("delete request error");
			ad.cancel();
			Message msg = uiHandler.obtainMessage(2);
			msg.getData().putString("err", error.ErrorMessage);
			uiHandler.sendMessage(msg);
		}

	};
}
