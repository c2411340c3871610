/*
 * Lets the user fill up to six numbered photo slots for an album and then add the uploaded photos
 * to it. Tapping an empty slot offers gallery or camera, and the chosen image is uploaded at once
 * through FInterfaceManager with upTask. Both network callbacks report back to UIHandler as one of
 * four message codes; UIHandler closes the progress dialog, clears isUploaing and updates the
 * screen. The field position records which slot is being filled, so pickPhoto allows only one
 * upload at a time. The confirm button sends the stored server JSON of every filled slot in one
 * add request, and on success returns the album to the caller and finishes.
 */
package com.landedor.kj.ui.single;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.landedor.app.MyApplication;
import com.landedor.kj.model.Album;
import com.landedor.kj.ui.base.KJBaseActivity;
import com.landedor.logic.MainService;
import com.landedor.utils.StorageUtils;
import com.landedor.utils.TimeUtils;
import com.landedor.zipai.ui.R;
import com.umeng.analytics.MobclickAgent;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * desc:上传照片的界面
 */
public class UploadPhotoActivity extends KJBaseActivity {

	/**
	 * 上传成功
	 */
	public static final int UPLOAD_SUCCESS = 0;

	/**
	 * 上传失败
	 */
	public static final int UPLOAD_FAIL = 1;

	/**
	 * 添加成功
	 */
	public static final int ADD_SUCCESS = 2;

	/**
	 * 添加失败
	 */
	public static final int ADD_FAIL = 3;

	// 照片保存地址，对应手机拍照后照片的存储地址
	public static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");

	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult, so the two
	 * values must stay distinct.
	 */
	private static final int CAMERA_WITH_DATA = 1;
	private static final int PHOTO_PICKED_WITH_DATA = 0;

	/**
	 * 当前照片
	 */
	public static File mCurrentPhotoFile;

	/**
	 * 相册id号
	 */
	private long album_id;

	/**
	 * Keys are slot numbers 1 to 6, and each value is element 0 of that slot's upload response.
	 * Deleting a slot leaves its entry here; the confirm step reads only slots whose uploadList
	 * flag is true, and a new upload into the slot overwrites the entry.
	 */
	private HashMap<Integer, JSONObject> uploadImages/* 已经上传的图片根据下标保存的哈希表 */;
	/**
	 * onClick and the confirm loop unbox get(i) for keys 1 to 6, so onCreate seeds all six with
	 * false before any click can arrive.
	 */
	private HashMap<Integer, Boolean> uploadList/* 每个下标是否已有上传成功的图片 */;

	/**
	 * Both request callbacks post their outcome here as an empty message whose what is one of the
	 * four result codes.
	 */
	private UIHandler uiHandler;

	private FInterfaceCallBack upTask;// 上传图片的任务

	private FInterfaceCallBack addTask;// 把图片添加到相册的任务

	/**
	 * Replaced with a new array on every confirm press, so photos from an earlier failed add are
	 * not sent twice.
	 */
	private JSONArray srcs/* 上传相册的图片总数组 */= new JSONArray();

	private Album album;// 当前相册

	/**
	 * Progress dialog shown while a request is pending; every UIHandler branch cancels it.
	 */
	private AlertDialog ad;

	/**
	 * Set right after a request is registered and cleared in every UIHandler branch; pickPhoto
	 * refuses new picks while it is true.
	 */
	private boolean isUploaing = false;// 判断当前是否正在上传中

	/**
	 * 照片对应的位置
	 */
	private int position;

	/**
	 * Decoded to roughly 100 pixels tall in onActivityResult, but only shown by setPhoto after the
	 * upload succeeds.
	 */
	private Bitmap saveBitmap;// 界面上显示的缩略图
	public static Bitmap bitmap;// 按比例缩小后的图片

	/**
	 * True only when both the width exceeds 1024 and the height exceeds 768 on the second,
	 * subsampled decode of a gallery image.
	 */
	private boolean isAdjust;// 图片是否超过1024x768

