/*
 * Shows one post's images and comments in a single list and handles the actions a reader can take
 * on them. onCreate reads the post from SendObjManager using the actID extra and starts a detail
 * task. refresh, which dispatches on task type, turns the image list result into a comment
 * request, and the comment result builds ZipaiFinalAdapter and imageLv, which most later actions
 * read. Tapping an image row records imagePosition, and the open, save, wallpaper, share and
 * contact-photo actions read it. The contact-photo path spans several onActivityResult calls: save
 * the bitmap to a fixed file, pick a contact, crop into the same file, then write its bytes into
 * the contacts data table.
 */
package com.landedor.ui.itemfinal;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.ContactsContract;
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
import com.landedor.ui.adapter.itemfinal.ZipaiFinalAdapter;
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

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZipaiFinalActivity extends BaseActivity {
	/**
	 * Replaced by a copy with its image list filled once detailShaitu parses the detail result;
	 * read by nearly every action.
	 */
	private Shaitu shaitu;// 晒图
	/**
	 * Keeps pointing at the instance supplied through SendObjManager after shaitu is replaced, so
	 * comment counts can be raised on the caller's object.
	 */
	private Shaitu oldShaitu;
	/**
	 * Comment being composed: created early by the reply path to carry the replied-to user,
	 * otherwise created in writeCommentSuccess, and reset to null once added.
	 */
	private Comment comment;
	/**
	 * Comment row the user tapped; target of the chosen reply or delete, removed from the adapter
	 * when the delete result is ok.
	 */
	private Comment bei_comment;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ListView imageLv;
	private String type;
	/**
	 * Comment page counter; incremented after each comment result, set to -1 when a further page
	 * comes back null.
	 */
	private int page = 1;
	private ZipaiFinalAdapter adapterForImage;
	private TextView titleTv;
	/**
	 * Sent to CommentActivity as the max_count extra.
	 */
	private int commentMaxCount = 120;

	/**
	 * Request code for CommentActivity; onActivityResult routes it to writeCommentSuccess.
	 */
	private static final int WRITE_COMMENT_SUCCESS = 0;

	/**
	 * Dialog shown while delete requests run; obtained from getAlertDialog and cancelled in the
	 * delete branches of refresh.
	 */
	private AlertDialog myDialog;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shaitu_final2);
		// getData must run first, because the detail task and init both read shaitu, which is set
		// only when the actID extra is present.
		getData();
		debug("imageCount:" + shaitu.getImage_count());
		// The result comes back to refresh as type 43, which parses the image list and then
		// requests comments.
		new Task(actID, 43, UrlUtils.getDetail(shaitu.getId(),
				type));
		init();
		// The delete button gets a listener here but is made visible by init only for the post's
		// owner.
		findButtonById(R.id.title_final_bt_delete).setOnClickListener(this);
		findImageButtonById(R.id.title_final_ib_return).setOnClickListener(
				this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first.
		GexingAD.showInterstitialAd(this);
	}

	private void getData() {

		Intent getIntent = getIntent();
		// -1 marks a missing extra; otherwise the id is the key used to look the Shaitu up in
		// SendObjManager.
		int getId = getIntent.getIntExtra("actID", -1);

		if (getId != -1) {
			shaitu = (Shaitu) SendObjManager.getInstance().get(getId);
			// Both fields refer to the same object until detailShaitu swaps shaitu for a copy.
			oldShaitu = shaitu;
		}
		type = getIntent.getStringExtra("type");
		// typeName feeds the title, share text, image menu and adapter.
		typeName = getIntent.getStringExtra("typeName");

	}

	private void init() {
		titleTv = findTextViewById(R.id.title_final_tv_title);
		titleTv.setText(typeName + "正文");
		// Tapping the title scrolls back to the first row; imageLv stays null until the comment
		// result builds the list.
		titleTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (imageLv != null) {
					imageLv.setSelection(0);
				}
			}
		});Button deleteBt = findButtonById(R.id.title_final_bt_delete);
		View home_right = findImageButtonById(R.id.title_final_bt_right_home);
		home_right.setOnClickListener(this);
		// A logged-in user whose id equals the post's user id sees the delete button; everyone
		// else sees the home button instead.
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
		// Only successful results are handled; a cancelled comment, contact pick or crop does
		// nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case WRITE_COMMENT_SUCCESS:
				writeCommentSuccess(data);
				break;
			case GET_CONTACT_PERSON:
				debug("get contact person");
				// The picked contact's URI is kept for setPhoto, then the image saved earlier to
				// mCropPhotoFile goes to the cropper, which writes back into that same file.
				if (data.getData() != null) {
					contactPerson = data.getData();
					cropPhoto(mCropPhotoFile);
				}
				break;
			case GET_CROP_PHOTO:
				debug("get photo croped");
				// setPhoto reads the cropped file and writes it to the contact picked in the
				// previous step.
				if (setPhoto(contactPerson,mCropPhotoFile)) {
					toast("设置联系人头像成功");
				} else {
					toast("设置联系人头像失败");
				}
				break;
			}
		}
	}

	private void writeCommentSuccess(Intent data) {
		// The reply path may already have created comment with the replied-to user set; reusing it
		// keeps that field.
		if (comment == null) {
			comment = new Comment();
		}
		// Time is kept in whole seconds, e.g. 12345 ms becomes 12.
		comment.setTime(System.currentTimeMillis() / 1000);
		// -1 when CommentActivity returns no comment_id.
		comment.setId(data.getLongExtra("comment_id", -1));
		comment.setText(data.getStringExtra("comment_text"));
		comment.setUser(MainService.user);
		oldShaitu.setComment_count(oldShaitu.getComment_count() + 1);// action
																		// 返回时会用到
		shaitu.setComment_count(shaitu.getComment_count() + 1);
		adapterForImage.addComment(comment);
		imageLv.setSelection(adapterForImage.getCommentStartPosition());// 手动置position到评论处
		// Cleared so the next write starts from a fresh Comment.
		comment = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_final_ib_return:
			finish();
			animationForOld();
			break;
		case R.id.title_final_bt_right_home:
			backToHome();
			break;
		case R.id.title_final_bt_delete:
			alertCancel();
			break;
		case R.id.list_user_zipai_bt_message:
			toMessagePage();
			break;
		case R.id.sfili_ll_image:
			// The switch maps menu indexes 0 to 4 onto actions; index 5, the cancel entry, matches
			// no case and only dismisses.
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
					.setItems(new String[] { "查看原图","保存到本地", "设为壁纸", "分享"+typeName, "设为联系人头像","取消" },
							new DialogInterface.OnClickListener() {
								@Override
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
										sharePic() ;
										break;
									case 4:
										setContactPhoto();
										break;
									}
								}
							}).show();
			// Set after show() returns but before any choice is handled, since the dialog click
			// runs later on the UI thread; every menu action reads the adapter item at this
			// position.
			imagePosition = imageLv.getPositionForView(v);
			break;

		case R.id.list_user_zipai_bt_follow:
			// Users who are not logged in go to login; otherwise the task sends the author's
			// current followed flag and id, and the reply is handled by follow() under type 32.
			if (MainService.hasUser()) {
				new Task(actID, 32, UrlUtils.follow(shaitu.getUser()
						.isIs_followed(), shaitu.getUserID()));
			} else {
				startLoginAct();
			}
			break;
		case R.id.comment_title_bt_write:
			startCommentAct();
			break;
		case R.id.list_user_ll_content:
			// Scrolls the list to the position the adapter reports from getPositionComment.
			imageLv.setSelection(adapterForImage.getPositionComment());
			break;
		}

	}

	/**
	 * Finishes every activity registered in ActivityManager except this one, then starts
	 * MainActivity and finishes itself.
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
		// Uses the row chosen in the sfili_ll_image menu.
		final String image = (String) adapterForImage.getItem(imagePosition);
		// The local name is the URL's last path segment, e.g. a/b_600x.jpg gives b_600x.jpg; if
		// that file already exists it is shared without downloading.
		final String fileName = image.substring(image.lastIndexOf("/") + 1);
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		String localPath = path+"/gexing/"+fileName;
		final File file = new File(localPath);
		if(!file.exists()){
			// Loads the URL with _600x removed, e.g. a/b_600x.jpg becomes a/b.jpg; on failure or
			// cancel no share starts and nothing is shown.
			imageLoader.loadImage(image.replace("_600x", ""), new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					StorageUtils.storeInSD(loadedImage, fileName);
					ZipaiFinalActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));//在扫描一次SD卡
					// The share starts only after the bitmap is stored, because the intent points
					// at the file.
					shareFile(file);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			// Returns early; the share then happens asynchronously in onLoadingComplete.
			return;
		}
		shareFile(file);
	}

	private void shareFile(File file) {
        Intent intent=new Intent(Intent.ACTION_SEND); 
        // The stream is a file URI to the local copy; the text carries typeName and
        // TypeUtils.getItemUrl for this post.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)); 
        intent.putExtra(Intent.EXTRA_TEXT, "@示例网#"+typeName+"# "+TypeUtils.getItemUrl(type, shaitu)); 
        intent.setType("image/*"); 
        // A chooser is shown each time rather than using a default app.
        startActivity(Intent.createChooser(intent, "选择分享方式")); 
	}

	private void setContactPhoto() {
		// Creates the photo directory before savePhotoToSD writes mCropPhotoFile into it; mkdir
		// creates only the last level.
		PHOTO_DIR.mkdir();
		final String image = (String) adapterForImage.getItem(imagePosition);
		// Blank URLs are ignored with no message.
		if (StringUtils.isNotBlank(image)) {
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
					// The contact picker opens only after the bitmap is written, because cropPhoto
					// later reads that file; the pick returns as GET_CONTACT_PERSON.
					if (savePhotoToSD(loadedImage)) {
						Intent it = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
						startActivityForResult(it, GET_CONTACT_PERSON);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
	}

	/**
	 * Request codes 1 and 2 must stay distinct from WRITE_COMMENT_SUCCESS (0), since
	 * onActivityResult switches on all three.
	 */
	private final static int GET_CONTACT_PERSON = 1;
	private final static int GET_CROP_PHOTO = 2;
	private final static File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * One file serves as the downloaded image, the crop input and output, and the source setPhoto
	 * reads.
	 */
	private File mCropPhotoFile = new File(PHOTO_DIR, "crop_image.jpg");
	/**
	 * Contact chosen in the picker, held between the pick result and the crop result.
	 */
	private Uri contactPerson;
	/**
	 * List position of the tapped image row, not an index into the image array.
	 */
	private int imagePosition;
	private String typeName;

	/**
	 * Writes the bitmap as JPEG at quality 80 to mCropPhotoFile; returns false on IOException,
	 * which stops the contact flow before the picker opens.
	 */
	private boolean savePhotoToSD(Bitmap bitmap) {
		boolean canSave = false;
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(mCropPhotoFile));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
			canSave = true;
		} catch (IOException e) {

		}
		return canSave;
	}

	/**
	 * Returns false when the photo file can't be read into bytes; past that point it returns true.
	 */
	private boolean setPhoto(Uri person, File photo) {
		ContentResolver cr = getContentResolver();// 获得内容解析者对象
		byte[] photo_bytes;
		try {
			photo_bytes = getBytes(cr.openInputStream(Uri.fromFile(photo)));
			if (photo_bytes == null) {
				return false;
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		ContentValues values = new ContentValues();// 内容适配器作为内容解析者insert和upadte方法的参数
		// rawContactID stays -1 if no raw contact matches, and photoRow stays -1 if there is no
		// photo row, which selects insert over update.
		long rawContactID = -1;
		int photoRow = -1;
		// 根据联系人的id查询对应的raw_contact表的id，因为只有raw_contact表才有_id
		Cursor cursor = (Cursor) managedQuery(ContactsContract.RawContacts.CONTENT_URI,// 找ContactsContract.RawContacts的raw_contact表
				new String[] { "_id" }, "contact_id=?",// 查询对应联系人rid的raw_contact表
				new String[] { String.valueOf(ContentUris.parseId(person)) },// 或当前联系人id
				null);
		// When a contact has several raw contacts, only the first one returned is used.
		if (cursor.moveToFirst()) {
			rawContactID = cursor.getLong(0);
			debug("rawContactID:" + Long.toString(rawContactID));
		}
		debug("sdk_version:" + MainService.sdk_version);
		// managedQuery cursors are closed here only below SDK level 11; at higher levels they are
		// left to the activity's managed-cursor handling.
		if (MainService.sdk_version < 11) {
			cursor.close();
		}
		// 根据raw_contact的id查询对应的data表中该联系人头像的数据所占的行号，也就是data的_id
		String where = ContactsContract.Data.RAW_CONTACT_ID + " == "// 查询raw_contact_id为rawContactID的行
				+ rawContactID
				+ " AND "
				+ ContactsContract.Data.MIMETYPE
				+ "=='"
				+ ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE// mimetype为"vnd.android.cursor.item/photo"类型的id值，图片这一行
				+ "'";
		// Finds the data row holding this raw contact's photo, so its _ID can target an update.
		cursor = (Cursor) managedQuery(ContactsContract.Data.CONTENT_URI,// 联系人的data表
				null, where, null,
				null);
		int idIdx = cursor
				.getColumnIndexOrThrow(ContactsContract.Contacts.Photo._ID);// data的_id
		debug("idIdx:"
				+ Integer.toString(cursor
						.getColumnIndexOrThrow(ContactsContract.Contacts.Photo._ID)));
		if (cursor.moveToFirst()) {
			photoRow = cursor.getInt(idIdx);
		}
		if (MainService.sdk_version < 11) {
			cursor.close();
		}
		debug("photoRow:" + Integer.toString(photoRow));

		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactID);// 联系人的rid，是raw_contact表中的_id字段
		// IS_SUPER_PRIMARY set to 1 marks this photo as the contact's default.
		values.put(ContactsContract.CommonDataKinds.Photo.IS_SUPER_PRIMARY, 1);
		values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo_bytes);// 头像的byte[]数组
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);// 头像的内容方式：vnd.android.cursor.item/photo
		// An existing photo row is overwritten by its _ID; otherwise a new photo row is inserted
		// for rawContactID.
		if (photoRow >= 0) {
			getContentResolver().update(ContactsContract.Data.CONTENT_URI,// 更新data表中的数据
					values, ContactsContract.Data._ID + " = " + photoRow, null);// 按照行号给定更新位置，此处的_ID也是data的_id
			debug("update photo");
		} else {
			getContentResolver().insert(ContactsContract.Data.CONTENT_URI,// 如果不存在则插入联系人的头像到data表的新行
					values);
			debug("insert photo");
		}
		return true;
	}

	private void cropPhoto(File photo) {
		debug("to crop photo");
		// Asks an external app, through the camera crop action, for a square crop (aspectX and
		// aspectY both 1) written to mCropPhotoFile rather than returned as bitmap data.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(photo), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("return-data", false);
		intent.putExtra("output", Uri.fromFile(mCropPhotoFile));// 减少内存压力
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		try {
			startActivityForResult(intent, GET_CROP_PHOTO);
		} catch (ActivityNotFoundException e) {
			debug("cant crop");
			reSizeImage(Uri.fromFile(photo));
			if (setPhoto(contactPerson,mCropPhotoFile)) {
				toast("设置联系人头像成功");
			} else {
				toast("设置联系人头像失败");
			}
		}
	}

	// 将输入流转换为二进制数组
	private byte[] getBytes(InputStream inputStream) throws IOException {
		// Reads 1024-byte chunks until read returns -1, e.g. 2500 bytes arrive as 1024, 1024 and
		// 452; the stream is left open.
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];
		while (true) {
			int len = inputStream.read(buffer);
			if (len == -1) {
				break;
			}
			byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();
	}

	private void reSizeImage(Uri uri) {
		ContentResolver resolver = getContentResolver();
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode fills only options.outWidth and outHeight, without allocating
			// pixels.
			options.inJustDecodeBounds = true;
			isNull("originalUri", uri);
			bitmap = BitmapFactory.decodeStream(resolver.openInputStream(uri),
					null, options);
			options.inJustDecodeBounds = false;
			int w = options.outWidth;
			int h = options.outHeight;
			int aims_size = 300;
			int ratio;
			// The ratio is the longer side divided by 300 and truncated: 1200x900 gives 4, 599x400
			// gives 1.
			if (h >= w) {
				ratio = (int) (h / (float) aims_size);
			} else {
				ratio = (int) (w / (float) aims_size);
			}
			// A longer side under 300 gives 0, which is raised to 1 so the decode keeps full size.
			if (ratio <= 0) {
				ratio = 1;
			}
			options.inSampleSize = ratio;
			// The stream is reopened because the first decode consumed it.
			bitmap = BitmapFactory.decodeStream(resolver.openInputStream(uri),
					null, options);
			bitmap.recycle();
		} catch (FileNotFoundException e) {
			exception(e);
		}

	}

	private void startLoginAct() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	private void toMessagePage() {
		Intent intent = new Intent(this, MessageActivity.class);
		// Opens messaging with the post's author, passing new=true as an extra.
		intent.putExtra("uid", shaitu.getUserID());
		intent.putExtra("new", true);
		startActivityForNew(intent);
	}

	protected void openOrigPicAct() {
		// Stores the post in SendObjManager under actID before opening the picture screen.
		SendObjManager.getInstance().add(actID, shaitu);
		String item = (String) adapterForImage.getItem(imagePosition);

		Intent intent = new Intent(this, PicFinalActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("id", shaitu.getId());
		// The list position minus 2 is sent as the picture index, e.g. position 2 becomes 0 and
		// position 5 becomes 3.
		intent.putExtra("position", imagePosition - 2);
		startActivity(intent);
	}

	private void startCommentAct() {
		startCommentAct(false, null);
	}

	private void startCommentAct(boolean isReply, User user) {

		// Without a logged-in user the login screen opens instead, with no request code, so
		// nothing reaches writeCommentSuccess.
		if (UserUtils.isNull()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra("max_count", commentMaxCount);
			intent.putExtra("item_id", shaitu.getId());
			intent.putExtra("item_type", type);
			// Reply extras are added only for replies; either way the new comment returns to
			// onActivityResult under WRITE_COMMENT_SUCCESS.
			if (isReply) {
				intent.putExtra("is_reply", isReply);
				intent.putExtra("reply_user_id", user.getId());
				intent.putExtra("reply_user_nickname", user.getNickname());
			}
			startActivityForResult(intent, WRITE_COMMENT_SUCCESS);
		}
		// Runs in both branches.
		animationForNew();
	}

	private void downloadToLocal() {
		final String image = (String) adapterForImage.getItem(imagePosition);
		// Loads the full-size URL with _600x removed and shows a toast if loading fails; a cancel
		// is silent.
		imageLoader.loadImage(image.replace("_600x", ""), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				toast("图片保存失败");
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// The name comes from the loaded URI, so it has no _600x, e.g. a/b.jpg gives
				// b.jpg.
				final String fileName = imageUri.substring(imageUri.lastIndexOf("/")+1);
                StorageUtils.storeInSD(loadedImage, fileName);
                ZipaiFinalActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "gexing/" + fileName))));//在扫描一次SD卡
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                // The toast shows the same path under external storage that the scan broadcast
                // above points at.
                toast("图片已保存到:"+path+"/gexing/"+fileName);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	private void setWallPaper() {
		final String image = (String) adapterForImage.getItem(imagePosition);
		// Uses the same full-size URL rule as downloadToLocal.
		imageLoader.loadImage(image.replace("_600x", ""), new ImageLoadingListener() {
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
					// A null or recycled bitmap can't be used, so it is reported as a failure.
					if (loadedImage == null || loadedImage.isRecycled()) {
						toast("壁纸设置失败");
					} else {
						// Uses the Activity's setWallpaper(Bitmap), which throws IOException on
						// failure.
						setWallpaper(loadedImage);
						toast("设置壁纸成功");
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

	@Override
	public void refresh(Task task) {
		// Dispatches each finished task by the type number it was created with, e.g. the detail
		// task from onCreate comes back as 43.
		switch (task.getTaskType()) {
		case 43:
			detailShaitu(task);
			break;
		case 7:
			String favoriteResult = (String) task.getData();
			try {
				JSONObject jo = new JSONObject(favoriteResult);
				String resultFavorite = jo.getString("result");
				// ok calls addFavorite(false) and cancel calls addFavorite(true); error shows the
				// server message; any other value only refreshes the list.
				if ("ok".equals(resultFavorite)) {
					toast("收藏成功");
					shaitu.addFavorite(false);
				} else if ("cancel"
						.equals(resultFavorite)) {
					toast("已取消收藏");
					shaitu.addFavorite(true);
				} else if ("error"
						.equals(resultFavorite)) {
					toast(jo.getString("message"));
				}
			} catch (JSONException e) {
				exception(e);
				toast("失败了");
			}
			// Runs after every type 7 result, including failures.
			adapterForImage.notifyDataSetChanged();
			break;
		case 8:
			View progressView = findViewById(R.id.shaitu_final_ll_progress);
			// Hides the progress view and advances page, e.g. from 1 to 2, so the next comment
			// request asks for the following page.
			progressView.setVisibility(View.GONE);
			page++;

			int image_count = shaitu.getImage_count();
			String title = shaitu.getTitle();
			// 图集标题处理（图片数量）
			title = "<font color='#ff6692'>(" + image_count + "图) </font><font color'#ffffff'>"
						+ title + "</font>";

			@SuppressWarnings("unchecked")
			LinkedHashSet<Comment> comments = (LinkedHashSet<Comment>) task
					.getData();
			// imageLv and adapterForImage are first assigned here; the image, comment and delete
			// actions read them.
			imageLv = (ListView) findViewById(R.id.shaitu_final_lv);

			adapterForImage = new ZipaiFinalAdapter(shaitu.getImage_array(),
					comments, this, title, shaitu, imageLv,type,typeName);
			imageLv.setAdapter(adapterForImage);
			imageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position >= adapterForImage.getCommentStartPosition()) {//滚动可能导致误点击评论处的listView，忽略之......
						// Replying or deleting needs a logged-in user with a non-blank nickname;
						// otherwise the login screen opens.
						if (MainService.user != null && StringUtils.isNotBlank(MainService.user.getNickname())) {
							bei_comment = (Comment) adapterForImage.getItem(position);
							if (bei_comment != null) {
								String[] menu;
								// Own comments get a delete menu and others' comments a reply
								// menu; both put the action at index 0 and cancel at 1.
								if (bei_comment.getUser().getId() == MainService.user
										.getId()) {
									menu = new String[] { "删除", "取消" };
								} else {
									menu = new String[] { "回复", "取消" };
								}
								new AlertDialog.Builder(ZipaiFinalActivity.this).setIcon(
										android.R.drawable.ic_dialog_info)
										.setItems(menu,new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,	int which) {
														switch (which) {
														case 0:
															// The owner check is repeated to decide whether
															// index 0 means delete or reply.
															if (bei_comment.getUser()
																	.getId() == MainService.user
																	.getId()) {
																// Reuses the dialog if it already exists; refresh
																// type 36 cancels it when the delete result arrives.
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
																				shaitu.getId(),type));
															} else {
																// A fresh Comment records who is being replied to;
																// writeCommentSuccess fills in the rest when
																// CommentActivity returns.
																comment = new Comment();
																comment.setBei_comment_user(bei_comment.getUser());
																startCommentAct(true,
																		bei_comment.getUser());
															}
															break;

														}
													}
												}).show();
							}
						}else {
							Intent intent = new Intent(ZipaiFinalActivity.this,LoginActivity.class);
							startActivity(intent);
							animationForNew();
						}
						
					}

				}
			});if (getIntent().getBooleanExtra("comment", false)) {
				// When opened with the comment extra set to true, the list jumps straight to the
				// comments.
				imageLv.setSelection(adapterForImage.getPositionComment());
			}
			break;
		case 55:
			page++;
			@SuppressWarnings("unchecked")
			LinkedHashSet<Comment> listMore = (LinkedHashSet<Comment>) task.getData();
			// A null page marks the end of comments by setting page to -1; moreItem still receives
			// the null.
			if (listMore == null) {
				page = -1;
			}
			adapterForImage.moreItem(listMore);
			break;
		case 32:
			follow(task);
			break;
		case 6:
			String joSendFlowerStr = (String) task.getData();
			try {
				JSONObject joSendFlower = new JSONObject(joSendFlowerStr);
				if ("ok".equals(joSendFlower
						.get("result"))) {
					toast("鲜花+1");
					shaitu.addFlower();
					// uid is the user's id as text when logged in, otherwise empty.
					String uid = "";
					if (MainService.user != null) {
						uid = "" + MainService.user.getId();
					}
					// FlowerData records the user, post id and type after a successful flower.
					FlowerData.saveFlower(this, uid, "" + shaitu.getId(), type);
					adapterForImage.notifyDataSetChanged();
				} else {
					toast("送鲜花失败了");
				}
			} catch (JSONException e) {
				exception(e);
			}
			break;
		case 36:
			String joDeleteCommentStr = (String) task.getData();
			try {
				JSONObject joDeleteComment = new JSONObject(joDeleteCommentStr);
				String resultDeleteComment = joDeleteComment.getString("result");
				if (resultDeleteComment.equals("ok")) {
					toast("删除评论成功");
					// On ok the post's comment count is lowered and the tapped comment is removed
					// from the adapter before bei_comment is cleared.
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
			// Whatever the outcome, the list then scrolls to the start of the comments.
			imageLv.setSelection(adapterForImage
							.getCommentStartPosition());
			break;
		case 38:
			String request = (String) task.getData();
			try {
				JSONObject joDelete = new JSONObject(request);
				String resultDelete = joDelete.getString("result");
				if (resultDelete.equals("ok")) {
					toast("删除成功");
					myDialog.cancel();
					// On ok the post is stored under actID and actID is returned with RESULT_OK,
					// so the caller can fetch it from SendObjManager.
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
	}

	/**
	 * Parses the follow reply: on ok it calls the adapter's follow(), otherwise it shows the
	 * server text; any exception shows a generic failure toast.
	 */
	private void follow(Task task) {
		JSONObject jo;
		try {
			jo = new JSONObject((String) task.getData());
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

	private void detailShaitu(Task task) {
		// Image URLs are appended to a new Shaitu filled by copy(shaitu); shaitu is replaced only
		// when the whole array parses.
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
		// Comments are requested even if parsing failed; the result arrives as type 8 and builds
		// the list. The type sent is zipai whatever the type field holds.
		new Task(actID, 8, UrlUtils.getComment(shaitu.getId(),
				page, "zipai"));
	}

	private void alertCancel() {
		// Confirmation before deleting the post; only the positive button starts the delete task,
		// whose result arrives as type 38.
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
		// Returning true for the back key consumes it, so back can't dismiss this dialog; other
		// keys keep their default handling.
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
	 * Public accessors let other classes read or reset the comment page counter.
	 */
	public void setPage(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}
	
	protected RelativeLayout ad_container;
	/**
	 * Finds the ad container and hands it to GexingAD.initAD.
	 */
	private void initDomobAD(){
		ad_container = (RelativeLayout)findViewById(R.id.item_ad);
		GexingAD.initAD(this, ad_container);
	}
	
	protected String ad_url = "http://ads.example/mobile/list_bottom_468x60.html";

    protected LinearLayout ad_back;
    protected WebView ad_webview;
	/**
	 * Sizes a WebView ad from the Umeng online parameter ad_size: 468, 640 and 960 select that
	 * width, and any other value falls back to 468.
	 */
	private void initAd(){
		int mode;
		String ad_size = MobclickAgent.getConfigParams(this, "ad_size");
		ad_container = (RelativeLayout)findViewById(R.id.item_ad);
		ad_webview = new WebView(this);
		ad_back = (LinearLayout)findViewById(R.id.item_ad_back);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int ad_width = dm.widthPixels;
	    int ad_height;
	    float ad_scale;
        if(ad_size.equals("468")){
        	mode = 0;
        }else if(ad_size.equals("640")){
        	mode = 1;
        }else if(ad_size.equals("960")){
        	mode = 2;
        }else{
        	mode = 0;
        }
	    switch(mode){
	    case 0:
	    	ad_url = "http://ads.example/mobile/list_bottom_468x60.html";
	    	// Height keeps a 468:60 ratio at full screen width, e.g. 1080 px gives 1080*60/468 =
	    	// 138 in integer math.
	    	ad_height = (dm.widthPixels * 60) / 468;
	    	// Scale is a percentage for setInitialScale, e.g. 1080 px gives 230.77, passed as 230.
	    	ad_scale = (dm.widthPixels/468f)*100f;
	    	break;
	    case 1:
	    	ad_url = "http://ads.example/mobile/list_bottom_640x60.html";
	    	ad_height = (dm.widthPixels * 60) / 640;
	    	ad_scale = (dm.widthPixels/640f)*100f;
	    	break;
	    case 2:
	    	ad_url = "http://ads.example/mobile/list_bottom_960x60.html";
	    	ad_height = (dm.widthPixels * 60) / 960;
	    	ad_scale = (dm.widthPixels/960f)*100f;
	    	break;
	    default:
	    	ad_url = "http://ads.example/mobile/list_bottom_468x60.html";
	    	ad_height = (dm.widthPixels * 60) / 468;
	    	ad_scale = (dm.widthPixels/468f)*100f;
	    	break;
	    }
	    RelativeLayout.LayoutParams ad_params = new RelativeLayout.LayoutParams(ad_width,ad_height);
	    ad_params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	    ad_container.addView(ad_webview,ad_params);
        WebSettings settings = ad_webview.getSettings();  
        // JavaScript and automatic window opening are enabled so the ad page can open windows,
        // which arrive in onCreateWindow below.
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true); 
        settings.setSupportMultipleWindows(true); 
        settings.setJavaScriptCanOpenWindowsAutomatically(true); 
        ad_webview.setInitialScale((int) ad_scale);
		ad_webview.loadUrl(ad_url);
        ad_webview.setWebChromeClient(new WebChromeClient(){



			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {
				// Each new window replaces whatever ad_back held with a fresh WebView.
				ad_back.removeAllViews();
				WebView childView = new WebView(ZipaiFinalActivity.this);
				WebSettings settings = childView.getSettings(); 
				settings.setJavaScriptEnabled(true); 
				childView.setWebViewClient(new WebViewClient(){
					

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						Log.d("webview", "webview2_load:\n"+url);
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						startActivity(intent);
						return true;
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						Log.d("webview", "webview2_start:\n"+url);
						super.onPageStarted(view, url, favicon);
					}
					
					
				});
				childView.getSettings().setJavaScriptEnabled(true);
		    	childView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		    	ad_back.addView(childView);
				// The new WebView is passed back through the WebViewTransport in resultMsg, and
				// sendToTarget completes window creation; returning true reports that a window was
				// made.
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(childView);
				resultMsg.sendToTarget();
				return true;
		    		
		    }
        	
        });
	}


}
