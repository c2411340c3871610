/*
 * Builds a screen for posting a set of self-portrait photos under a chosen category. Each photo
 * passes through a chain of activity results: camera capture or gallery pick, a system crop step,
 * EditPhotoActivity, then an upload Task. The upload response adds a small thumbnail and the
 * server's JSON record to two parallel lists, which setImageList draws in rows of two with delete
 * buttons. Category checkboxes come from a label map fetched when the screen is created. Submit
 * joins the stored JSON records into an array and posts them with title, description and label;
 * refresh handles the results by task type 9, 10 or 11, the numbers used when each Task is
 * created.
 */
package com.landedor.ui.write;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.app.MyApplication;
import com.landedor.logic.MainService;
import com.landedor.manager.SendObjManager;
import com.landedor.model.Shaitu;
import com.landedor.model.Task;
import com.landedor.ui.single.EditPhotoActivity;
import com.landedor.utils.BeanUtils;
import com.landedor.utils.StorageUtils;
import com.landedor.utils.StringUtils;
import com.landedor.utils.TimeUtils;
import com.landedor.utils.TypeUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import gexing.ui.framework.gexinglog.GeXingLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表自拍的activity, 可选择分类
 * 
 */
public class WriteZipaiActivity extends WriteActivity {

	/**
	 * Upper limit on photos in one post; the counter shows "n/32", and reaching it hides the
	 * upload tile.
	 */
	private static final int MAXCOUNT = 32;
	private String data;// post data
	private String type;// 帖子类型
	private String typeName;// 帖子类型名称
	private EditText titleEt;// 标题
	private EditText infoEt;// 描述
	private String title;// 标题
	private String info;// 描述
	private View uploadView;// 上传view
	/**
	 * Holds the small thumbnails (saveBitmap) in upload order; it stays index-aligned with
	 * bitmapInfoList and with the delete buttons in buttons, so one index removes the same photo
	 * from all three.
	 */
	private ArrayList<Bitmap> bitmapList;// 图片
	/**
	 * One JSON object string per uploaded photo, taken from the upload response; submit joins
	 * these into the "data" array.
	 */
	private ArrayList<String> bitmapInfoList;// 服务器返回的图片结果
	private LinearLayout imageLl;// 图片线型布局
	private TextView imageCountTv;// 图片数量显示
	private boolean isLover;// 是否是情侣图
	private boolean allowSend;// 是否允许发送
	/**
	 * Set once bitmapList reaches MAXCOUNT, and cleared on any delete; while true, setImageList
	 * draws no upload tile.
	 */
	private boolean beyondMax;// 是否超过了最大数量

	// 标签
	private HashMap<String, ArrayList<String>> labelList;
	private LinearLayout labelLl;
	private LinearLayout labelLl2;
	private LinearLayout labelLl3;
	/**
	 * Primary-label checkboxes, filled once by labelView; only one is checked at a time, via
	 * setCheckBoxs.
	 */
	private ArrayList<CheckBox> checkBoxs;// 一级标签checkbox的arraylist;
	/**
	 * Secondary-label checkboxes for the primary label currently checked; rebuilt on each primary
	 * click and emptied when that label has no children.
	 */
	private ArrayList<CheckBox> checkBoxs1;// 二级标签checkbox的arraylist;
	/**
	 * Label string sent on submit, either "primary" or "primary,secondary"; it is kept so the
	 * publish result can set it on the returned object.
	 */
	private String label;// post的分类

