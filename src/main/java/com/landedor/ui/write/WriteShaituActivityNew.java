/*
 * Builds a screen for publishing a picture post of type "shaitu" or "bizhi" with a title,
 * description and a category. onCreate requests the category map as task 9, and refresh renders it
 * as exclusive checkboxes. Each picked or captured photo is decoded twice, uploaded as task 10,
 * and on success appended to three parallel lists shown as a two-per-row grid. Submit joins the
 * server replies for each image into a JSON array and posts it as task 11. The reply to that post
 * builds a Shaitu for SendObjManager and closes the screen.
 */
package com.landedor.ui.write;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
 * Results of background Task objects arrive in refresh, dispatched on the task type number given
 * at creation: 9 for categories, 10 for one image upload, 11 for the final post.
 */
public class WriteShaituActivityNew extends WriteActivity {
	/**
	 * Once bitmapList reaches this size, beyondMax hides the upload tile until an image is
	 * deleted.
	 */
	private static final int MAXCOUNT = 32;// 最大的照片数
	private static final int PHOTO_PICKED_WITH_DATA = 0;
	private static final int CAMERA_WITH_DATA = 1;
	/**
	 * Directory for camera captures, created on demand in getPicFromCapture.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Target file handed to the camera app; read back in onActivityResult and kept across
	 * recreation through the saved instance state.
	 */
	private File mCurrentPhotoFile;
	private LinearLayout imageLl;
	/**
	 * bitmapList, bitmapInfoList and canUpload are parallel: index i holds the thumbnail, the
	 * server's JSON reply text and the size flag for the same image, so every add and remove must
	 * touch all three together.
	 */
	private ArrayList<Bitmap> bitmapList;// 存放上传的bitmap
	private ArrayList<Button> buttons;// 删除按钮的列表
	private ArrayList<String> bitmapInfoList;
	/**
	 * For each image, true when the original exceeded 1024x768 in both dimensions; only bizhi
	 * submits consult it.
	 */
	private ArrayList<Boolean> canUpload;
	private String type;
	private String data;
	// 标签
	private LinearLayout labelLl, labelLl2, labelLl3;
	private String label;
	private String typeName;
	private EditText titleEt, infoEt;
	private View uploadView;
	private Bitmap bitmap;// 加载从相机或相册的图片
	private Bitmap saveBitmap;
	private boolean allowSend;// 是否允许发送，调用接口
	private ArrayList<CheckBox> checkBoxs, checkBoxs1;
	private HashMap<String, ArrayList<String>> labelList;
	private boolean beyondMax;// 是否超过最大限制
	private TextView imageCountTv;
	private String title;
	private String info;// 图片描述
	/**
	 * Never set in the shown code, so the lover icon on each grid row stays hidden.
	 */
	private boolean isLover;
	/**
	 * Size flag of the most recently decoded gallery image, copied into canUpload when its upload
	 * succeeds.
	 */
	private boolean isAdjust;
	/**
	 * Number of images left out of the last bizhi submit for failing the size flag; case 11 uses
	 * it to choose its message and image count.
	 */
	private int missCount;
	/**
	 * Start time of the current upload, used to bucket its duration for the analytics event.
	 */
	long starttime = 0L;
	long durationtime = 0L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shaitu_write_new);
		// Restores the camera target file if the activity was recreated while the camera app was
		// open.
		mCurrentPhotoFile = StorageUtils.restorePhotoFile(savedInstanceState, mCurrentPhotoFile);
		type = getIntent().getStringExtra("type");
		typeName = getIntent().getStringExtra("typeName");
		buttons = new ArrayList<Button>();
		bitmapList = new ArrayList<Bitmap>();
		bitmapInfoList = new ArrayList<String>();
		canUpload = new ArrayList<Boolean>();
		imageLl = (LinearLayout) findViewById(R.id.shaitu_write_ll_image);
		imageCountTv = (TextView) findViewById(R.id.shaitu_write_tv_image_count);
		imageCountTv.setText("0/" + MAXCOUNT);
		TextView titleTv = findTextViewById(R.id.shaitu_write_tv_title);
		if (type.equals("shaitu")) {
			titleTv.setText("发布新美图");
		} else if (type.equals("bizhi")) {
			titleTv.setText("发布新壁纸");
		}
		titleEt = (EditText) findViewById(R.id.shaitu_write_et_title);
		infoEt = (EditText) findViewById(R.id.shaitu_write_et_info);
		checkBoxs = new ArrayList<CheckBox>();
		checkBoxs1 = new ArrayList<CheckBox>();
		alertDialogShow();
		// The progress dialog opened just above stays up until refresh handles this category
		// request.
		new Task(actID, 9, UrlUtils.getWriteLabel(type));
		findButtonById(R.id.shaitu_write_bt_cancel).setOnClickListener(this);
		findButtonById(R.id.shaitu_write_bt_submit).setOnClickListener(this);
	}

	/**
	 * Rebuilds the whole grid from bitmapList, so callers change the lists first and then call
	 * this. Buttons are appended in image order, which lets a delete button's position in buttons
	 * serve as the index into the parallel lists.
	 */
	private void setImageList() {
		imageLl.removeAllViews();
		buttons.clear();
		if (!beyondMax) {
			initUploadBt();
		}
		// Each row holds images 2i and 2i+1.
		for (int i = 0; i < getItemCount(); i++) {
			View imageView = inflate(R.layout.image_item_meitu);
			Bitmap bitmap = bitmapList.get(i * 2);
			if (bitmap != null) {
				ImageView imageIv = (ImageView) imageView
						.findViewById(R.id.image_item_iv_image);
				imageIv.setImageBitmap(bitmap);
				Button deleteBt = (Button) imageView
						.findViewById(R.id.image_item_bt_delete);
				deleteBt.setOnClickListener(this);
				buttons.add(deleteBt);
			}
			Bitmap bitmap1 = null;
			// On an odd-sized list the last row's second index is out of range; the caught
			// exception leaves bitmap1 null, and the second slot is hidden.
			try {
				bitmap1 = bitmapList.get(i * 2 + 1);
			} catch (Exception e) {
			}
			if (bitmap1 != null) {
				ImageView imageIv = (ImageView) imageView
						.findViewById(R.id.image_item_iv_image1);
				imageIv.setImageBitmap(bitmap1);
				Button deleteBt = (Button) imageView
						.findViewById(R.id.image_item_bt_delete1);
				deleteBt.setOnClickListener(this);
				buttons.add(deleteBt);
			} else {
				RelativeLayout rl=(RelativeLayout)imageView
						.findViewById(R.id.image_item_rl);
				rl.setVisibility(View.GONE);
				ImageView loverIv=(ImageView)imageView.findViewById(R.id.image_item_iv_lover);
				loverIv.setVisibility(View.GONE);
			}
			if (!isLover) {
				ImageView loverIv=(ImageView)imageView.findViewById(R.id.image_item_iv_lover);
				loverIv.setVisibility(View.GONE);
			}
			imageLl.addView(imageView);
		}
		debug("buttons.size():" + buttons.size());
		// The counter shows images, not rows, for example "5/32".
		imageCountTv.setText(bitmapList.size() + "/" + MAXCOUNT);
	}

	
	/**
	 * Rows needed for two images per row, rounding up: 5 images give 3 rows, 4 give 2.
	 */
	protected int getItemCount() {
		int count = 0;
		int size = bitmapList.size();
		if (size % 2 == 1) {
			count = (size + 1) / 2;
		} else {
			count = size / 2;
		}
		return count;
	}

	
	// 初始化上传的按钮
	protected void initUploadBt() {
		// Builds the tile that opens the photo source chooser; it is always the first view in the
		// grid.
		uploadView = inflate(R.layout.image_item_meitu);
		ImageView imageIv = (ImageView) uploadView
				.findViewById(R.id.image_item_iv_image);
		imageIv.setBackgroundDrawable(getThemeDrawable(R.drawable.upload_bt));
		Button deleteBt = (Button) uploadView
				.findViewById(R.id.image_item_bt_delete);
		deleteBt.setOnClickListener(this);
		// The upload tile's delete button is hidden and never added to buttons, so it does not
		// shift the delete indexes.
		deleteBt.setVisibility(View.GONE);
		uploadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String items[] = null;
				// Wallpaper posts offer only the album, so the camera branch, which never sets
				// isAdjust, is reached only for shaitu posts.
				if (type.equals("bizhi")) {
					items = new String[] { "从相册选取" };
				} else {
					items = new String[] { "从相册选取", "拍照" };
				}
				new AlertDialog.Builder(WriteShaituActivityNew.this)
						.setTitle("选择相片")
						.setItems(items,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Disables the tile until the upload reply in refresh
										// re-enables it, blocking a second pick while one is in
										// flight.
										uploadView.setEnabled(false);
										switch (which) {
										case 0:
											getPicFromContent();
											break;
										case 1:
											getPicFromCapture();
											break;
										}
									}
								}).setNegativeButton("取消", null).show();
			}
		});
		RelativeLayout rl=(RelativeLayout)uploadView
				.findViewById(R.id.image_item_rl);
		rl.setVisibility(View.GONE);
		ImageView loverIv=(ImageView)uploadView.findViewById(R.id.image_item_iv_lover);
		loverIv.setVisibility(View.GONE);
		imageLl.addView(uploadView);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilding on every start keeps the grid in step with the lists after returning from
		// another activity.
		setImageList();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target path, since the activity may be destroyed while the camera app
		// runs.
		StorageUtils.savePhotoFile(outState, mCurrentPhotoFile);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back asks for confirmation instead of leaving directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
			alertCancel();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or camera returns another code and leaves the lists unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:// 从相册选取
				if (data != null) {
					Uri originalUri = data.getData();
					ContentResolver resolver = getContentResolver();
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();  
						// The bounds-only decode returns no pixels; it fills outWidth and
						// outHeight so a sample size can be chosen.
						options.inJustDecodeBounds = true;  
						bitmap = BitmapFactory.decodeStream(resolver
								.openInputStream(originalUri), null,options);
						options.inJustDecodeBounds = false;
						int srcWidth = options.outWidth;
						int srcHeight = options.outHeight;
						// Samples the height down to about 600 pixels: a 2400-pixel-high image
						// gives 4; anything under 600 gives 0, which is raised to 1.
						int be = (int) (options.outHeight / (float) (600));  
						if (be <= 0) be = 1;  
						options.inSampleSize = be;  
						bitmap = BitmapFactory.decodeStream(resolver
								.openInputStream(originalUri), null,options);
						// This checks the original size read from the bounds, not the
						// subsampled bitmap.
						if(srcWidth>1024&&srcHeight>768){
							isAdjust=true;
						}else{
							isAdjust=false;
						}
						// A third, far smaller decode becomes the grid thumbnail, while the larger
						// bitmap is what gets uploaded.
						options.inSampleSize = 10;
						saveBitmap=BitmapFactory.decodeStream(resolver
								.openInputStream(originalUri), null,options);
						sendPic();
					} catch (FileNotFoundException e) {
						exception(e);
					}
				}
				break;
			case CAMERA_WITH_DATA:// 拍照
				// Same two-size decode as the gallery branch, read from the file the camera app
				// wrote.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				bitmap = BitmapFactory.decodeFile(mCurrentPhotoFile
						.getAbsolutePath(), options);
				options.inJustDecodeBounds = false;
				int be = (int) (options.outHeight / (float) (600));
				if (be <= 0) be = 1;
				options.inSampleSize = be;
				bitmap = BitmapFactory.decodeFile(mCurrentPhotoFile
						.getAbsolutePath(), options);
				options.inSampleSize = 10;
				saveBitmap = BitmapFactory.decodeFile(mCurrentPhotoFile
						.getAbsolutePath(), options);
				sendPic();
				break;
			}
		}
	}

	private void sendPic() {
		// Uploads the larger decode; saveBitmap is only added to bitmapList once the reply in
		// refresh case 10 reports success.
		alertDialogShow();
		starttime=System.currentTimeMillis();
		MobclickAgent.onEvent(MyApplication.getInstance(), "upload_image_count");
		new Task(actID, 10, bitmap, UrlUtils
				.uploadImage("shaitu"));
	}

	/**
	 * 从相机获取
	 */
	private void getPicFromCapture() {
		// The capture needs external storage for the output file; otherwise only a toast is shown.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// 判断内存卡是否可用，可用的话就进行存储
			PHOTO_DIR.mkdir();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 用当前时间给取得的图片命名
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri=Uri.fromFile(mCurrentPhotoFile);
			uri.toString();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
					.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} else {
			toast("没有sd卡");
		}
	}

	/**
	 * Names the capture by the current local time, for example IMG_20240101_093000.jpg, so
	 * captures a second apart get different files.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 从相册获取
	 */
	private void getPicFromContent() {
		Intent intent = null;
		try {
			intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "错误", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks for any openable image, which the gallery branch reads through the ContentResolver.
	 */
	protected Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		return intent;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.label_view_bt_refresh:
			alertDialogShow();
			new Task(actID, 9, UrlUtils.getWriteLabel(type));
			break;
		case R.id.image_item_bt_delete:
		case R.id.image_item_bt_delete1:
			try {
				Button deleteBt = (Button) v;
				// Works because setImageList adds delete buttons in the same order as the images
				// they remove.
				int index = buttons.indexOf(deleteBt);
				// Deleting always frees a slot, so the upload tile returns on the next rebuild.
				beyondMax = false;
				bitmapList.remove(index);
				bitmapInfoList.remove(index);
				canUpload.remove(index);
				buttons.remove(index);
				setImageList();
			} catch (Exception e) {
				exception(e);
			}
			break;
		case R.id.shaitu_write_bt_cancel:
			alertCancel();
			break;
		case R.id.shaitu_write_bt_submit:
			// Reset for each submit so case 11 counts only this attempt.
			missCount = 0;
			if (bitmapList.size() == 0) {
				toast("请上传至少一张图片");
			} else {
				// Builds a JSON array by joining the stored reply objects: two entries A and B
				// give "[A,B," and after trimming and closing "[A,B]".
				data = "[";
				for (int i = 0; i < bitmapInfoList.size(); i++) {
					// Wallpaper images whose originals were not over 1024x768 are left out and
					// counted instead.
					if(type.equals("bizhi")&&!canUpload.get(i)){
						missCount++;
					}else{
						data += bitmapInfoList.get(i) + ",";
					}
				}
				// Drops the trailing comma; if every image was skipped this removes the opening
				// bracket instead, and case 11 reports the all-skipped error.
				data = data.substring(0, data.length() - 1);
				data += "]";
				// A top-level category is required; a sub-category, if one is checked, is appended
				// after a comma.
				label = getCheckLabel(checkBoxs);
				if (StringUtils.isNotBlank(label)) {
					String label1 = getCheckLabel(checkBoxs1);
					if (StringUtils.isNotBlank(label1)) {
						label += "," + label1;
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
					new Task(actID, 11, params, 
							UrlUtils.getPostUrlForPublish());
					alertDialogShow();
				} else {
					toast("至少要选择一个分类");
				}
			}
			break;
		}
	}

	/**
	 * Returns the text of the first checked box, or an empty string if none is checked.
	 */
	private String getCheckLabel(ArrayList<CheckBox> checkBoxs) {
		String labelText = "";
		for (int i = 0; i < checkBoxs.size(); i++) {
			CheckBox checkBox = checkBoxs.get(i);
			if (checkBox.isChecked()) {
				labelText = checkBox.getText().toString();
				break;
			}
		}
		return labelText;
	}

	/**
	 * Confirms leaving; only the positive button releases bitmaps and finishes.
	 */
	private void alertCancel() {
		android.app.AlertDialog.Builder ab = new android.app.AlertDialog.Builder(
				this);
		ab.setTitle("退出晒图发布");
		ab.setMessage("是否真的退出晒图发布？");
		ab.setPositiveButton("退出",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishThis();
					}
				});
		ab.setNegativeButton("取消", null);
		// Consuming back keeps the confirmation open until a button is pressed.
		ab.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		ab.create().show();
	}

	/**
	 * Recycles the current decode and every grid thumbnail before finishing, so nothing may use
	 * them afterwards.
	 */
	private void finishThis() {
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap.recycle();
		}
		for(int i=0;i<bitmapList.size();i++){
			Bitmap bitmap=bitmapList.get(i);
			if(bitmap!=null&&!bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
		finish();
		animationForOld();
	}

	@Override
	public void refresh(Task task) {
		switch (task.getTaskType()) {
		case 9:
			labelList = (HashMap<String, ArrayList<String>>) task.getData();
			// With no categories, a refresh button is shown that re-sends task 9 through onClick.
			if (labelList == null || labelList.size() == 0) {
				labelLl = findLinearLayoutById(R.id.label_view_ll_label1);
				findTextViewById(R.id.lable_view_title_text).setVisibility(
						View.GONE);
				findLinearLayoutById(R.id.label_view_ll_refresh)
						.setVisibility(View.VISIBLE);
				findButtonById(R.id.label_view_bt_refresh)
						.setOnClickListener(this);
			} else {
				findTextViewById(R.id.lable_view_title_text).setVisibility(
						View.VISIBLE);
				findLinearLayoutById(R.id.label_view_ll_refresh)
						.setVisibility(View.GONE);
				labelView();
			}
			alertDialog.cancel();
			break;
		case 10:
			try {
				// The upload reply is a JSON array whose first object carries result and, on
				// error, message.
				JSONArray jsonArray = new JSONArray((String) task.getData());
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				String result = jsonObject.getString("result");
				durationtime = System.currentTimeMillis() - starttime;
				if (result.equals("error")) {
					toast(jsonObject.getString("message"));
					MobclickAgent.onEvent(MyApplication.getInstance(),
							"upload_image_failed");
				}
				if (result.equals("ok")) {
					MobclickAgent.onEvent(MyApplication.getInstance(),
							"upload_image_"+TimeUtils.getTag(durationtime));
					MobclickAgent.onEvent(MyApplication.getInstance(),
							"upload_image_success");
					if(bitmap!=null&&!bitmap.isRecycled()){
						bitmap.recycle();//不用的bitmap及时回收
					}
					// On success all three parallel lists grow by one at the same index, and the
					// whole reply object is kept for the submit payload.
					bitmapList.add(saveBitmap);
					bitmapInfoList.add(jsonObject.toString());
					canUpload.add(isAdjust);
					// At 32 images the upload tile is hidden on the following rebuild.
					if (bitmapList.size() >= MAXCOUNT) {
						beyondMax = true;
					}
					setImageList();
				}
			} catch (JSONException e) {
				exception(e);
				allowSend = false;
			}
			// Re-enabled after every upload reply, including errors and parse failures.
			uploadView.setEnabled(true);
			if (alertDialog != null) {
				alertDialog.cancel();
			}
			break;
		case 11:
			try {
				JSONObject jsonObject = new JSONObject((String) task.getData());
				String result = jsonObject.getString("result");
				if (result.equals("error")) {
					// When every image was skipped for size, the size message replaces the
					// server's message.
					if(missCount==bitmapInfoList.size()&&type.equals("bizhi")){
						toast("您的图片不符合壁纸发布尺寸要求，没有通过审核。");
					} else{
						toast(jsonObject.getString("message"));
					}
				}
				if (result.equals("ok")) {
					Shaitu shaitu = BeanUtils.jsonObjectToBean(Shaitu.class,
							jsonObject.getJSONObject("data"));
					if (type.equals("bizhi")) {
						// Derives a 140x104 variant of the first image path and puts it at the
						// front: "p/123_600.jpg" becomes "p/123_140x104_1.jpg". The split keeps
						// only the text before the first underscore anywhere in the path.
						String s = shaitu.getImage_array().get(0);
						int index = s.lastIndexOf(".");
						s = s.substring(0, index).split("_")[0]
								+ "_" + 140 + "x" + 104 + "_1." + s.substring(index + 1);
						shaitu.getImage_array().add(0, s);
						debug("debug string:" + s);
					}
					shaitu.setTitle(title);
					shaitu.setLabel(label);
					GeXingLog.logStr(WriteShaituActivityNew.class, "time:"
							+ System.currentTimeMillis() / 1000);
					// Time is stored in seconds since the epoch.
					shaitu.setTime(System.currentTimeMillis() / 1000);
					shaitu.setUser(MainService.user);
					// The image count excludes wallpaper images that were skipped for size.
					if(missCount>0&&type.equals("bizhi")){
						toast("壁纸发布成功，其中您有"+missCount+"张图片不符合壁纸发布尺寸要求，没有通过审核。");
						shaitu.setImage_count(bitmapInfoList.size()-missCount);
					}else{
						toast("发布成功");
						shaitu.setImage_count(bitmapInfoList.size());
					}
					// Registers the new post under this activity's id, which is also returned in
					// the result intent.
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
			if (alertDialog != null) {
				alertDialog.cancel();
			}
			break;
		}
	}

	/**
	 * Renders the map's keys as top-level checkboxes; choosing one replaces the sub-category row
	 * with that key's values, or hides the row when it has none.
	 */
	private void labelView() {
		Set<String> set = labelList.keySet();
		String[] key = new String[set.size()];
		key = set.toArray(key);
		findTextViewById(R.id.lable_view_title_text).setText(
				"给" + TypeUtils.getTypeName(type) + "添加分类");
		labelLl = (LinearLayout) findViewById(R.id.label_view_ll_label1);
		labelLl2 = (LinearLayout) findViewById(R.id.label_view_ll_label2);
		labelLl3 = findLinearLayoutById(R.id.label_view_ll_label3);
		checkBoxView(key, labelLl, checkBoxs);
		for (int i = 0; i < checkBoxs.size(); i++) {
			CheckBox checkBox = checkBoxs.get(i);
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Makes the boxes act as a single choice: all are unchecked, then the clicked
					// one is checked.
					CheckBox cb = setCheckBoxs(v, checkBoxs);
					String text = cb.getText().toString();
					ArrayList<String> al = labelList.get(text);
					if (al != null && al.size() > 0) {
						labelLl2.setVisibility(View.VISIBLE);
						labelLl3.removeAllViews();
						String[] key = new String[al.size()];
						key = al.toArray(key);
						// The previous sub-category boxes are dropped so getCheckLabel reads only
						// the current set.
						checkBoxs1.clear();
						checkBoxView(key, labelLl3, checkBoxs1);
						for (int j = 0; j < checkBoxs1.size(); j++) {
							CheckBox checkBox = checkBoxs1.get(j);
							checkBox.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									setCheckBoxs(v, checkBoxs1);
								}
							});
						}
					} else {
						// Clearing makes getCheckLabel on checkBoxs1 return an empty string, so no
						// sub-category is appended.
						labelLl2.setVisibility(View.GONE);
						checkBoxs1.clear();
					}
				}
			});
		}
	}

	/**
	 * Checks only the clicked box among the list and returns it, keeping at most one checked.
	 */
	private CheckBox setCheckBoxs(View v, ArrayList<CheckBox> checkBoxs) {
		for (int j = 0; j < checkBoxs.size(); j++) {
			CheckBox cb = checkBoxs.get(j);
			cb.setChecked(false);
		}
		CheckBox cb = (CheckBox) v;
		cb.setChecked(true);
		return cb;
	}

	/**
	 * Wraps labels into rows: estimated widths are added up, and when the running total reaches
	 * the screen width a new row is started with that label's width as its total.
	 */
	private void checkBoxView(String[] key, LinearLayout labelLl,
			ArrayList<CheckBox> checkBoxs) {
		LinearLayout ll = (LinearLayout) inflate(R.layout.label_ll);
		labelLl.addView(ll);
		int llWidth = 0;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are not part of the width estimate used for wrapping.
		params.setMargins((int) (5 * MainService.density),
				(int) (5 * MainService.density), 0, (int) (5 * MainService.density));
		for (int i = 0; i < key.length; i++) {
			String labelText = key[i];
			int width = getWidth(labelText);
			llWidth += width;
			if (llWidth < MainService.screenWidth) {
				CheckBox checkBox = (CheckBox) inflate(R.layout.checkbox_label);
				checkBox.setText(labelText);
				ll.addView(checkBox, params);
				checkBoxs.add(checkBox);
			} else {
				ll = (LinearLayout) inflate(R.layout.label_ll);
				labelLl.addView(ll);
				llWidth = 0;
				llWidth += width;
				CheckBox checkBox = (CheckBox) inflate(R.layout.checkbox_label);
				checkBox.setText(labelText);
				ll.addView(checkBox, params);
				checkBoxs.add(checkBox);
			}
		}
	}

	/**
	 * Estimates a label's pixel width from its character count: 4 characters at density 2 give
	 * (4*17*1.1+16)*2 = 181.6, truncated to 181.
	 */
	private int getWidth(String labelText) {
		int width = (int) ((labelText.length() * 17 * 1.1 + 6 + 10) * MainService.density);
		return width;
	}
}
