/*
 * Screen for composing and publishing a chat post made of up to 200 counted characters of text,
 * inline face names and up to three pictures. Each picture slot is filled by taking a photo
 * (request 0) or picking one from the gallery (request 1), then passing it through
 * EditPhotoActivity (request 2), then uploading the edited file. The server address returned for a
 * picture is stored as that slot's button tag. Pressing send gathers the tags into a bracketed,
 * comma-joined list and publishes it with the text, and the handler closes the screen on success.
 */
package com.landedor.kj.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landedor.app.MyApplication;
import com.landedor.kj.ui.base.KJBaseActivity;
import com.landedor.logic.MainService;
import com.landedor.ui.adapter.gexing.FaceAdapter;
import com.landedor.ui.single.EditPhotoActivity;
import com.landedor.utils.FaceUtils;
import com.landedor.utils.StorageUtils;
import com.landedor.utils.StringUtils;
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发聊页面
 */
public class ChatLaunchActivity extends KJBaseActivity {
	private EditText etext;
	/**
	 * deleteView and imbt record the slot whose picker was opened last; the upload callback later
	 * writes the thumbnail and returned address into exactly these two views, so they must be set
	 * before any picker is launched.
	 */
	private ImageView deleteView;
	private ImageButton backIb, faceIb, uppic1, uppic2, uppic3, imbt;
	private ImageView picdelete1, picdelete2, picdelete3;
	private TextView textcount;
	private LinearLayout faceLl;
	private GridView gv;
	private int index;
	private String faceText;
	private UIHandler uiHandler;
	private Message msg;
	private boolean isFace = false;
	private AlertDialog alertDialog;
	/**
	 * Bracketed list of picture addresses sent as the images parameter; it is rebuilt from the
	 * slot tags on every send, and "[]" means no pictures.
	 */
	private String url = "[]";
	/**
	 * Comma-joined picture addresses used to build url; it is reset to empty at the start of each
	 * send.
	 */
	private String picurl = "";
	/**
	 * Callbacks for the publish request; each one closes the progress dialog, and UI feedback is
	 * routed through uiHandler messages.
	 */
	FInterfaceCallBack call = new FInterfaceCallBack() {

		@Override
		public void RequestTimedOut(long arg0) {
			alertDialog.cancel();
			uiHandler.sendEmptyMessage(3);
			debug("request time out");

		}

		@Override
		public void RequestSuccessful(FDataPacket obj) {
			alertDialog.cancel();
			// Message 0 makes the handler toast success, set RESULT_OK and finish.
			msg = uiHandler.obtainMessage();
			msg.what = 0;
			uiHandler.sendMessage(msg);
			debug("request successful");

		}

		@Override
		public void RequestError(FInterfaceDataError obj) {
			// An error only closes the dialog, so the user gets no message and the screen stays
			// open.
			alertDialog.cancel();
			debug("request error");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kj_chat_lauch);
		etext = findEditTextById(R.id.kj_lauch_chat_textedit_et);
		backIb = findImageButtonById(R.id.kj_lauch_chat_ib_return);
		faceIb = findImageButtonById(R.id.kj_lauch_chat_ib_face);
		textcount = findTextViewById(R.id.kj_lauch_chat_tv_textcount);
		uppic1 = findImageButtonById(R.id.kj_lauch_chat_ib_uppic1);
		uppic2 = findImageButtonById(R.id.kj_lauch_chat_ib_uppic2);
		uppic3 = findImageButtonById(R.id.kj_lauch_chat_ib_uppic3);
		picdelete1 = findImageViewById(R.id.kj_lauch_chat_iv_pic_delete1);
		picdelete2 = findImageViewById(R.id.kj_lauch_chat_iv_pic_delete2);
		picdelete3 = findImageViewById(R.id.kj_lauch_chat_iv_pic_delete3);
		faceLl = findLinearLayoutById(R.id.kj_lauch_chat_ll_face);
		backIb.setOnClickListener(this);
		faceIb.setOnClickListener(this);
		uppic1.setOnClickListener(this);
		uppic2.setOnClickListener(this);
		uppic3.setOnClickListener(this);
		picdelete1.setOnClickListener(this);
		picdelete2.setOnClickListener(this);
		picdelete3.setOnClickListener(this);
		findButtonById(R.id.kj_lauch_chat_bt_sure).setOnClickListener(this);
		// 监听输入组件的焦点改变事件
		etext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 获得焦点，则隐藏gxface
					faceLl.setVisibility(View.GONE);
				} else {
					// 失去焦点，显示gxface,隐藏虚拟键盘
					input(v);
					faceLl.setVisibility(View.VISIBLE);
				}
			}
		});
		etext.addTextChangedListener(new TextWatcher() {
			// Limit measured with StringUtils.getTextCount, which returns a float and may weigh
			// characters differently from String.length().
			private int maxCount = 200;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString();
				float textCount = StringUtils.getTextCount(str);
				// Text over the limit is cut with getSubStringIfCountOut; setText fires this
				// watcher again with the shorter text, and the cursor is then moved to the end.
				if (textCount > maxCount) {
					str = StringUtils.getSubStringIfCountOut(str, maxCount);
					etext.setText(str);
					etext.setSelection(str.length());
				}
				StringUtils.getTextCount(str);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// The counter shows the raw char length rather than the weighted count used for
				// the limit.
				textcount.setText(s.length() + "/200");
			}

		});
		etext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				faceLl.setVisibility(View.GONE);
			}
		});
		gv = (GridView) findViewById(R.id.kj_lauch_chat_gv_face);
		FaceAdapter faceadapter = new FaceAdapter(this,
				FaceUtils.getFaceResource());
		gv.setAdapter(faceadapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item value is parsed as an int resource id; position indexes the face name
				// list in insertFace, so both lists must be in the same order.
				insertFace(position, Integer.parseInt(parent
						.getItemAtPosition(position).toString()));
			}
		});
		uiHandler = new UIHandler();
	}

	/**
	 * 加载数据块
	 * 
	 * @param text
	 */
	private void loadDate(String text) {
		// Registers the publish task with the text and the url list; results arrive through call.
		FInterfaceManager.getInstance().RegistrationInterfaceTasks(
				FInterfaceEnumerate.ROOM_SESSION_PUBLISH_MOOD,
				call,
				new FParameter("content", text),
				new FParameter("images", url));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kj_lauch_chat_ib_return:
			finish();
			animationForOld();
			break;
		case R.id.kj_lauch_chat_bt_sure:
			// Slots are read in order 1, 2, 3 and empty ones (null tag) are skipped, so tags "a"
			// and "c" give picurl "a,c" and url "[a,c]".
			picurl = "";
			String url1 = (String) uppic1.getTag();
			if (url1 != null) {
				addUrl(url1);
			}
			url1 = (String) uppic2.getTag();
			if (url1 != null) {
				addUrl(url1);
			}
			url1 = (String) uppic3.getTag();
			if (url1 != null) {
				addUrl(url1);
			}

			url = "[" + picurl + "]";
			// Sending is refused only when the trimmed text is empty and there are no pictures;
			// the text itself is sent untrimmed.
			if (etext.getText().toString().trim().equals("") && url.equals("[]")) {
				toast("写点什么吧");
			} else {
				loadDate(etext.getText().toString());
				// The progress dialog is stored so that whichever callback fires can cancel it.
				alertDialog = getAlertDialog();
			}
			break;
		case R.id.kj_lauch_chat_ib_face:
			// isFace alternates between hiding the face panel and showing it with the keyboard
			// hidden.
			if (isFace) {
				// 隐藏gxface
				faceLl.setVisibility(View.GONE);
			} else {
				// 显示表情并且隐藏虚拟键盘
				input(v);
				faceLl.setVisibility(View.VISIBLE);
			}
			isFace = !isFace;
			break;

		case R.id.kj_lauch_chat_ib_uppic1:
			// Remember this slot as the upload target; in the dialog, item 0 starts the camera,
			// item 1 opens the gallery, and cancel does nothing.
			imbt = uppic1;
			deleteView = picdelete1;
			new AlertDialog.Builder(ChatLaunchActivity.this)
					.setTitle("选择相片")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(new String[] { "拍照选取", "从相册选取" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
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
			break;

		case R.id.kj_lauch_chat_iv_pic_delete1:
			// Clearing the tag removes this picture from the next send, because only non-null tags
			// are collected.
			picdelete1.setVisibility(View.GONE);
			uppic1.setImageBitmap(null);
			uppic1.setTag(null);
			break;
		case R.id.kj_lauch_chat_ib_uppic2:
			imbt = uppic2;
			deleteView = picdelete2;
			new AlertDialog.Builder(ChatLaunchActivity.this)
					.setTitle("选择相片")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(new String[] { "拍照选取", "从相册选取" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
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
			break;

		case R.id.kj_lauch_chat_iv_pic_delete2:
			picdelete2.setVisibility(View.GONE);
			uppic2.setImageBitmap(null);
			uppic2.setTag(null);
			break;
		case R.id.kj_lauch_chat_ib_uppic3:
			imbt = uppic3;
			deleteView = picdelete3;
			new AlertDialog.Builder(ChatLaunchActivity.this)
					.setTitle("选择相片")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(new String[] { "拍照选取", "从相册选取" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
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
			break;
		case R.id.kj_lauch_chat_iv_pic_delete3:
			picdelete3.setVisibility(View.GONE);
			uppic3.setImageBitmap(null);
			uppic3.setTag(null);
			break;

		default:
			break;
		}
	}

	/**
	 * 添加一条url
	 * 
	 * @param url1
	 */
	private void addUrl(String url1) {
		// Appends with a comma separator unless picurl is still null or empty, so "" then "x" then
		// "y" gives "x,y".
		if (picurl != null && !"".equals(picurl)) {
			picurl = picurl + "," + url1;
		} else {
			picurl = url1;
		}

	}

	// 从相机获取照片
	public static File mCurrentPhotoFile;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera runs in front of this screen, which may be recreated meanwhile; the target
		// file must survive so request 0 can find the photo.
		StorageUtils.savePhotoFile(outState, mCurrentPhotoFile);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mCurrentPhotoFile = StorageUtils.restorePhotoFile(savedInstanceState, mCurrentPhotoFile);
	}
	public static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");

	private void getPicFromCapture() {
		// The camera needs external storage for its output file; without it only a toast is shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
			final Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full image to mCurrentPhotoFile, so the
			// result is read from that file rather than from the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, 0);
		} else {
			toast("没有sd卡");
		}

	}

	private void getPicFromContent() {
		try {
			/* 启动系统图库 */
			Intent intent = getPhotoPickIntent();
			// Request 1; the chosen image's Uri comes back through data.getData().
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			toast("错误");
		}
	}

	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * 使用系统当前日期加以调整作为照片的名称
	 * 
	 * @return String
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is let through even when data is null, because with EXTRA_OUTPUT the camera
		// may return no intent; the other codes need data.
		if (data != null || requestCode == 0) {
			switch (requestCode) {
			case 0:
				if (resultCode == Activity.RESULT_OK) {
					// The photo is read from the file named before the camera started, and only
					// when the camera reports RESULT_OK.
					Uri originalUri = Uri.fromFile(mCurrentPhotoFile);
					goToEdite(originalUri);
				}
				break;
			case 1:
				Uri uri = data.getData();
				goToEdite(uri);
				break;
			// Result from EditPhotoActivity: its Uri path is used directly as a local file path
			// for the upload.
			case 2:
				if (data != null) {
					Uri originalUri = data.getData();
					try {
						String filename = originalUri.getPath();
						File file = new File(filename);
						alertDialog = getAlertDialog();
						// Start time for the upload analytics event that buckets elapsed time.
						starttime = System.currentTimeMillis();
						MobclickAgent.onEvent(MyApplication.getInstance(),
								"upload_image_count");
						// Decodes the edited file at full size through PlurkInputStream; this
						// bitmap becomes the slot thumbnail when the upload succeeds.
						bitmap = BitmapFactory
								.decodeStream(
										new PlurkInputStream(new FileInputStream(
												file)), null, null);
						// Uploads the file as upfile with the user's verify value and type mood;
						// uploadcall handles the reply.
						FInterfaceManager.getInstance()
								.RegistrationInterfaceTasks(
										FInterfaceEnumerate.ZXH_PHOTOS,
										uploadcall,
										"upfile",
										file,
										new FParameter("verify", MainService.user
												.getVerify()),
										new FParameter("type", "mood"));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}

	/**
	 * Static bitmap shared by goToEdite, the request 2 branch and uploadcall; its last value is
	 * what the upload callback shows.
	 */
	public static Bitmap bitmap;

	/**
	 * 跳转到编辑页面
	 * 
	 * @param originalUri
	 */
	private void goToEdite(Uri originalUri) {
		ContentResolver resolver = getContentResolver();

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass reads only the size into options, without allocating pixels.
			options.inJustDecodeBounds = true;
			// 读取图片
			isNull("originalUri", originalUri);
			bitmap = BitmapFactory.decodeStream(
					resolver.openInputStream(originalUri), null, options);
			// 设置读取参数
			options.inJustDecodeBounds = false;

			// 计算压缩比例(缩放比例)
			int be = (int) (options.outHeight / (float) 600);
			if (be <= 0) {
				be = 1;
			}

			options.inSampleSize = be;

			// 按压缩比例读取图片
			bitmap = BitmapFactory.decodeStream(
					resolver.openInputStream(originalUri), null, options);

		} catch (FileNotFoundException e) {
			exception(e);
		}
		// The edit screen is opened even if decoding threw FileNotFoundException.
		startPhotoEditActivity(originalUri);
	}

	private void startPhotoEditActivity(Uri uri) {
		Intent intent = new Intent(this, EditPhotoActivity.class);
		intent.setData(uri);
		// Request 2 sends the edited image back to onActivityResult for upload.
		startActivityForResult(intent, 2);
		animationForNew();
	}

	protected void doCropPhoto(File f) {
		try {
			// 启动gallery去剪辑这个照片
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			// Uses request 1, so the crop result is handled like a gallery pick, through
			// data.getData().
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			toast("失败");
		}
	}

	public static Intent getCropImageIntent(Uri photoUri) {
		// Asks a crop activity for a square 1:1 crop scaled to 200 by 200, returned inline.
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = true;
		// Back first closes an open face panel; only a second back (or back with no panel open)
		// finishes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 如果gxface为显示状态
			if (faceLl.getVisibility() == View.VISIBLE) {
				faceLl.setVisibility(View.GONE);
			} else {
				finish();
				animationForOld();
			}
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	protected void insertFace(int position, int drawResID) {
		// 以表情名称的文本形式插入到光标位置
		faceText = (String) FaceUtils.getFaceNameResource().get(position);

		index = etext.getSelectionStart();
		Editable edit_text = etext.getText();
		int len = edit_text.length();
		// With the cursor inside the text, the content is rebuilt as prefix, face name, suffix;
		// for "abcd" with the cursor at 2 and face name F, the result is "abFcd". At the end the
		// name is simply appended.
		if (index < len) {
			CharSequence c = edit_text.subSequence(0, len);
			etext.setText(null);
			etext.append(c.subSequence(0, index));
			etext.append(faceText);
			etext.append(c.subSequence(index, len));
		} else {
			etext.append(faceText);
		}
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param view
	 */
	private void input(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses etext's window token whatever view is passed in.
		imm.hideSoftInputFromWindow(etext.getWindowToken(), 0);
	}

	class UIHandler extends Handler {
		public UIHandler() {
		}

		/**
		 * Runs the toasts and finishing on the handler's thread; only codes 0 and 3 are sent by
		 * the callbacks in this class.
		 */
		public void handleMessage(Message localMessage) {
			super.handleMessage(localMessage);
			switch (localMessage.what) {
			default:
				break;
			case 0:
				toast("发起聊天成功");
				setResult(RESULT_OK);
				finish();
				animationForOld();
				break;
			case 1:
				toast("没有更多数据....");
				break;
			case 2:
				// Code 2 expects an "err" entry in the message's data bundle.
				toast("" + localMessage.getData().get("err"));
				break;
			case 3:
				toast("请求超时");
				break;

			}
		}
	}

	FInterfaceCallBack uploadcall = new FInterfaceCallBack() {

		@Override
		public void RequestTimedOut(long arg0) {
			MobclickAgent.onEvent(MyApplication.getInstance(),
					"upload_image_failed");
			alertDialog.cancel();
			uiHandler.sendEmptyMessage(3);
			debug("request time out");
		}

		@Override
		public void RequestSuccessful(FDataPacket packet) {
			MobclickAgent.onEvent(MyApplication.getInstance(),
					"upload_image_" + TimeUtils.getTag(System.currentTimeMillis() - starttime));
			MobclickAgent.onEvent(MyApplication.getInstance(),
					"upload_image_success");
			alertDialog.cancel();
			String data = null;
			try {
				// The returned address is the "data" field of the JSON reply; it stays null if
				// that field is absent or the JSON cannot be parsed.
				JSONObject obj = new JSONObject(packet.getJsonData());
				if (obj != null && !obj.isNull("data"))
					data = obj.getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (data != null) {
				addUrl(data);
			}
			// The slot is updated only if a bitmap was decoded; its tag is set to data even when
			// data is null, in which case the slot is skipped on send.
			if (bitmap != null) {
				imbt.setImageBitmap(bitmap);
				imbt.setTag(data);
				deleteView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void RequestError(FInterfaceDataError error) {
			MobclickAgent.onEvent(MyApplication.getInstance(),
					"upload_image_failed");
			alertDialog.cancel();
			debug("request error");

		}
	};
	/**
	 * starttime is set just before each upload and read in uploadcall.
	 */
	long starttime = 0, durationtime = 0;

	/**
	 * Filter applied while decoding the edited file for upload: it passes bytes through and
	 * changes some of them in place after each bulk read.
	 */
	public static class PlurkInputStream extends FilterInputStream {
		protected PlurkInputStream(final InputStream in) {
			super(in);
		}

		public int read(final byte[] buffer, final int offset, final int count)
				throws IOException {
			final int ret = super.read(buffer, offset, count);
			// Scans buffer positions 6 through length minus 5, whatever ret is; at each byte equal
			// to 44, a following byte in 1..48 is set to 0 when the byte after it is 0, and the
			// same check is made for the bytes at offsets 3 and 4.
			for (int i = 6; i < buffer.length - 4; i++)
				if (buffer[i] == 44) {
					if (buffer[i + 2] == 0 && buffer[i + 1] > 0
							&& buffer[i + 1] <= 48)
						buffer[i + 1] = 0;
					if (buffer[i + 4] == 0 && buffer[i + 3] > 0
							&& buffer[i + 3] <= 48)
						buffer[i + 3] = 0;
				}
			return ret;
		}
	}
}
