/*
 * Edits the signed-in user's profile: nickname, declaration, gender, home region and avatar.
 * Changes go to a copy of MainService.user, with one flag per field recording what changed; the
 * nickname, declaration and region sub-screens report back through onActivityResult. A new avatar
 * comes from the camera (then cropped) or from the gallery, is uploaded as task type 10, and its
 * server path is kept for the submit. Submit posts only the flagged fields as task type 30, and
 * once the server answers ok, refresh copies those fields into MainService.user, stores it and
 * closes the screen.
 */
package com.landedor.ui.single;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.logic.MainService;
import com.landedor.model.Task;
import com.landedor.model.User;
import com.landedor.ui.base.BaseActivity;
import com.landedor.utils.StorageUtils;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.view.CircularImage;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人设置
 */
public class InfoSetActivity extends BaseActivity {
	/**
	 * Editable copy of the global user; the global object changes only after the server accepts
	 * the save in refresh.
	 */
	private User user;
	private RadioGroup genderRg;
	private LinearLayout avatarLl;
	private CircularImage avatarCiv;
	private TextView nickNameTv;
	private TextView declarationTv;
	private TextView positoinTv;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private AlertDialog alertDialog;
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Target file of the current camera shot; it must outlive the trip to the camera app, which is
	 * why it is saved with and restored from the instance state.
	 */
	private File mCurrentPhotoFile;
	private static final int CAMERA_WITH_DATA = 0;// 相机
	private static final int PHOTO_PICKED_WITH_DATA = 1;// 相册

	private String message;
	private Bitmap bitmap;

	/**
	 * Per-field change flags, set when a sub-screen or the upload reports a change, read by the
	 * submit handler to build the request and by refresh to copy accepted values into
	 * MainService.user.
	 */
	private boolean isAvatar;
	private boolean isNickName;
	private boolean isGender;
	private boolean isPosition;
	private boolean isXuanyan;

	/**
	 * Request codes for the sub-screens; they must differ from the photo codes 0 and 1, because
	 * onActivityResult switches on one shared request code.
	 */
	private final int cityChange = 2;
	private final int nicknameChange = 3;
	private final int xuanyanChange = 4;