	/**
	 * Delete buttons in the same order as bitmapList; the upload tile's hidden button is never
	 * added, so a button's index here is its photo's index.
	 */
	private ArrayList<Button> buttons;
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	private File mCurrentPhotoFile;// 拍照输出文件
	/**
	 * Fixed output path for every crop, so each new crop overwrites the last one; CROP_PHOTO_DATA
	 * reads the cropped image back from this file.
	 */
	private File mCropPhotoFile = new File(PHOTO_DIR, "crop_image.jpg");
	/**
	 * Request codes that onActivityResult uses to tell which step of the photo pipeline has
	 * returned.
	 */
	private static final int CAMERA_WITH_DATA = 0;
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	private static final int EDIT_PHOTO_DATA = 9;
	private static final int CROP_PHOTO_DATA = 10;
	/**
	 * Larger working decode: it is passed to EditPhotoActivity and then uploaded by sendPic.
	 */
	private Bitmap bitmap;
	/**
	 * Decode at one tenth of each side, made after editing; this copy is what the photo list keeps
	 * and shows.
	 */
	private Bitmap saveBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载里layout
		setContentView(R.layout.shaitu_write_new);
		// Restores the camera output path after the activity is recreated, so CAMERA_WITH_DATA can
		// still find the captured file; it pairs with onSaveInstanceState.
		mCurrentPhotoFile = StorageUtils.restorePhotoFile(savedInstanceState, mCurrentPhotoFile);
		type = getIntent().getStringExtra("type");
		typeName = getIntent().getStringExtra("typeName");
		buttons = new ArrayList<Button>();
		// 存储图片
		bitmapList = new ArrayList<Bitmap>();
		bitmapInfoList = new ArrayList<String>();
		// 填充布局
		imageLl = (LinearLayout) findViewById(R.id.shaitu_write_ll_image);
		imageCountTv = (TextView) findViewById(R.id.shaitu_write_tv_image_count);
		imageCountTv.setText("0/" + MAXCOUNT);
		// 设置标题
		findTextViewById(R.id.shaitu_write_tv_title).setText("发表新自拍");
		// 标题输入框
		titleEt = (EditText) findViewById(R.id.shaitu_write_et_title);
		// 描述
		infoEt = (EditText) findViewById(R.id.shaitu_write_et_info);

