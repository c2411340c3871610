/*
 * Lets the user build and publish a touxiang post made of up to 32 square images, a title and a
 * category label. Each image is taken with the camera or picked from the gallery, cropped, and
 * uploaded at once as a type 10 task. The server's JSON reply for each image is kept in
 * bitmapInfoList, at the same index as its bitmap in bitmapList and its delete button in buttons.
 * Categories arrive as a type 9 task holding a map from top-level label to sub-labels, shown as
 * two single-choice rows of checkboxes. Submitting joins the stored replies into one JSON array
 * and posts them with the chosen labels as a type 37 task, and refresh handles all three replies
 * by type.
 */
package com.landedor.ui.write;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.app.MyApplication;
import com.landedor.logic.MainService;
import com.landedor.manager.SendObjManager;
import com.landedor.model.Task;
import com.landedor.model.Touxiang;
import com.landedor.utils.BeanUtils;
import com.landedor.utils.StorageUtils;
import com.landedor.utils.StringUtils;
import com.landedor.utils.TimeUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteTouxiangActivity extends WriteActivity {

  /**
   * Maps each top-level label to its sub-labels, taken from the type 9 reply; an empty sub-list
   * means that category has no second level.
   */
  private HashMap<String, ArrayList<String>> labelList;
  /**
   * Holds the checkboxes for the top-level labels, while checkBoxs1 holds those for the sub-labels
   * of the selected one; setCheckBoxs makes each list a single-choice group.
   */
  private ArrayList<CheckBox> checkBoxs;
  private ArrayList<CheckBox> checkBoxs1;
  private LinearLayout labelLl;
  private LinearLayout labelLl2;
  private LinearLayout labelLl3;
  private EditText titleEt;
  private TextView titleTv;
  private RelativeLayout titleRl;
  private String title;
  private String label;
  private RadioGroup loverRg;
  private boolean isLover;
  private TextView imageCountTv;
  private LinearLayout imageLl;
  /**
   * Holds the uploaded images in display order; bitmapInfoList keeps the server reply for the same
   * index and buttons the delete button for the same index, so all three must change together.
   */
  private ArrayList<Bitmap> bitmapList;
  private ArrayList<String> bitmapInfoList;
  /**
   * Holds the most recently picked or cropped image, set in onActivityResult and added to
   * bitmapList only after the server accepts its upload.
   */
  private Bitmap bitmap;
  /**
   * Records the upload start time in milliseconds; durationtime is the elapsed time used to tag
   * the upload success event.
   */
  long starttime = 0;
  long durationtime = 0;

  private static final int MAXCOUNT = 32;

  private View uploadView;
  // 拍照
  private static final int CAMERA_WITH_DATA = 0;
  /**
   * The camera writes its full-size photo here; mCurrentPhotoFile is saved and restored with the
   * instance state so the path survives the activity being recreated while the camera app is in
   * front.
   */
  private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
  private File mCurrentPhotoFile;// 照相机拍照得到的图片
  private static final int PHOTO_PICKED_WITH_DATA = 1;// 从相册中选择
  private ArrayList<Button> buttons;
  /**
   * Set once 32 images are held, which hides the upload tile; any delete clears it again.
   */
  private boolean beyondMax;
  private boolean allowSend;
  private String data;
  private Touxiang touxiang;
  private String message;
  private ArrayList<ImageView> loverIvs;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.touxiang_write);
    // Restores the pending camera file path, if one was saved by onSaveInstanceState.
    mCurrentPhotoFile = StorageUtils.restorePhotoFile(savedInstanceState, mCurrentPhotoFile);
    ((TextView) findViewById(R.id.lable_view_title_text)).setText("给头像添加标签");
    bitmapInfoList = new ArrayList<>();
    bitmapList = new ArrayList<>();
    buttons = new ArrayList<>();
    // Shows the progress dialog while the label list loads; refresh cancels it when the type 9
    // reply arrives.
    alertDialogShow();
    new Task(actID, 9, UrlUtils.getWriteLabel("touxiang"));
    findTextViewById(R.id.lable_view_title_text).setText("给头像添加分类");
    checkBoxs = new ArrayList<>();
    checkBoxs1 = new ArrayList<>();
    loverIvs = new ArrayList<>();
    imageCountTv = (TextView) findViewById(R.id.touxiang_write_tv_image_count);
    imageCountTv.setText("0/" + MAXCOUNT);
    titleRl = (RelativeLayout) findViewById(R.id.touxiang_write_rl_title);
    titleTv = (TextView) findViewById(R.id.touxiang_write_tv_title);
    titleTv.setText("0/" + 16);
    titleEt = (EditText) findViewById(R.id.touxiang_write_et_title);
    titleEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          titleRl.setBackgroundDrawable(getThemeDrawable(R.drawable.edit_bg_press));
        } else {
          titleRl.setBackgroundDrawable(getThemeDrawable(R.drawable.edit_bg));
        }
      }
    });
    // Limits the title to 16 as measured by StringUtils.getTextCount, which returns a float, and
    // shows the rounded count against 16.
    titleEt.addTextChangedListener(new TextWatcher() {

      private int maxCount = 16;

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        String str = s.toString();
        float textCount = StringUtils.getTextCount(str);
        // Over the limit, the text is cut and written back; setText re-enters this callback with
        // the shorter text, and setSelection puts the cursor back at the end.
        if (textCount > maxCount) {
          str = StringUtils.getSubStringIfCountOut(str, maxCount);
          titleEt.setText(str);
          titleEt.setSelection(str.length());
        }
        textCount = StringUtils.getTextCount(str);
        titleTv.setText(Math.round(textCount) + "/" + maxCount);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    imageLl = (LinearLayout) findViewById(R.id.touxiang_write_ll_image);
    // The first draw holds only the upload tile, since no image is loaded yet.
    setImageList();

    loverRg = (RadioGroup) findViewById(R.id.touxiang_write_rg_lover);
    loverRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
        case R.id.touxiang_write_rb_normal:
          isLover = false;
          break;
        case R.id.touxiang_write_rb_lover:
          isLover = true;
          break;
        default:
          break;
        }
        // Redraws so the pair marker on each row matches the new mode; the images themselves are
        // kept.
        setImageList();
      }
    });
    findButtonById(R.id.touxiang_write_bt_cancel).setOnClickListener(this);
    findButtonById(R.id.touxiang_write_bt_submit).setOnClickListener(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    StorageUtils.savePhotoFile(outState, mCurrentPhotoFile);
  }

  /**
   * Rebuilds the grid from scratch: the upload tile first unless full, then one image_item row for
   * each pair of images. buttons is cleared and refilled in the same order as bitmapList, which is
   * how a delete click maps back to an index.
   */
  private void setImageList() {
    imageLl.removeAllViews();
    buttons.clear();
    if (!beyondMax) {
      initUploadBt();
    }
    for (int i = 0; i < getItemCount(); i++) {
      View imageView = inflate(R.layout.image_item);
      // Row i shows images 2i and 2i+1; with 5 images getItemCount gives 3 rows, and the third row
      // asks for index 5, which is out of range.
      Bitmap bitmapItem = bitmapList.get(i * 2);
      if (bitmapItem != null) {
        ImageView imageIv = (ImageView) imageView.findViewById(R.id.image_item_iv_image);
        imageIv.setImageBitmap(bitmapItem);
        Button deleteBt = (Button) imageView.findViewById(R.id.image_item_bt_delete);
        deleteBt.setOnClickListener(this);
        buttons.add(deleteBt);
      }
      Bitmap bitmapItem1 = null;
      // An out-of-range index throws and is swallowed, leaving bitmapItem1 null so the empty right
      // half and its pair marker are hidden.
      try {
        bitmapItem1 = bitmapList.get(i * 2 + 1);
      } catch (Exception e) {
      }
      if (bitmapItem1 != null) {
        ImageView imageIv = (ImageView) imageView.findViewById(R.id.image_item_iv_image1);
        imageIv.setImageBitmap(bitmapItem1);
        Button deleteBt = (Button) imageView.findViewById(R.id.image_item_bt_delete1);
        deleteBt.setOnClickListener(this);
        buttons.add(deleteBt);
      } else {
        RelativeLayout rl = (RelativeLayout) imageView.findViewById(R.id.image_item_rl);
        rl.setVisibility(View.GONE);
        ImageView loverIv = (ImageView) imageView.findViewById(R.id.image_item_iv_lover);
        loverIv.setVisibility(View.GONE);
      }
      // The pair marker is shown only in lover mode.
      if (!isLover) {
        ImageView loverIv = (ImageView) imageView.findViewById(R.id.image_item_iv_lover);
        loverIv.setVisibility(View.GONE);
      }
      imageLl.addView(imageView);
    }
    debug("buttons.size():" + buttons.size());
    // The counter shows images held against the limit, e.g. "5/32".
    imageCountTv.setText(bitmapList.size() + "/" + MAXCOUNT);
  }

  /**
   * Builds the add-image tile from the same image_item layout, using the left slot as the button
   * and hiding the delete button, right slot and pair marker.
   */
  protected void initUploadBt() {
    uploadView = inflate(R.layout.image_item);
    ImageView imageIv = (ImageView) uploadView.findViewById(R.id.image_item_iv_image);
    imageIv.setBackgroundDrawable(getThemeDrawable(R.drawable.upload_bt));
    Button deleteBt = (Button) uploadView.findViewById(R.id.image_item_bt_delete);
    deleteBt.setOnClickListener(this);
    deleteBt.setVisibility(View.GONE);
    uploadView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        new AlertDialog.Builder(WriteTouxiangActivity.this).setTitle("选择相片").setIcon(android.R.drawable.ic_dialog_info).setItems(new String[] { "拍照", "从相册选取" }, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface arg0, int which) {
            // Disabling the tile blocks a second chooser while a request is pending; it is enabled
            // again when the result is cancelled or empty, when cropping fails, and after the
            // upload reply in refresh.
            uploadView.setEnabled(false);
            // 控制返回时不重复调用
            switch (which) {
            case 0:
              debug("拍照 点击");
              getPicFromCapture();
              break;
            case 1:
              debug("相册 点击");
              getPicFromContent();
              break;
            default:
              break;
            }
          }
        }).setNegativeButton("取消", null).show();
      }
    });
    RelativeLayout rl = (RelativeLayout) uploadView.findViewById(R.id.image_item_rl);
    rl.setVisibility(View.GONE);
    ImageView loverIv = (ImageView) uploadView.findViewById(R.id.image_item_iv_lover);
    loverIv.setVisibility(View.GONE);
    imageLl.addView(uploadView);
  }

  /**
   * Gives the number of two-image rows, rounded up: 4 images give 2 rows, 5 give 3, and 0 give 0.
   */
  protected int getItemCount() {
    int size = bitmapList.size();
    if (size % 2 == 1) {
      size = size + 1;
    }
    return size / 2;
  }

  /**
   * 拍照获取图片
   */
  private void getPicFromCapture() {
    // Needs mounted external storage because the camera writes its output into PHOTO_DIR.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      // mkdir creates only the last directory level and its result is ignored; if the directory
      // already exists nothing changes.
      PHOTO_DIR.mkdir();// 创建照片的存储目录
      mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
      final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
      Uri uri = Uri.fromFile(mCurrentPhotoFile);
      uri.toString();
      // EXTRA_OUTPUT makes the camera save the photo into the file, so the CAMERA_WITH_DATA result
      // is handled by cropping that file rather than by reading a bitmap from the intent.
      intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
      startActivityForResult(intent, CAMERA_WITH_DATA);
    } else {
      toast("没有sd卡");
    }
  }

  /**
   * 用当前时间给取得的图片命名
   */
  private String getPhotoFileName() {
    // Names the photo "IMG_" plus the local date and time to the second plus ".jpg", so two shots
    // within the same second get the same name.
    Date date = new Date(System.currentTimeMillis());
    SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
    return dateFormat.format(date) + ".jpg";
  }

  /**
   * 从相册获取图片
   */
  private void getPicFromContent() {
    try {
      Intent intent = getPhotoPickIntent();
      startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
    } catch (Exception e) {
      Toast.makeText(this, "错误", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Builds a gallery pick intent that asks for a 1:1 crop scaled to 200 by 200 and returned inline
   * under the "data" extra, which onActivityResult reads.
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
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any non-OK result, such as a cancelled camera or gallery, only enables the upload tile
    // again.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
      case CAMERA_WITH_DATA:
        debug("拍照 回来");
        // The saved camera file goes through the crop step, whose result comes back under
        // PHOTO_PICKED_WITH_DATA just like a gallery pick.
        doCropPhoto(mCurrentPhotoFile);
        break;
      case PHOTO_PICKED_WITH_DATA:
        debug("相册 回来");
        // Extract the small thumbnail returned in the
        // intent and draw that to the screen
        if (data.getExtras() == null) {
          // With no extras there is no "data" bitmap to upload, so the tile is enabled again and
          // nothing is sent.
          uploadView.setEnabled(true);
          break;
        }
        bitmap = (Bitmap) data.getExtras().get("data");
        sendPic();
        break;
      default:
        break;
      }
    } else {
      uploadView.setEnabled(true);
    }

  }

  /**
   * 拍照后裁剪
   * 
   * @param f
   *          原始图片
   */
  protected void doCropPhoto(File f) {
    try {
      // 启动gallery去剪辑这个照片
      final Intent intent = getCropImageIntent(Uri.fromFile(f));
      // Uses the gallery request code so the cropped bitmap is handled by the same branch as a
      // picked one.
      startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
    } catch (Exception e) {
      Toast.makeText(this, "失败", Toast.LENGTH_LONG).show();
      uploadView.setEnabled(true);
    }
  }

  /**
   * Uses the same crop extras as getPhotoPickIntent, but applies them to an existing photo URI
   * through the crop action.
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

  /**
   * Uploads the current bitmap; refresh handles the reply under type 10, which also closes the
   * dialog and enables the tile again.
   */
  private void sendPic() {
    alertDialogShow();
    starttime = System.currentTimeMillis();
    MobclickAgent.onEvent(MyApplication.getInstance(), "upload_image_count");
    new Task(actID, 10, bitmap, UrlUtils.uploadImage("touxiang"));
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.label_view_bt_refresh:
      alertDialogShow();
      new Task(actID, 9, UrlUtils.getWriteLabel("touxiang"));
      break;
    // A delete button's position in buttons equals its image's index in bitmapList and
    // bitmapInfoList, because setImageList adds the buttons in image order.
    case R.id.image_item_bt_delete:
    case R.id.image_item_bt_delete1:
      debug("deleteBt onClick");
      try {
        final Button deleteBt = (Button) v;
        final int indexOf = buttons.indexOf(deleteBt);
        debug("indexOf:" + indexOf);

        // In lover mode the images form pairs (0,1), (2,3) and so on, so after confirmation
        // deleting one also drops its partner.
        if (isLover) {
          AlertDialog.Builder ab = new AlertDialog.Builder(this);
          ab.setTitle("删除这个头像将重新选择本组情侣头像。确定要删除吗？");
          ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              beyondMax = false;
              bitmapList.remove(indexOf);
              bitmapInfoList.remove(indexOf);
              buttons.remove(indexOf);

              try {
                // After the first removal, the partner of an even index (index+1) has shifted down
                // to index, while the partner of an odd index stays at index-1. With A,B,C,D,
                // deleting index 2 removes C and then D at 2; deleting index 3 removes D and then
                // C at 2.
                if (indexOf % 2 == 0) {
                  bitmapList.remove(indexOf);
                  bitmapInfoList.remove(indexOf);
                  buttons.remove(indexOf);
                } else {
                  bitmapList.remove(indexOf - 1);
                  bitmapInfoList.remove(indexOf - 1);
                  buttons.remove(indexOf - 1);
                }
              } catch (Exception e) {
                // If the deleted image had no partner, such as the last of an odd count, the
                // second removal throws and is only logged.
                exception(e);
              }
              setImageList();
            }
          });
          ab.setNegativeButton("取消", null);
          ab.create().show();
        } else {
          // Clearing beyondMax brings back the upload tile, since the count is now below 32.
          beyondMax = false;
          bitmapList.remove(indexOf);
          bitmapInfoList.remove(indexOf);
          buttons.remove(indexOf);
          setImageList();
        }
      } catch (Exception e) {
        exception(e);
      }
      break;
    case R.id.touxiang_write_bt_cancel:
      alertCancel();
      break;
    case R.id.touxiang_write_bt_submit:
      if (bitmapList.size() == 0) {
        toast("请上传至少一张图片");
        break;
      }
      if (isLover) {
        // Lover mode needs complete pairs, so an odd count blocks submitting.
        if (bitmapList.size() % 2 != 0) {
          toast("情侣头像需要两张才能组成一组");
          break;
        }
      }

      // Joins the stored upload replies as JSON array text: each one is followed by a comma and
      // the final comma is cut off, so replies {a} and {b} give "[{a},{b}]". The size check above
      // ensures at least one entry, so the substring never cuts the opening bracket.
      data = "[";
      for (int i = 0; i < bitmapInfoList.size(); i++) {
        data = data + bitmapInfoList.get(i) + ",";
      }
      data = data.substring(0, data.length() - 1);
      data = data + "]";

      // A top-level category is required; a sub-label is added after a comma only when one is
      // checked, giving e.g. "x,y".
      label = getCheckLabel(checkBoxs);
      if (StringUtils.isNotBlank(label)) {
        String checkLabel = getCheckLabel(checkBoxs1);
        if (StringUtils.isNotBlank(checkLabel)) {
          label = label + "," + checkLabel;
        }
        title = titleEt.getText().toString();
        RequestParams params = new RequestParams();
        params.put("action", "send_touxiang");
        params.put("title", title);
        params.put("label", label);
        params.put("data", data);
        // is_love is sent only in lover mode; otherwise the parameter is left out.
        if (isLover) {
          params.put("is_love", "true");
        }
        UrlUtils.addCookie(params);
        alertDialogShow();
        touxiang = new Touxiang();
        // refresh handles the reply under type 37.
        new Task(actID, 37, params, UrlUtils.getPostUrlForPublish());

      } else {
        toast("至少要选择一个分类");
      }
      break;
    default:
      break;
    }
  }

  /**
   * Returns the text of the first checked box in the list, or an empty string if none is checked;
   * with single-choice selection this is the chosen label.
   */
  private String getCheckLabel(ArrayList<CheckBox> list) {
    String string = "";
    for (int i = 0; i < list.size(); i++) {
      CheckBox checkBox = list.get(i);
      if (checkBox.isChecked()) {
        string = checkBox.getText().toString();
        break;
      }
    }
    return string;
  }

  /**
   * Handles the replies of the three task types started here: 9 for labels, 10 for one image
   * upload and 37 for publishing.
   */
  @Override
  public void refresh(Task task) {
    switch (task.getTaskType()) {
    case 9:
      labelList = (HashMap<String, ArrayList<String>>) task.getData();
      // A missing or empty label map shows a refresh button instead, whose click starts another
      // type 9 fetch.
      if (labelList != null && labelList.size() != 0) {
        findTextViewById(R.id.lable_view_title_text).setVisibility(View.VISIBLE);
        findLinearLayoutById(R.id.label_view_ll_refresh).setVisibility(View.GONE);
        labelView();
      } else {
        labelLl = (LinearLayout) findViewById(R.id.label_view_ll_label1);
        findTextViewById(R.id.lable_view_title_text).setVisibility(View.GONE);
        findLinearLayoutById(R.id.label_view_ll_refresh).setVisibility(View.VISIBLE);
        findButtonById(R.id.label_view_bt_refresh).setOnClickListener(this);
      }
      alertDialog.cancel();
      break;
    case 10:
      String request = (String) task.getData();
      try {
        // The upload reply is a JSON array and only its first object is read; that object's text
        // becomes this image's entry in the submitted data array.
        JSONObject jsonObject = new JSONArray(request).getJSONObject(0);// 展开获取多张数组的第一张
        durationtime = System.currentTimeMillis() - starttime;
        String result = jsonObject.getString("result");
        if (result.equals("error")) {
          message = jsonObject.getString("message");
          MobclickAgent.onEvent(MyApplication.getInstance(), "upload_image_failed");
          toast(message);
        }
        if (result.equals("ok")) {
          // TimeUtils.getTag turns the upload duration into a tag that is added to the event name.
          MobclickAgent.onEvent(MyApplication.getInstance(), "upload_image_" + TimeUtils.getTag(durationtime));
          MobclickAgent.onEvent(MyApplication.getInstance(), "upload_image_success");
          // The bitmap is stored only once the server accepts it, which keeps bitmapList and
          // bitmapInfoList the same length.
          bitmapList.add(bitmap);
          bitmapInfoList.add(jsonObject.toString());
          // 达到上限后不再显示上传按钮
          if (bitmapList.size() >= MAXCOUNT) {
            beyondMax = true;
          }
          setImageList();
        }
      } catch (JSONException e) {
        exception(e);
        allowSend = false;
      }
      // Runs after every reply, including errors and bad JSON, so the user can pick another image.
      uploadView.setEnabled(true);
      alertDialog.cancel();
      break;
    case 37:
      String requestWriteTouxiang = (String) task.getData();
      try {
        JSONObject jsonObject = new JSONObject(requestWriteTouxiang);
        String result = jsonObject.getString("result");
        if (result.equals("error")) {
          message = jsonObject.getString("message");
          toast(message);
        }
        if (result.equals("ok")) {
          // Builds the published item from the reply's "data" object, then fills in title, label,
          // time in whole seconds since the epoch, user and image count from local state.
          Touxiang touxiang = BeanUtils.jsonObjectToBean(Touxiang.class, jsonObject.getJSONObject("data"));
          touxiang.setTitle(title);
          touxiang.setLabel(label);
          touxiang.setTime(System.currentTimeMillis() / 1000);
          touxiang.setUser(MainService.user);
          touxiang.setImage_count(bitmapInfoList.size());
          toast("发布成功");
          // Hands the new item to SendObjManager under actID and returns actID to the caller
          // before closing.
          SendObjManager.getInstance().add(actID, touxiang);
          Intent intent = new Intent();
          intent.putExtra("actID", actID);
          setResult(RESULT_OK, intent);
          finish();
          animationForOld();
        }
      } catch (JSONException e) {
        exception(e);
        allowSend = false;
      }

      alertDialog.cancel();
      break;
    default:
      break;
    }
  }

  /**
   * Estimates a label checkbox's width in pixels as 17 dp per character plus 10%, plus 16 dp,
   * scaled by density. Four characters at density 2 give (4·17·1.1+16)·2 = 181.6, cut to 181.
   */
  private int getWidth(String labelValue) {
    double displayWidth;
    displayWidth = labelValue.length() * 17 * 1.1 + 6 + 10;
    return (int) (displayWidth * MainService.density);
  }

  /**
   * Fills the top-level row from the map's keys in HashMap order; clicking a top-level label
   * selects only that label and rebuilds the sub-label row from its list.
   */
  private void labelView() {
    Set<String> labelKeySet = labelList.keySet();
    String[] keys = new String[labelKeySet.size()];
    String[] keys1 = labelKeySet.toArray(keys);

    labelLl = (LinearLayout) findViewById(R.id.label_view_ll_label1);
    labelLl2 = (LinearLayout) findViewById(R.id.label_view_ll_label2);
    labelLl3 = findLinearLayoutById(R.id.label_view_ll_label3);
    checkBoxView(keys1, labelLl, checkBoxs);
    for (int i = 0; i < checkBoxs.size(); i++) {
      CheckBox checkBox = checkBoxs.get(i);
      checkBox.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          CheckBox cb = setCheckBoxs(v, checkBoxs);
          final String string = cb.getText().toString();
          ArrayList<String> arrayList = labelList.get(string);
          // With no sub-labels the second row is hidden and checkBoxs1 is emptied, so submit sends
          // only the top-level label.
          if (arrayList != null && arrayList.size() > 0) {
            labelLl2.setVisibility(View.VISIBLE);
            // The old sub-label boxes are removed from both the layout and checkBoxs1 before the
            // new set is added.
            labelLl3.removeAllViews();
            String[] arr = new String[arrayList.size()];
            String[] arr1 = arrayList.toArray(arr);
            checkBoxs1.clear();
            checkBoxView(arr1, labelLl3, checkBoxs1);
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
            labelLl2.setVisibility(View.GONE);
            labelLl3.removeAllViews();
            checkBoxs1.clear();
          }
        }
      });
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back always opens the exit confirmation instead of closing the screen.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      alertCancel();
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  /**
   * Lays out checkboxes in wrapping rows by keeping a running sum of estimated widths and starting
   * a new label_ll row once the sum reaches the screen width. With a 720 px screen and widths of
   * 300, 300 and 300, the first two share a row (600), and the third starts a new row with the sum
   * reset to 300. Margins are not counted in the sum.
   */
  private void checkBoxView(String[] arr, LinearLayout ll, ArrayList<CheckBox> checkBoxList) {
    int width = 0;
    int widthItem = 0;
    LinearLayout labelLl = (LinearLayout) inflate(R.layout.label_ll);
    ll.addView(labelLl);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    lp.setMargins((int) (5 * MainService.density), (int) (5 * MainService.density), 0, (int) (5 * MainService.density));

    for (int i = 0; i < arr.length; i++) {
      String labelValue = arr[i];
      widthItem = getWidth(labelValue);
      width = width + widthItem;
      if (width < MainService.screenWidth) {
        CheckBox checkBox = (CheckBox) inflate(R.layout.checkbox_label);
        checkBox.setText(labelValue);
        labelLl.addView(checkBox, lp);
        checkBoxList.add(checkBox);
      } else {
        // 当前行放不下，换到新的一行
        labelLl = (LinearLayout) inflate(R.layout.label_ll);
        ll.addView(labelLl);
        width = 0;
        width = width + widthItem;
        CheckBox checkBox = (CheckBox) inflate(R.layout.checkbox_label);
        checkBox.setText(labelValue);
        labelLl.addView(checkBox, lp);
        checkBoxList.add(checkBox);
      }
    }
  }

  /**
   * Makes the list single-choice by unchecking every box and then checking the clicked one, so
   * clicking a checked box leaves it checked instead of clearing it.
   */
  private CheckBox setCheckBoxs(View v, ArrayList<CheckBox> checkBoxList) {
    for (int j = 0; j < checkBoxList.size(); j++) {
      checkBoxList.get(j).setChecked(false);
    }
    CheckBox cb = (CheckBox) v;
    cb.setChecked(true);
    return cb;
  }

  /**
   * Asks before leaving; on confirmation the last picked bitmap is recycled if it is not already,
   * and the screen closes without publishing.
   */
  private void alertCancel() {
    AlertDialog.Builder ab = new AlertDialog.Builder(this);
    ab.setTitle("退出头像发布");
    ab.setMessage("是否真的退出头像发布？");
    ab.setPositiveButton("退出", new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (bitmap != null && !bitmap.isRecycled()) {
          bitmap.recycle();
        }
        finish();
        animationForOld();
      }
    });
    ab.setNegativeButton("取消", null);
    // Consumes the back key while the dialog is open, so only its buttons can close it.
    ab.setOnKeyListener(new DialogInterface.OnKeyListener() {

      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          return true;
        } else {
          return false;
        }
      }
    });
    ab.create().show();
  }
}