	/**
	 * Server-side path of the uploaded avatar, taken from the upload reply's src field and sent as
	 * the avatar parameter on submit.
	 */
	private String avatarInfo;
	/**
	 * Nickname as it was when the screen opened, passed to the nickname editor as old next to the
	 * current edited value.
	 */
	private String nickNameOld;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infoset);
		mCurrentPhotoFile = StorageUtils.restorePhotoFile(savedInstanceState, mCurrentPhotoFile);
		// Works on a copy so that cancelling leaves MainService.user untouched; this needs a
		// signed-in user to be present.
		user = MainService.user.copyForSet();
		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		StorageUtils.savePhotoFile(outState, mCurrentPhotoFile);
	}

	private void init() {
		// 昵称
		nickNameTv = (TextView) findViewById(R.id.infoset_tv_nickname);
		nickNameTv.setText(user.getNickname());
		nickNameOld = user.getNickname();

		// 头像
		avatarLl = findLinearLayoutById(R.id.infoset_ll_avatar);
		avatarCiv = new CircularImage(this);
		// -1 is MATCH_PARENT for both width and height, so the circular image fills the avatar
		// container.
		avatarLl.addView(avatarCiv, -1, -1);
		// The default avatar shows first and stays if the URL is blank or loading fails; only a
		// completed, non-null load replaces it.
		avatarCiv.setImageDrawable(getThemeDrawable(R.drawable.default_avatar));
		String avatar = user.getAvatar();
		if (StringUtils.isNotBlank(avatar)) {
			imageLoader.loadImage(avatar, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (avatarCiv != null && loadedImage != null) {
						avatarCiv.setImageBitmap(loadedImage);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}

		// 个性宣言
		declarationTv = (TextView) findViewById(R.id.infoset_tv_declaration);
		declarationTv.setText(user.getDeclaration());

		// 性别
		genderRg = (RadioGroup) findViewById(R.id.infoset_rg_gender);
		// Checks the radio button whose id getGenderId returns; submit later compares the checked
		// id with the global user's id to detect a gender change.
		genderRg.check(user.getGenderId());

		// 家乡
		positoinTv = (TextView) findViewById(R.id.infoset_tv_position);
		positoinTv.setText(user.getPosition());

		findButtonById(R.id.infoset_bt_cancel).setOnClickListener(this);
		findLinearLayoutById(R.id.infoset_ll_position).setOnClickListener(this);
		findLinearLayoutById(R.id.infoset_ll_nickname).setOnClickListener(this);
		findLinearLayoutById(R.id.infoset_ll_xuanyan).setOnClickListener(this);
		findLinearLayoutById(R.id.infoset_ll_avatar_change).setOnClickListener(this);
		findFrameLayoutById(R.id.infoset_fl_avatar).setOnClickListener(this);
		findButtonById(R.id.infoset_bt_submit).setOnClickListener(this);
	}

	// ////////////////////////////////////////-----相机----//////////////////////////////////////////////////////////////
	private void getPicFromCapture() {

		String status = Environment.getExternalStorageState();
		// The photo is written to external storage, so without mounted media the camera is not
		// started and a toast is shown instead.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			PHOTO_DIR.mkdir();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri = Uri.fromFile(mCurrentPhotoFile);
			uri.toString();
			// EXTRA_OUTPUT makes the camera write the full image to mCurrentPhotoFile;
			// onActivityResult then hands that file to the crop screen.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} else {
			toast("没有sd卡");
		}
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG stays literal, so names are IMG_ followed by the date, an underscore and
		// the time to the second, then .jpg.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	// ------------------------------------------相册-------------------------------------------------
	private void getPicFromContent() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "错误", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the picker for a square crop scaled to 200 by 200 and for the result bitmap in the data
	 * extra.
	 */
	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		return intent;
	}

	@Override
	public void refresh(Task task) {
		switch (task.getTaskType()) {

		// Avatar upload reply: a JSON array whose first object carries result, plus message on
		// error or src on success. The progress dialog opened before the upload is cancelled first
		// in every case.
		case 10: {// 头像
			String request = (String) task.getData();
			alertDialog.cancel();
			try {
				// [{"result":"ok","src":"upfc\/2013\/02\/13\/135059qnh3.jpg"}]
				JSONArray stateArray = new JSONArray(request);
				JSONObject state = stateArray.getJSONObject(0);
				String result = state.getString("result");
				if (result.equals("error")) {
					message = state.getString("message");
					toast(message);
				}
				if (result.equals("ok")) {
					avatarInfo = state.getString("src");
					isAvatar = true;
					// bitmap is the image that was uploaded, so the preview changes only after the
					// server accepts it.
					avatarCiv.setImageBitmap(bitmap);
				}

			} catch (JSONException e) {
				exception(e);
			}

		}
			break;
		// Save reply: on ok only flagged fields are copied from the edited copy to
		// MainService.user, the avatar value comes from the reply's avatar field rather than the
		// uploaded src, and the user is stored before the screen closes.
		case 30: {// 保存数据的
			String requestInfo = (String) task.getData();
			try {
				JSONObject jo = new JSONObject(requestInfo);
				String result = jo.getString("result");
				if (result.equals("ok")) {// 成功
					alertDialog.cancel();
					toast("修改成功");
					if (isNickName) {// 改变了昵称
						MainService.user.setNickname(user.getNickname());
					}
					if (isXuanyan) {// 宣言
						MainService.user.setDeclaration(user.getDeclaration());
					}
					if (isGender) {// 性别
						MainService.user.setGender(user.getGender());
					}
					if (isPosition) {// 位置
						MainService.user.setCountry(user.getCountry());
						MainService.user.setProvince(user.getProvince());
						MainService.user.setCity(user.getCity());
					}
					if (isAvatar) {
						String avatar = jo.getString("avatar");
						MainService.user.setAvatar(avatar);
					}
					MainService.storeUser();

					this.finish();
					animationForOld();
				} else {// 失败的
					alertDialog.cancel();
					toast(jo.getString("massage"));
				}

			} catch (Exception e) {
				exception(e);
				alertDialog.cancel();
				toast("修改失败");
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_WITH_DATA:
				// The camera result is not used directly: the saved file goes to the crop screen,
				// which answers with PHOTO_PICKED_WITH_DATA, so both photo sources end in the
				// branch below.
				doCropPhoto(mCurrentPhotoFile);
				break;
			case PHOTO_PICKED_WITH_DATA:
				// pickers that ignore "return-data" give back only the picture's Uri
				bitmap = data.getExtras() != null && data.getExtras().get("data") != null ? (Bitmap) data.getExtras().get("data") : getPickedBitmap(data.getData());
				// A null bitmap means neither the extra nor the Uri gave an image, so nothing is
				// uploaded.
				if (bitmap == null) {
					toast("错误");
					break;
				}
				// The dialog is stored so that refresh case 10 can cancel it when the upload
				// answers.
				alertDialog = getAlertDialog();
				new Task(actID, 10, bitmap, UrlUtils.uploadImage("avatar"));
				break;
			case cityChange: {// 地点
				String province = data.getStringExtra("province");
				String city = data.getStringExtra("city");
				// The country is fixed and the area cleared, since the region picker returns only
				// province and city; both are trimmed before they are stored.
				user.setCountry("中国");
				user.setProvince(province.trim());
				user.setCity(city.trim());
				user.setArea("");
				positoinTv.setText(user.getPosition());
				// The flag comes from the sub-screen and defaults to false, so a result without
				// isChange leaves the region out of the submit even though the text was updated.
				isPosition = data.getBooleanExtra("isChange", false);
			}
				break;

			case nicknameChange: {// 昵称
				String nickName = data.getStringExtra("change");
				user.setNickname(nickName);
				nickNameTv.setText(user.getNickname());
				isNickName = data.getBooleanExtra("isChange", false);
			}
				break;
			case xuanyanChange: {// 宣言
				String xuanyan = data.getStringExtra("change");
				user.setDeclaration(xuanyan);
				declarationTv.setText(user.getDeclaration());
				isXuanyan = data.getBooleanExtra("isChange", false);
			}

			default:
				break;
			}
		}
	}

	/**
	 * Used for pickers that return only a Uri: it decodes the stream and scales it to the same 200
	 * by 200 that the crop extras ask for; any failure, including an image that cannot be decoded,
	 * is logged and yields null.
	 */
	private Bitmap getPickedBitmap(Uri uri) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			Bitmap picked = BitmapFactory.decodeStream(in);
			in.close();
			return Bitmap.createScaledBitmap(picked, 200, 200, true);
		} catch (Exception e) {
			exception(e);
			return null;
		}
	}

	protected void doCropPhoto(File photoFile) {
		try {
			Intent intent = getCropImageIntent(Uri.fromFile(photoFile));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Uses the camera app's crop action on the shot's Uri with the same square 200 by 200 settings
	 * as the gallery picker.
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		return intent;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.infoset_bt_cancel:// 取消
			this.finish();
			animationForOld();
			break;
		case R.id.infoset_bt_submit: {// 提交
			boolean isChange = false;

			// Builds a form-encoded body; a new nickname alone gives
			// action=set_info&nickname=<encoded>&change=0, since change is always sent and is 1
			// only when the declaration changed.
			StringBuilder sb = new StringBuilder();
			sb.append("action=set_info");
			if (isNickName) {
				isChange = true;
				sb.append("&nickname=" + URLEncoder.encode(user.getNickname()));
			}
			if (isAvatar) {
				isChange = true;
				sb.append("&avatar=" + avatarInfo);
			}
			if (isXuanyan) {
				isChange = true;
				sb.append("&declaration=" + URLEncoder.encode(user.getDeclaration()));
				sb.append("&change=1");
			} else {
				sb.append("&change=0");
			}
			if (isPosition) {
				isChange = true;
				sb.append("&country=" + URLEncoder.encode(user.getCountry()));
				sb.append("&province=" + URLEncoder.encode(user.getProvince()));
				sb.append("&city=" + URLEncoder.encode(user.getCity()));
			}

			// Gender has no flag from a sub-screen: it is recomputed on each submit by comparing
			// the checked button with the global user's gender id, so picking the old value again
			// counts as no change.
			int checkedRadioButtonId = genderRg.getCheckedRadioButtonId();
			isGender = false;
			if (checkedRadioButtonId != MainService.user.getGenderId()) {
				isChange = true;
				int gender = user.getGenderById(checkedRadioButtonId);
				user.setGender(gender);
				isGender = true;
				sb.append("&gender=" + gender);
			}
			// If nothing changed, the screen closes without sending a request.
			if (isChange) {
				// logged without the cookie part
				String params = sb.toString();
				// The cookie string is appended after params is captured, so the debug log shows
				// the body without it.
				sb.append(UrlUtils.addCookie());
				alertDialog = getAlertDialog();
				debug("post:" + params);
				new Task(actID, 30, sb.toString().getBytes(), UrlUtils.getPostUrlForIndex());
			} else {
				this.finish();
				animationForOld();
			}
		}
			break;
		case R.id.infoset_ll_nickname:// 昵称

			intent = new Intent(this, ChangeNicknameActivity.class);
			intent.putExtra("change", user.getNickname());
			intent.putExtra("old", nickNameOld);
			startActivityForResult(intent, nicknameChange);
			animationForNew();

			break;
		case R.id.infoset_ll_avatar_change:
		case R.id.infoset_fl_avatar: {// 头像点击
			// Dialog item 0 starts the camera flow and item 1 the gallery flow; both finish in
			// onActivityResult.
			new AlertDialog.Builder(this).setTitle("选择相片").setIcon(android.R.drawable.ic_dialog_info).setItems(new String[] {
					"拍照选取", "从相册选取"
			}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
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
			break;
		case R.id.infoset_ll_xuanyan:// 宣言
			intent = new Intent(this, ChangeXuanyanActivity.class);
			intent.putExtra("change", user.getDeclaration());
			startActivityForResult(intent, xuanyanChange);
			animationForNew();

			break;
		// Sends the current province and city so the picker can start from them; unlike the other
		// sub-screens, no transition animation is played.
		case R.id.infoset_ll_position:// 地点更改
			intent = new Intent(this, WheelShowActivity.class);
			intent.putExtra("province", user.getProvince());
			intent.putExtra("city", user.getCity());
			startActivityForResult(intent, cityChange);
			break;

		default:
			break;
		}
	}

}