		checkBoxs = new ArrayList<CheckBox>();
		checkBoxs1 = new ArrayList<CheckBox>();
		// 显示进度条并且取得label
		alertDialogShow();
		// Task type 9 fetches the category map for this post type; refresh case 9 cancels the
		// progress dialog shown on the line above.
		new Task(actID, 9, UrlUtils.getWriteLabel(type));
		findButtonById(R.id.shaitu_write_bt_cancel).setOnClickListener(this);
		findButtonById(R.id.shaitu_write_bt_submit).setOnClickListener(this);
	}

	// 设置照片的显示布局
	private void setImageList() {
		// Rebuilds the whole grid from bitmapList each time, so removals and additions only need
		// to change the lists and then call this method.
		imageLl.removeAllViews();
		buttons.clear();
		if (!beyondMax) {
			initUploadBt();
		}
		// 填充照片区域
		for (int i = 0; i < getItemCount(); i++) {
			View imageView = inflate(R.layout.image_item_meitu);
			Bitmap bitmapItem = bitmapList.get(i * 2);
			if (bitmapItem != null) {
				ImageView imageIv = (ImageView) imageView
						.findViewById(R.id.image_item_iv_image);
				imageIv.setImageBitmap(bitmapItem);
				Button deleteBt = (Button) imageView
						.findViewById(R.id.image_item_bt_delete);
				deleteBt.setOnClickListener(this);
				buttons.add(deleteBt);
			}
			Bitmap bitmapItem1 = null;
			// With an odd count, the last row's second index is past the end; the exception is
			// swallowed so bitmapItem1 stays null and the second slot is hidden below.
			try {
				bitmapItem1 = bitmapList.get(i * 2 + 1);
			} catch (Exception e) {
			}
			if (bitmapItem1 != null) {
				ImageView imageIv = (ImageView) imageView
						.findViewById(R.id.image_item_iv_image1);
				imageIv.setImageBitmap(bitmapItem1);
				Button deleteBt = (Button) imageView
						.findViewById(R.id.image_item_bt_delete1);
				deleteBt.setOnClickListener(this);
				buttons.add(deleteBt);
			} else {
				RelativeLayout rl = (RelativeLayout) imageView
						.findViewById(R.id.image_item_rl);
				rl.setVisibility(View.GONE);
				ImageView loverIv = (ImageView) imageView
						.findViewById(R.id.image_item_iv_lover);
				loverIv.setVisibility(View.GONE);
			}
			if (!isLover) {
				ImageView loverIv = (ImageView) imageView
						.findViewById(R.id.image_item_iv_lover);
				loverIv.setVisibility(View.GONE);
			}
			imageLl.addView(imageView);
		}
		debug("buttons.size():" + buttons.size());
		// The count label uses bitmapList size, so after a delete it drops at once, e.g. "5/32" to
		// "4/32".
		imageCountTv.setText(bitmapList.size() + "/" + MAXCOUNT);
	}

	// 获得linearlayout的个数
	protected int getItemCount() {
		// Rows needed for two photos per row, rounded up: 5 photos become 6, giving 3 rows; 0
		// photos give 0 rows.
		int size = bitmapList.size();
		if (size % 2 == 1) {
			size = size + 1;
		}
		return size / 2;
	}

	// 初始化上传按钮
	protected void initUploadBt() {
		// Reuses the photo row layout as a single upload tile, with its delete button, second slot
		// and lover icon hidden.
		uploadView = inflate(R.layout.image_item_meitu);
		ImageView imageIv = (ImageView) uploadView
				.findViewById(R.id.image_item_iv_image);
		imageIv.setBackgroundDrawable(getThemeDrawable(R.drawable.upload_bt));
		Button deleteBt = (Button) uploadView
				.findViewById(R.id.image_item_bt_delete);
		deleteBt.setOnClickListener(this);
		deleteBt.setVisibility(View.GONE);
		uploadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String[] items;
				// Posts of type "bizhi" offer only the camera; other types also offer the gallery,
				// so "which" 1 can only arrive when that item exists.
				if (WriteZipaiActivity.this.type.equals("bizhi")) {
					items = new String[] { "拍照" };
				} else {
					items = new String[] { "拍照", "从相册选取" };
				}
				new AlertDialog.Builder(WriteZipaiActivity.this)
						.setTitle("选择相片")
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Disables the tile while a photo is in progress; it is enabled
								// again when a step returns without RESULT_OK, or after the upload
								// response.
								uploadView.setEnabled(false);
								switch (which) {
								case 0:
									getPicFromCapture();
									break;
								case 1:
									getPicFromContent();
									break;
								default:
									break;
								}
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		RelativeLayout rl = (RelativeLayout) uploadView
				.findViewById(R.id.image_item_rl);
		rl.setVisibility(View.GONE);
		ImageView loverIv = (ImageView) uploadView
				.findViewById(R.id.image_item_iv_lover);
		loverIv.setVisibility(View.GONE);
		imageLl.addView(uploadView);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Redraws the grid whenever the screen becomes visible again, for example after returning
		// from the camera or the editor.
		setImageList();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera file path across recreation; without it the capture result would have
		// no file to crop.
		StorageUtils.savePhotoFile(outState, mCurrentPhotoFile);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed to the exit confirmation, so the post is never dropped
		// without asking.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			alertCancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从相册或者摄像头得到的结果进行裁剪
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 摄像头的请求码
			case CAMERA_WITH_DATA:
				debug("拍照 回来");
				// The camera wrote straight to mCurrentPhotoFile through EXTRA_OUTPUT, so the
				// file, not the result intent, is cropped.
				doCropPhoto(mCurrentPhotoFile);
				break;
			// 相册的请求码
			case PHOTO_PICKED_WITH_DATA:
				debug("相册 回来");
				if (data != null) {
					Uri originalUri = data.getData();
					if (originalUri != null) {
						doCropPhoto(originalUri);
					}
				}
				break;
			// Result from EditPhotoActivity: the edited image file's path comes back as the intent
			// data.
			case EDIT_PHOTO_DATA:
				if (data != null) {
					Uri uri = data.getData();
					String path = uri.getPath();
					File file = new File(path);
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// The first decode reads only the image bounds; bitmap is reassigned by
						// the real decode two lines below.
						options.inJustDecodeBounds = true;
						bitmap = BitmapFactory.decodeStream(
								new FileInputStream(file), null, options);
						options.inJustDecodeBounds = false;
						// Scales by height toward 600 px: a 1800 px tall image gives 3, so about
						// 600 px tall; a 500 px image gives 0, clamped to 1 (no scaling).
						int be = (int) (options.outHeight / (float) 600);
						if (be <= 0)
							be = 1;
						options.inSampleSize = be;
						bitmap = BitmapFactory.decodeStream(
								new FileInputStream(file), null, options);

						// Reuses the same options with factor 10 for the list thumbnail: a 1200 px
						// tall image gives a 120 px tall copy.
						options.inSampleSize = 10;
						saveBitmap = BitmapFactory.decodeStream(
								new FileInputStream(file), null, options);
						// Uploads bitmap; saveBitmap joins the list only if the server answers
						// "ok".
						sendPic();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				break;
			case CROP_PHOTO_DATA:
				debug("裁剪 回来");
				Uri originalUri = Uri.fromFile(mCropPhotoFile);

				// The crop step writes to mCropPhotoFile and returns no bitmap, so an existing
				// file is enough to go on even when data is null.
				if (data != null || mCropPhotoFile.exists()) {
					ContentResolver cr = this.getContentResolver();
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						isNull("originalUri", originalUri);
						bitmap = BitmapFactory.decodeStream(
								cr.openInputStream(originalUri), null, options);
						options.inJustDecodeBounds = false;
						// Same height-based factor as the edit step: 1200 px tall gives 2, under
						// 600 px gives 1.
						int be = (int) (options.outHeight / (float) 600);
						if (be <= 0)
							be = 1;
						options.inSampleSize = be;
						bitmap = BitmapFactory.decodeStream(
								cr.openInputStream(originalUri), null, options);
					} catch (FileNotFoundException e) {
						exception(e);
					}
				}
				// This runs even when data is null. In that case bitmap is read from
				// mCropPhotoFile when that file exists.
				startPhotoEditActivity(originalUri);
				break;
			}
		} else {
			uploadView.setEnabled(true);
		}
	}

	private void startPhotoEditActivity(Uri uri) {
		// The decoded bitmap is handed to the editor through SendObjManager under this activity's
		// actID; the Uri goes in the intent data.
		SendObjManager.getInstance().add(actID, bitmap);
		Intent intent = new Intent(this, EditPhotoActivity.class);

		intent.setData(uri);
		startActivityForResult(intent, EDIT_PHOTO_DATA);
		animationForNew();
	}

	/**
	 * 把saveBitmap裁成以较短边为边长的正方形
	 */
	private void getBitmap() {
		int width = saveBitmap.getWidth();
		int hight = saveBitmap.getHeight();
		if (width >= hight) {
			saveBitmap = Bitmap.createBitmap(saveBitmap, 0, 0, hight, hight);
		} else {
			saveBitmap = Bitmap.createBitmap(saveBitmap, 0, 0, width, width);
		}
	}

	long starttime = 0;
	long durationtime = 0;

	/**
	 * 上传图片到服务器
	 */
	private void sendPic() {
		alertDialogShow();
		// Start time of the upload; refresh case 10 subtracts it to report a duration event.
		starttime = System.currentTimeMillis();
		MobclickAgent.onEvent(MyApplication.getInstance(), "upload_image_count");
		// Task type 10 uploads bitmap to the "shaitu" image upload URL; the JSON reply is handled
		// in refresh case 10.
		new Task(actID, 10, bitmap, UrlUtils.uploadImage("shaitu"));
	}

	// 剪切图片
	protected void doCropPhoto(File f) {
		try {
			// 启动gallery去剪辑这个照片
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			if (intent != null) {
				startActivityForResult(intent, CROP_PHOTO_DATA);
			}
		} catch (ActivityNotFoundException e) {
			Log.e("TAGE", "cant crop", e);
			Uri originalUri = Uri.fromFile(f);
			reSizeImage(originalUri);
			startPhotoEditActivity(originalUri);
		} catch (Exception e) {
			Toast.makeText(this, "失败", 1).show();
		}
	}

	protected void doCropPhoto(Uri outputUri) {
		try {
			ContentResolver cr = this.getContentResolver();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// Reads only the dimensions of the picked image to choose the crop shape.
			BitmapFactory.decodeStream(cr.openInputStream(outputUri),
					null, options);
			options.inJustDecodeBounds = false;
			debug("width:" + options.outWidth + "/n" + " height:"
					+ options.outHeight);
			// 启动gallery去剪辑这个照片
			Intent intent = null;
			// Portrait and square images get a 400x600 crop, landscape ones 600x400; e.g.
			// 3000x2000 takes the 600x400 path.
			if (options.outWidth <= options.outHeight) {
				intent = getPhotoCropIntent400x600(outputUri);
			} else {

				intent = getPhotoCropIntent600x400(outputUri);
			}
			if (intent != null) {
				startActivityForResult(intent, CROP_PHOTO_DATA);
			}
		} catch (ActivityNotFoundException e) {
			Log.e("TAGE", "cant crop", e);
			reSizeImage(outputUri);
			startPhotoEditActivity(outputUri);
		} catch (Exception e) {
			Toast.makeText(this, "失败", 1).show();
		}

	}

	private Intent getPhotoCropIntent400x600(Uri outputUri) {
		Intent intent = null;
		// The crop output goes to external storage, so without mounted media this returns null
		// after a toast, and callers skip starting it.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 创建这个文件的父文件夹
			PHOTO_DIR.mkdir();
			intent = new Intent("com.android.camera.action.CROP", null);
			intent.setDataAndType(outputUri, "image/*");
			intent.putExtra("crop", "true");
			// outputX outputY 是裁剪图片宽高, aspectX aspectY 是宽高的比例
			intent.putExtra("outputX", 400);
			intent.putExtra("outputY", 600);
			intent.putExtra("aspectX", 4);
			intent.putExtra("aspectY", 6);
			// The cropped result goes to mCropPhotoFile as JPEG rather than back in the intent,
			// which is why CROP_PHOTO_DATA reads that file.
			intent.putExtra("return-data", false);
			intent.putExtra("output", Uri.fromFile(mCropPhotoFile));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG
					.toString());
		} else {
			// 提示用户SD卡不存在
			toast("没有sd卡");
		}
		return intent;

	}

	/**
	 * Landscape version of getPhotoCropIntent400x600, with 6:4 aspect and a 600x400 output to the
	 * same crop file.
	 */
	private Intent getPhotoCropIntent600x400(Uri outputUri) {
		Intent intent = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 创建这个文件的父文件夹
			PHOTO_DIR.mkdir();
			intent = new Intent("com.android.camera.action.CROP", null);
			intent.setDataAndType(outputUri, "image/*");
			intent.putExtra("crop", "true");
			// outputX outputY 是裁剪图片宽高, aspectX aspectY 是宽高的比例
			intent.putExtra("outputX", 600);
			intent.putExtra("outputY", 400);
			intent.putExtra("aspectX", 6);
			intent.putExtra("aspectY", 4);
			intent.putExtra("return-data", false);
			intent.putExtra("output", Uri.fromFile(mCropPhotoFile));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG
					.toString());
		} else {
			// 提示用户SD卡不存在
			toast("没有sd卡");
		}
		return intent;

	}

	/**
	 * 裁剪失败后的重置size
	 * 
	 * @param uri
	 */
	private void reSizeImage(Uri uri) {
		ContentResolver cr = this.getContentResolver();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			isNull("originalUri", uri);
			bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri), null,
					options);
			options.inJustDecodeBounds = false;
			// Scales by the longer side toward 600 px: 1800x2400 gives 4 and 2400x1200 also gives
			// 4; anything under 600 px on both sides gives 1.
			int be = (options.outHeight>=options.outWidth?(int) (options.outHeight / (float) 600):(int) (options.outWidth / (float) 600));
			if (be <= 0)
				be = 1;
			options.inSampleSize = be;
			bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri), null,
					options);
		} catch (FileNotFoundException e) {
			exception(e);
		}

	}

	/**
	 * Same portrait 400x600 crop settings as getPhotoCropIntent400x600, applied to camera photos
	 * whatever their orientation.
	 */
	public Intent getCropImageIntent(Uri photoUri) {
		Intent intent = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 创建这个文件的父文件夹
			PHOTO_DIR.mkdir();
			intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(photoUri, "image/*");
			intent.putExtra("crop", "true");
			// outputX outputY 是裁剪图片宽高, aspectX aspectY 是宽高的比例
			intent.putExtra("outputX", 400);
			intent.putExtra("outputY", 600);
			intent.putExtra("aspectX", 4);
			intent.putExtra("aspectY", 6);
			intent.putExtra("return-data", false);
			intent.putExtra("output", Uri.fromFile(mCropPhotoFile));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG
					.toString());
		} else {
			// 提示用户SD卡不存在
			toast("没有sd卡");
		}
		return intent;

	}

	// 相机拍照
	private void getPicFromCapture() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			PHOTO_DIR.mkdir();
			// A fresh file name per capture is kept in mCurrentPhotoFile, which CAMERA_WITH_DATA
			// later crops.
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri = Uri.fromFile(mCurrentPhotoFile);
			uri.toString();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} else {
			toast("没有sd卡");
		}
	}

	// 用当前时间给取得的图片命名
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Names follow IMG_yyyyMMdd_HHmmss.jpg, so two captures in the same second map to the same
		// file.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	// 从相册中取图片
	private void getPicFromContent() {
		try {
			Intent intent = getPhotoPickIntent();
			if (intent != null) {
				startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
			}
		} catch (Exception e) {
			Toast.makeText(this, "错误", 1).show();
		}
	}

	protected Intent getPhotoPickIntent() {
		// Asks any app for content of an image type; the chosen Uri comes back under
		// PHOTO_PICKED_WITH_DATA.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return intent;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_item_bt_delete:
		case R.id.image_item_bt_delete1:
			try {
				Button deleteBt = (Button) view;
				// The button's index in buttons is its photo's index, so the same index is removed
				// from all three lists; an unknown button gives -1, and the remove throws into the
				// catch.
				final int index = buttons.indexOf(deleteBt);
				// Any delete brings the count below MAXCOUNT, so the upload tile is shown again.
				beyondMax = false;
				bitmapList.remove(index);
				bitmapInfoList.remove(index);
				buttons.remove(index);

				setImageList();
			} catch (Exception e) {
				exception(e);
			}
			break;
		case R.id.label_view_bt_refresh:
			alertDialogShow();
			// Retries the category fetch after an empty result; refresh case 9 handles it as
			// before.
			new Task(actID, 9,
					UrlUtils.getWriteLabel(type));
			break;
		case R.id.shaitu_write_bt_cancel:
			alertCancel();
			break;
		case R.id.shaitu_write_bt_submit:
			// At least one photo is required, which also means the loop below always adds a
			// trailing comma to strip.
			if (bitmapList.size() == 0) {
				toast("请上传至少一张图片");
				break;
			}
			data = "[";
			// Builds a JSON array by joining the stored object strings: two records give
			// "[{..},{..}]".
			for (int i = 0; i < bitmapInfoList.size(); i++) {
				data = data + bitmapInfoList.get(i) + ",";
			}
			data = data.substring(0, data.length() - 1);
			data = data + "]";
			// A primary label is required; a secondary label is optional and is joined with a
			// comma, e.g. "A,B".
			label = getCheckLabel(checkBoxs);
			if (StringUtils.isNotBlank(label)) {
				String info2 = getCheckLabel(checkBoxs1);
				if (StringUtils.isNotBlank(info2)) {
					label = label + "," + info2;
				}
				title = titleEt.getText().toString();
				info = infoEt.getText().toString();
				RequestParams params = new RequestParams();
				params.put("action", "send_shaitu");
				params.put("type", type);
				params.put("title", title);
				params.put("label", label);
				params.put("data", data);
				params.put("description", info);
				params.put("size", "600");
				UrlUtils.addCookie(params);
				// Task type 11 publishes the post; refresh case 11 handles the reply and closes
				// the screen on success.
				new Task(actID, 11, params,
						UrlUtils.getPostUrlForPublish());
				alertDialogShow();
			} else {
				toast("至少要选择一个分类");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the text of the first checked box, or "" when none is checked; setCheckBoxs keeps at
	 * most one box checked.
	 */
	private String getCheckLabel(ArrayList<CheckBox> checkBoxs2) {
		for (int i = 0; i < checkBoxs2.size(); i++) {
			CheckBox cb = checkBoxs2.get(i);
			if (cb.isChecked()) {
				return cb.getText().toString();
			}
		}
		return "";
	}

	private void alertCancel() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("退出自拍发布");
		ab.setMessage("是否真的退出自拍发布？");
		ab.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishThis();
			}
		});
		ab.setNegativeButton("取消", null);
		// Swallows back while the dialog is shown, so it closes only through its two buttons.
		ab.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		ab.create().show();
	}

	private void finishThis() {
		// Frees the working bitmap and every thumbnail before leaving; this runs on confirmed exit
		// and after a successful publish.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		for (int i = 0; i < bitmapList.size(); i++) {
			Bitmap b = bitmapList.get(i);
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
		finish();
		animationForOld();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Task task) {

		switch (task.getTaskType()) {

		// 图片标签
		case 9:
			labelList = (HashMap<String, ArrayList<String>>) task.getData();
			// With no categories, the refresh button is shown and wired to label_view_bt_refresh
			// in onClick.
			if (labelList == null || labelList.size() == 0) {
				labelLl = findLinearLayoutById(R.id.label_view_ll_label1);
				findTextViewById(R.id.lable_view_title_text).setVisibility(
						View.GONE);
				findLinearLayoutById(R.id.label_view_ll_refresh).setVisibility(
						View.VISIBLE);
				findButtonById(R.id.label_view_bt_refresh).setOnClickListener(
						this);
			} else {
				findTextViewById(R.id.lable_view_title_text).setVisibility(
						View.VISIBLE);
				findLinearLayoutById(R.id.label_view_ll_refresh).setVisibility(
						View.GONE);
				labelView();
			}
			alertDialog.cancel();
			break;
		// 上传图片
		case 10:
			try {
				debug("task data:" + (String) task.getData());
				// The upload reply is a JSON array; only its first object is read, for both the
				// result flag and the stored record.
				JSONArray results = new JSONArray((String) task.getData());
				JSONObject jsonObj = results.getJSONObject(0);
				durationtime = System.currentTimeMillis() - starttime;
				String result = jsonObj.getString("result");
				if (result.equals("error")) {
					toast(jsonObj.getString("message"));
					MobclickAgent.onEvent(MyApplication.getInstance(),
							"upload_image_failed");
				}
				if (result.equals("ok")) {
					MobclickAgent.onEvent(MyApplication.getInstance(),
							"upload_image_" + TimeUtils.getTag(durationtime));
					MobclickAgent.onEvent(MyApplication.getInstance(),
							"upload_image_success");
					// The working bitmap is no longer needed once uploaded; only the thumbnail and
					// the JSON record are kept.
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					bitmapList.add(saveBitmap);
					bitmapInfoList.add(jsonObj.toString());
					// Reaching 32 photos sets beyondMax, so the redraw just after drops the upload
					// tile.
					if (bitmapList.size() >= MAXCOUNT) {
						beyondMax = true;
					}
					setImageList();
				}
			} catch (JSONException e) {
				exception(e);
				allowSend = false;
			}
			// Re-enables the upload tile and closes the progress dialog for ok, error and
			// unparseable replies alike.
			uploadView.setEnabled(true);
			alertDialog.cancel();
			break;
		// 发布
		case 11:
			try {
				// The publish reply is a single JSON object whose "data" field is mapped to a
				// Shaitu.
				JSONObject jsonObj = new JSONObject((String) task.getData());
				String result = jsonObj.getString("result");
				if (result.equals("error")) {
					toast(jsonObj.getString("message"));
				}
				if (result.equals("ok")) {
					Shaitu shaitu = BeanUtils
							.jsonObjectToBean(Shaitu.class, jsonObj.getJSONObject("data"));
					String image = shaitu.getImage_array().get(0);
					// Derives a size-tagged image name from the first image: "abc_600.jpg" gives
					// base "abc" and extension "jpg", so "abc_160x298_5.jpg" is put at the front
					// of the image list.
					int index = image.lastIndexOf(".");
					image = image.substring(0, index).split("_")[0] + "_160x298_5."
							+ image.substring(index + 1);
					shaitu.getImage_array().add(0, image);
					shaitu.setTitle(title);
					shaitu.setLabel(label);
					GeXingLog.logStr(WriteZipaiActivity.class, "time:" + System.currentTimeMillis() / 1000);
					// Post time is stored in seconds since the epoch.
					shaitu.setTime(System.currentTimeMillis() / 1000);
					shaitu.setUser(MainService.user);
					shaitu.setImage_count(bitmapInfoList.size());
					toast("发布成功");
					// The finished post is left in SendObjManager under actID, and actID is
					// returned in the result intent.
					SendObjManager.getInstance().add(actID, shaitu);
					Intent intent = new Intent();
					intent.putExtra("actID", actID);
					setResult(RESULT_OK, intent);
					finishThis();
				}
			} catch (JSONException e) {
				exception(e);
				allowSend = false;
			}
			alertDialog.cancel();
			break;
		}
	}

	private void labelView() {
		// Primary labels are the map's keys, in HashMap iteration order, which is not sorted or
		// fixed.
		Set<String> keySet = labelList.keySet();
		String[] labels = new String[keySet.size()];
		labels = keySet.toArray(labels);
		findTextViewById(R.id.lable_view_title_text).setText(
				"给" + TypeUtils.getTypeName(type) + "添加分类");
		labelLl = (LinearLayout) findViewById(R.id.label_view_ll_label1);
		labelLl2 = (LinearLayout) findViewById(R.id.label_view_ll_label2);
		labelLl3 = findLinearLayoutById(R.id.label_view_ll_label3);
		checkBoxView(labels, labelLl, checkBoxs);

		for (int j = 0; j < checkBoxs.size(); j++) {
			CheckBox cb = checkBoxs.get(j);
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Checks only the clicked box, then builds the secondary boxes for its key
					// from labelList.
					CheckBox cb = setCheckBoxs(view, checkBoxs);
					String key = cb.getText().toString();
					final ArrayList<String> list = labelList.get(key);
					if (list != null && list.size() > 0) {
						labelLl2.setVisibility(View.VISIBLE);
						labelLl3.removeAllViews();
						String[] labels = new String[list.size()];
						labels = list.toArray(labels);
						// Clears the old secondary boxes before rebuilding, so boxes removed from
						// the layout can't still be picked up by getCheckLabel.
						checkBoxs1.clear();
						checkBoxView(labels, labelLl3, checkBoxs1);
						for (int k = 0; k < checkBoxs1.size(); k++) {
							CheckBox subCb = checkBoxs1.get(k);
							subCb.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									setCheckBoxs(view, checkBoxs1);
								}
							});
						}
					} else {
						labelLl2.setVisibility(View.GONE);
						// Emptying the list means getCheckLabel(checkBoxs1) returns "", so the
						// submitted label is just the primary one.
						checkBoxs1.clear();
					}
				}
			});
		}
	}

	// 设置checkbox
	private CheckBox setCheckBoxs(View view, ArrayList<CheckBox> checkBoxs2) {
		// Unchecks all boxes in the group, then checks the clicked one, so each group acts as a
		// single choice.
		for (int i = 0; i < checkBoxs2.size(); i++) {
			CheckBox cb1 = checkBoxs2.get(i);
			cb1.setChecked(false);
		}
		CheckBox cb = (CheckBox) view;
		cb.setChecked(true);
		return cb;
	}

	private void checkBoxView(String[] labels, LinearLayout labelLl,
			ArrayList<CheckBox> checkBoxs) {
		// Lays labels into rows, starting a new row when the running estimated width would reach
		// the screen width.
		int width = 0;
		LinearLayout labelLl1 = (LinearLayout) inflate(R.layout.label_ll);
		labelLl.addView(labelLl1);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins((int) (5 * MainService.density),
				(int) (5 * MainService.density), 0,
				(int) (5 * MainService.density));
		for (int i = 0; i < labels.length; i++) {
			String k = labels[i];
			int length = getWidth(k);
			width += length;
			// E.g. with screenWidth 720 and density 2, two-character labels (106 px each) fit six
			// per row; the seventh brings the total to 742 and starts a new row.
			if (width < MainService.screenWidth) {
				CheckBox cb = (CheckBox) inflate(R.layout.checkbox_label);
				cb.setText(k);
				labelLl1.addView(cb, lp);
				checkBoxs.add(cb);
			} else {
				labelLl1 = (LinearLayout) inflate(R.layout.label_ll);
				labelLl.addView(labelLl1);
				// The new row's width starts at the width of the label that overflowed, since that
				// label is placed first in it.
				width = 0;
				width += length;
				CheckBox cb = (CheckBox) inflate(R.layout.checkbox_label);
				cb.setText(k);
				labelLl1.addView(cb, lp);
				checkBoxs.add(cb);
			}
		}
	}

	/**
	 * 根据长度计算宽度
	 * 
	 * @param k
	 * @return
	 */
	private int getWidth(String k) {
		// Estimates a checkbox's pixel width from its character count: 2 characters give
		// (17*2*1.1+16) = 53.4, times density 2 = 106.
		return (int) ((17 * (double) k.length() * 1.1 + 6 + 10) * MainService.density);
	}

}