	/**
	 * mCurrentPhotoFile is the path the CAMERA_WITH_DATA branch reads, so it is saved here in case
	 * the activity is recreated while the camera app runs.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		StorageUtils.savePhotoFile(outState, mCurrentPhotoFile);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mCurrentPhotoFile = StorageUtils.restorePhotoFile(savedInstanceState, mCurrentPhotoFile);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		uploadList = new HashMap<Integer, Boolean>();
		uploadImages = new HashMap<Integer, JSONObject>();

		// Falls back to -1 when the extra is absent; the value is sent unchanged as the id
		// parameter of the add request.
		album_id = getIntent().getLongExtra("album_id", -1);
		album = (Album) getIntent().getSerializableExtra("album");

		uiHandler = new UIHandler();
		// The dialog is built once and cancelled straight away, so it starts hidden and later
		// calls only need show().
		ad = getAlertDialog();
		ad.cancel();

		uploadList.put(1, false);
		uploadList.put(2, false);
		uploadList.put(3, false);
		uploadList.put(4, false);
		uploadList.put(5, false);
		uploadList.put(6, false);

		setContentView(R.layout.kj_album_upload_photo);

		findImageButtonById(R.id.kj_album_upload_photo_ib_back)
				.setOnClickListener(this);
		findButtonById(R.id.kj_album_upload_photo_sure_bt)
				.setOnClickListener(this);

		findImageViewById(R.id.image_item_iv_image1).setOnClickListener(this);
		findImageViewById(R.id.image_item_iv_image2).setOnClickListener(this);
		findImageViewById(R.id.image_item_iv_image3).setOnClickListener(this);
		findImageViewById(R.id.image_item_iv_image4).setOnClickListener(this);
		findImageViewById(R.id.image_item_iv_image5).setOnClickListener(this);
		findImageViewById(R.id.image_item_iv_image6).setOnClickListener(this);

		findButtonById(R.id.image_item_bt_delete1).setOnClickListener(this);
		findButtonById(R.id.image_item_bt_delete2).setOnClickListener(this);
		findButtonById(R.id.image_item_bt_delete3).setOnClickListener(this);
		findButtonById(R.id.image_item_bt_delete4).setOnClickListener(this);
		findButtonById(R.id.image_item_bt_delete5).setOnClickListener(this);
		findButtonById(R.id.image_item_bt_delete6).setOnClickListener(this);

		// Callback for single-photo uploads; it runs off the UI thread's control, so it only
		// stores data and posts a code to uiHandler.
		upTask = new FInterfaceCallBack() {

			@Override
			public void RequestTimedOut(long arg0) throws Exception {
				debug("upload request time out");
				uiHandler.sendEmptyMessage(UPLOAD_FAIL);
			}

			@Override
			public void RequestSuccessful(FDataPacket arg0) throws Exception {
				debug("upload request success");
				debug(arg0.getJsonData());
				// Only element 0 of the response array is examined. An empty array posts no
				// message, so the dialog stays open and isUploaing stays true.
				JSONArray jsonArray = new JSONArray(arg0.getJsonData());
				if (jsonArray.length() != 0) {
					JSONObject json = jsonArray.getJSONObject(0);
					String result = json.getString("result");
					if ("ok".equals(result)) {
						
						// The event name carries a bucket from TimeUtils.getTag of the
						// milliseconds since starttime, which onActivityResult sets just before a
						// gallery upload.
						MobclickAgent.onEvent(MyApplication.getInstance(), "upload_image_" + TimeUtils.getTag(System.currentTimeMillis() - starttime));
						
						MobclickAgent.onEvent(MyApplication.getInstance(), "upload_image_success");
						
						// Stored under the current position; that value cannot change meanwhile,
						// because pickPhoto returns early while isUploaing is true.
						uploadImages.put(position, json);
						uiHandler.sendEmptyMessage(UPLOAD_SUCCESS);
					} else {
						uiHandler.sendEmptyMessage(UPLOAD_FAIL);
					}
				}
			}

			@Override
			public void RequestError(FInterfaceDataError arg0) throws Exception {
				debug("upload request error");
				debug(arg0.getInterfaceDataError());
				uiHandler.sendEmptyMessage(UPLOAD_FAIL);
			}
		};

		// Callback for adding the collected photos to the album; a successful response body is not
		// inspected.
		addTask = new FInterfaceCallBack() {

			@Override
			public void RequestTimedOut(long arg0) throws Exception {
				debug("add request time out");
				uiHandler.sendEmptyMessage(ADD_FAIL);
			}

			@Override
			public void RequestSuccessful(FDataPacket arg0) throws Exception {
				debug("add request success");
				uiHandler.sendEmptyMessage(ADD_SUCCESS);
			}

			@Override
			public void RequestError(FInterfaceDataError arg0) throws Exception {
				debug("add request error");
				uiHandler.sendEmptyMessage(ADD_FAIL);
			}
		};
	}

	// 处理上传图片和添加到相册的结果
	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPLOAD_SUCCESS:
				// Reads the field position at message time, which is the slot chosen in pickPhoto
				// before this upload began.
				setPhoto(position);
				ad.cancel();
				isUploaing = false;
				break;
			case UPLOAD_FAIL:
				ad.cancel();
				toast("\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
				
				MobclickAgent.onEvent(MyApplication.getInstance(), "upload_image_failed");
				
				isUploaing = false;
				break;

			case ADD_SUCCESS:
				ad.cancel();
				toast("\u4e0a\u4f20\u6210\u529f");
				isUploaing = false;
				// Hands the album back to the caller with RESULT_OK before closing the screen.
				Intent it = new Intent();
				it.putExtra("album", album);
				UploadPhotoActivity.this.setResult(RESULT_OK, it);
				finish();
				animationForOld();
				break;
			case ADD_FAIL:
				ad.cancel();
				toast("\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
				isUploaing = false;
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Image taps open the picker only for empty slots. Delete taps act only on filled slots:
		// they clear the image, hide the button and reset the flag, while the JSON stays in
		// uploadImages.
		switch (v.getId()) {

		case R.id.image_item_iv_image1:
			if (!uploadList.get(1)) {
				pickPhoto(1);
			}
			break;
		case R.id.image_item_bt_delete1:
			if (uploadList.get(1)) {
				findImageViewById(R.id.image_item_iv_image1).setImageBitmap(
						null);
				findButtonById(R.id.image_item_bt_delete1).setVisibility(
						View.GONE);
				uploadList.put(1, false);
			}
			break;

		case R.id.kj_album_upload_photo_ib_back:
			finish();
			animationForOld();
			break;
		case R.id.kj_album_upload_photo_sure_bt:
			// Slots are collected in order 1 to 6; for example, if only slots 2 and 5 are filled,
			// srcs holds uploadImages entries 2 and 5 in that order.
			srcs = new JSONArray();
			for (int i = 1; i < 7; i++) {
				if (uploadList.get(i)) {
					srcs.put(uploadImages.get(i));
				}
			}
			if (srcs.length() == 0) {
				toast("\u6ca1\u6709\u4e0a\u4f20\u7167\u7247");
			} else {
				// Sends the album id and the whole JSON array as one string; addTask then reports
				// ADD_SUCCESS or ADD_FAIL.
				FInterfaceManager.getInstance().RegistrationInterfaceTasks(
						FInterfaceEnumerate.PHOTS_ADD, addTask,
						new FParameter("id", Long.toString(album_id)),
						new FParameter("pic_data", srcs.toString()));
				isUploaing = true;
				ad.show();
			}
			break;

		case R.id.image_item_iv_image2:
			if (!uploadList.get(2)) {
				pickPhoto(2);
			}
			break;
		case R.id.image_item_bt_delete2:
			if (uploadList.get(2)) {
				findImageViewById(R.id.image_item_iv_image2).setImageBitmap(
						null);
				findButtonById(R.id.image_item_bt_delete2).setVisibility(
						View.GONE);
				uploadList.put(2, false);
			}
			break;

		case R.id.image_item_iv_image3:
			if (!uploadList.get(3)) {
				pickPhoto(3);
			}
			break;
		case R.id.image_item_bt_delete3:
			if (uploadList.get(3)) {
				findImageViewById(R.id.image_item_iv_image3).setImageBitmap(
						null);
				findButtonById(R.id.image_item_bt_delete3).setVisibility(
						View.GONE);
				uploadList.put(3, false);
			}
			break;

		case R.id.image_item_iv_image4:
			if (!uploadList.get(4)) {
				pickPhoto(4);
			}
			break;
		case R.id.image_item_bt_delete4:
			if (uploadList.get(4)) {
				findImageViewById(R.id.image_item_iv_image4).setImageBitmap(
						null);
				findButtonById(R.id.image_item_bt_delete4).setVisibility(
						View.GONE);
				uploadList.put(4, false);
			}
			break;

		case R.id.image_item_iv_image5:
			if (!uploadList.get(5)) {
				pickPhoto(5);
			}
			break;
		case R.id.image_item_bt_delete5:
			if (uploadList.get(5)) {
				findImageViewById(R.id.image_item_iv_image5).setImageBitmap(
						null);
				findButtonById(R.id.image_item_bt_delete5).setVisibility(
						View.GONE);
				uploadList.put(5, false);
			}
			break;

		case R.id.image_item_iv_image6:
			if (!uploadList.get(6)) {
				pickPhoto(6);
			}
			break;
		case R.id.image_item_bt_delete6:
			if (uploadList.get(6)) {
				findImageViewById(R.id.image_item_iv_image6).setImageBitmap(
						null);
				findButtonById(R.id.image_item_bt_delete6).setVisibility(
						View.GONE);
				uploadList.put(6, false);
			}
			break;

		}
	}

	/**
	 * 根据点击的位置，从相册或者拍照的组合形式来获取照片
	 * 
	 * @param position
	 */
	private void pickPhoto(int position) {
		// Guards the shared position field, since changing it during an upload would put the
		// result under the wrong slot.
		if (isUploaing) {
			toast("\u4e0a\u4e00\u5f20\u7167\u7247\u6b63\u5728\u4e0a\u4f20\u4e2d");
		} else {
			// Stored before the dialog opens so that onActivityResult, upTask and setPhoto all see
			// which slot is being filled.
			this.position = position;
			new AlertDialog.Builder(this).setTitle("\u9009\u62e9\u7167\u7247")
					.setItems(new String[] { "\u4ece\u76f8\u518c\u9009\u62e9", "\u62cd\u7167" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// which follows the order of the items array: 0 opens the
									// gallery picker, 1 starts the camera.
									switch (which) {
									case 0:
										getPicFromContent();
										break;
									case 1:
										getPicFromCapture();
										break;
									}
								}
							}).setNegativeButton("\u53d6\u6d88", null).show();
		}
	}

	/**
	 * 成功上传照片后进行的界面变化（删除按钮和图片本身状态的改变）
	 * 
	 * @param position
	 */
	private void setPhoto(int position) {
		// Shows the thumbnail, reveals the slot's delete button and marks the slot filled; a
		// position outside 1 to 6 changes nothing.
		switch (position) {
		case 1:
			findImageViewById(R.id.image_item_iv_image1).setImageBitmap(
					saveBitmap);
			findButtonById(R.id.image_item_bt_delete1).setVisibility(
					View.VISIBLE);
			uploadList.put(position, true);
			break;
		case 2:
			findImageViewById(R.id.image_item_iv_image2).setImageBitmap(
					saveBitmap);
			findButtonById(R.id.image_item_bt_delete2).setVisibility(
					View.VISIBLE);
			uploadList.put(position, true);
			break;
		case 3:
			findImageViewById(R.id.image_item_iv_image3).setImageBitmap(
					saveBitmap);
			findButtonById(R.id.image_item_bt_delete3).setVisibility(
					View.VISIBLE);
			uploadList.put(position, true);
			break;
		case 4:
			findImageViewById(R.id.image_item_iv_image4).setImageBitmap(
					saveBitmap);
			findButtonById(R.id.image_item_bt_delete4).setVisibility(
					View.VISIBLE);
			uploadList.put(position, true);
			break;
		case 5:
			findImageViewById(R.id.image_item_iv_image5).setImageBitmap(
					saveBitmap);
			findButtonById(R.id.image_item_bt_delete5).setVisibility(
					View.VISIBLE);
			uploadList.put(position, true);
			break;
		case 6:
			findImageViewById(R.id.image_item_iv_image6).setImageBitmap(
					saveBitmap);
			findButtonById(R.id.image_item_bt_delete6).setVisibility(
					View.VISIBLE);
			uploadList.put(position, true);
			break;
		}
	}

	// 从相册中获取照片
	private void getPicFromContent() {
		// Any exception raised while building or starting the picker intent ends in an error toast
		// instead of a crash.
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "\u9519\u8bef", Toast.LENGTH_LONG).show();
		}

	}

	// 从拍照上直接获取照片
	private void getPicFromCapture() {
		// 首先检查sd卡是否存在，没有的话拍照无效
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Creates the camera directory if needed; the camera app writes into it.
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			// Kept in a static field so onActivityResult and onSaveInstanceState can reach the
			// same path.
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
			final Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the full image to this file, which is why the
			// camera branch of onActivityResult reads the file and ignores the data intent.
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} else {
			toast("\u6ca1\u6709sd\u5361");
		}
	}

	// 使用系统当前日期加以调整作为照片的名称
	private String getPhotoFileName() {
		// The quoted IMG is literal, so names look like IMG_ then date, underscore and time to the
		// second, plus .jpg; two shots in the same second get the same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	protected Intent getPhotoPickIntent() {
		// Asks for any openable image content; the returned Uri is resolved to a file path by
		// getFile.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * Start time of the current gallery upload, used by upTask to tag its timing event.
	 */
	long starttime = 0L;

	// 设置好需要制定的照片后，对之进行不同的效果处理，以取得满意的文件来上传
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or camera returns without starting an upload or changing state.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:
			if (data != null) {
				Uri originalUri = data.getData();
				debug("photo path:" + originalUri.getPath());
				// getFile returns null when the Uri has no usable file path; in that case no
				// upload starts and no thumbnail is decoded.
				File photo = getFile(originalUri);
				if (photo != null) {
					debug("file path:" + photo.getAbsolutePath());
					
					starttime = System.currentTimeMillis();
					MobclickAgent.onEvent(MyApplication.getInstance(), "upload_image_count");
					
					// The upload is registered before decoding, so the thumbnail work below runs
					// while the request is in flight.
					FInterfaceManager.getInstance().RegistrationInterfaceTasks(
							FInterfaceEnumerate.UPLOAD_PHOTOS, upTask,
							"Filedata", photo, new FParameter("verify",
									MainService.user.getVerify()));

					ad.show();
					isUploaing = true;

					// 获取图片显示到界面上
					ContentResolver cr = this.getContentResolver();
					try {
						BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

						// 先只读取图片尺寸
						bitmapOptions.inJustDecodeBounds = true;
						bitmap = BitmapFactory.decodeStream(
								cr.openInputStream(originalUri), null,
								bitmapOptions);
						bitmapOptions.inJustDecodeBounds = false;

						// 计算缩放比
						int sample = (int) ((float) bitmapOptions.outHeight / 600);
						if (sample <= 0)
							sample = 1;
						bitmapOptions.inSampleSize = sample;

						bitmap = BitmapFactory.decodeStream(
								cr.openInputStream(originalUri), null,
								bitmapOptions);

						if (bitmap.getWidth() > 1024
								&& bitmap.getHeight() > 768)
							isAdjust = true;
						else
							isAdjust = false;

						// After the full decode, outHeight holds the height of the decoded bitmap,
						// so this divisor is based on that height while the next decode reads the
						// full source again.
						if (bitmapOptions.outHeight > 100) {
							float ratio = (float) bitmapOptions.outHeight / 100;
							bitmapOptions.inSampleSize = (int) ratio;
						} else {
							bitmapOptions.inSampleSize = 1;
						}

						saveBitmap = BitmapFactory.decodeStream(
								cr.openInputStream(originalUri), null,
								bitmapOptions);

					} catch (FileNotFoundException e) {
						exception(e);
					}
				}
			}
			break;

		case CAMERA_WITH_DATA:
			// Same steps as the gallery branch, but reading mCurrentPhotoFile directly and without
			// setting isAdjust or starttime.
			FInterfaceManager.getInstance().RegistrationInterfaceTasks(
					FInterfaceEnumerate.UPLOAD_PHOTOS, upTask, "Filedata",
					mCurrentPhotoFile, new FParameter("verify",
							MainService.user.getVerify()));
			ad.show();
			isUploaing = true;

			// 获取图片显示到界面上
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

			// 先只读取图片尺寸
			bitmapOptions.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(mCurrentPhotoFile
					.getAbsolutePath(), bitmapOptions);
			bitmapOptions.inJustDecodeBounds = false;

			// 计算缩放比
			int sample = (int) ((float) bitmapOptions.outHeight / 600);
			if (sample <= 0)
				sample = 1;
			bitmapOptions.inSampleSize = sample;

			bitmap = BitmapFactory.decodeFile(mCurrentPhotoFile
					.getAbsolutePath(), bitmapOptions);

			if (bitmapOptions.outHeight > 100) {
				float ratio = (float) bitmapOptions.outHeight / 100;
				bitmapOptions.inSampleSize = (int) ratio;
			} else {
				bitmapOptions.inSampleSize = 1;
			}

			saveBitmap = BitmapFactory.decodeFile(mCurrentPhotoFile
					.getAbsolutePath(), bitmapOptions);

			break;
		}
	}

	// 获取成功后对返回的Uri获取到文件的绝对路径
	protected File getFile(Uri uri) {
		// Looks up the MediaStore data column for the Uri and returns null if there is no cursor,
		// no such column, no row, or a null path.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
		if (actualimagecursor == null) {
			return null;
		}
		int actual_image_column_index = actualimagecursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		if (actual_image_column_index < 0 || !actualimagecursor.moveToFirst()) {
			return null;
		}

		String img_path = actualimagecursor
				.getString(actual_image_column_index);
		if (img_path == null) {
			return null;
		}
		File file = new File(img_path);
		// The cursor from managedQuery is closed here only when MainService.sdk_version is below
		// 11; otherwise it stays with the activity's managed cursors.
		if (MainService.sdk_version < 11) {
			actualimagecursor.close();
		}
		return file;
	}
}
