/*
 * Screen for composing a skin post. The user adds up to 32 gallery images, each one cropped,
 * edited and uploaded in turn, then publishes the title, the chosen category labels and the
 * collected upload replies together. onActivityResult moves each image through pick, crop (or a
 * local resize when no crop app exists) and edit, and sendPic then starts an upload Task whose
 * reply arrives in refresh. refresh also receives the label list requested in onCreate and the
 * publish reply, which it hands back to the caller through SendObjManager and setResult.
 * bitmapList and bitmapInfoList grow together, one entry per successful upload, and the delete
 * buttons collected in the same order give each image's index.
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
import android.text.Editable;
import android.text.TextWatcher;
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

public class WritePifuActivity extends WriteActivity {

    /**
     * Request codes for startActivityForResult. onActivityResult matches them, so they must stay
     * distinct for each result to reach the right step.
     */
    private final static int CAMERA_WITH_DATA = 0;

    private final static int PHOTO_PICKED_WITH_DATA = 1;

    private static final int EDIT_PHOTO_DATA = 9;

    private final static int CROP_PHOTO_DATA = 10;

    /**
     * Directory for camera captures and the crop output, built once when the class loads from the
     * external storage root.
     */
    private static final File PHOTO_DIR = new File(
            Environment.getExternalStorageDirectory() + "/DCIM/Camera");

    /**
     * Target file for a camera capture. It is saved and restored through the instance state so a
     * CAMERA_WITH_DATA result can still find it after the activity is recreated.
     */
    private File mCurrentPhotoFile;
    /**
     * Fixed output path for every crop, so each crop overwrites the last one. The CROP_PHOTO_DATA
     * branch reads it back from here.
     */
    private File mCropPhotoFile = new File(PHOTO_DIR, "crop_image.jpg");

    private EditText titleEt;
    private TextView shaitu_write_tv_title_count;
    private LinearLayout imageLl;
    private LinearLayout infoEt;
    private TextView imageCountTv;
    /**
     * Delete buttons in bitmapList order, rebuilt by setImageList. A button's index here is used
     * as the index of its image.
     */
    private ArrayList<Button> buttons;
    /**
     * Top-level category checkboxes. checkBoxs1 holds the second-level ones for the currently
     * chosen category.
     */
    private ArrayList<CheckBox> checkBoxs;
    private ArrayList<Bitmap> bitmapList;
    /**
     * True once MAXCOUNT images are held, which hides the upload tile. Any delete clears it.
     */
    private boolean beyondMax;
    /**
     * While false, setImageList hides the lover icon on every image row.
     */
    private boolean isLover;
    private String label;
    /**
     * Maps each top-level label to its sub-labels, as returned by task 9. Checkbox order follows
     * the map's key iteration order.
     */
    private HashMap<String, ArrayList<String>> labelList;

    private LinearLayout labelLl;
    private LinearLayout labelLl2;
    private LinearLayout labelLl3;
    private ArrayList<CheckBox> checkBoxs1;

    private Bitmap bitmap;// 页面显示的
    /**
     * saveBitmap is a 1/10 sample of the edited file. It becomes the thumbnail kept in bitmapList,
     * while bitmap is the larger decode that gets uploaded.
     */
    private Bitmap saveBitmap;// 保存的
    /**
     * Upload limit, matching the "/32" shown in the counter.
     */
    private static final int MAXCOUNT = 32;
    /**
     * Raw JSON of each successful upload reply, kept at the same index as its thumbnail and joined
     * into the publish data.
     */
    private ArrayList<String> bitmapInfoList;
    private String info;
    /**
     * data is the JSON array text built at submit. title and label are kept so the publish reply
     * can fill in the Shaitu.
     */
    private String data;
    private String title;
    /**
     * Intent extra that selects the label set to load and the category name in the label heading.
     */
    private String type;
    private String typeName;
    /**
     * The add-image tile. It is disabled while a pick or upload is in progress and enabled again
     * on a non-OK activity result or after an upload reply.
     */
    private View uploadView;
    private boolean allowSend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shaitu_write_new);
        // Restores the camera target saved in onSaveInstanceState, so a capture result delivered
        // after recreation still points at its file.
        mCurrentPhotoFile = StorageUtils.restorePhotoFile(savedInstanceState, mCurrentPhotoFile);

        type = getIntent().getStringExtra("type");
        typeName = getIntent().getStringExtra("typeName");

        buttons = new ArrayList<Button>();
        bitmapList = new ArrayList<Bitmap>();
        bitmapInfoList = new ArrayList<String>();

        imageLl = (LinearLayout) findViewById(R.id.shaitu_write_ll_image);
        imageCountTv = (TextView) findViewById(R.id.shaitu_write_tv_image_count);
        // Starts the counter at zero; setImageList overwrites it with the real count.
        imageCountTv.setText("0/32");

        findTextViewById(R.id.shaitu_write_tv_title).setText(
                "发表新皮肤");

        // ---------------------------------------------------标题
        titleEt = (EditText) findViewById(R.id.shaitu_write_et_title);
        shaitu_write_tv_title_count = (TextView) findViewById(R.id.shaitu_write_tv_title_count);
        infoEt = (LinearLayout) findViewById(R.id.shaitu_write_ll_info);
        // The description section is hidden; this screen posts only a title and images.
        infoEt.setVisibility(View.GONE);

        // Caps the title at 16 by StringUtils' count. When the count goes over, the text is cut,
        // written back and the cursor moved to the end, and setText runs this callback again with
        // the shorter text. The label shows the rounded count, so a count of 15.5 displays as
        // 16/16.
        titleEt.addTextChangedListener(new TextWatcher() {
            private int maxCount = 16;

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                String str = s.toString();

                float textCount = StringUtils.getTextCount(str);
                if (textCount > maxCount) {
                    str = StringUtils.getSubStringIfCountOut(str, maxCount);
                    titleEt.setText(str);
                    titleEt.setSelection(str.length());
                }
                textCount = StringUtils.getTextCount(str);

                shaitu_write_tv_title_count.setText(Math.round(textCount) + "/"
                        + maxCount);
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        checkBoxs = new ArrayList<CheckBox>();
        checkBoxs1 = new ArrayList<CheckBox>();

        // The progress dialog stays up until refresh handles the task-9 reply and cancels it.
        alertDialogShow();
        // task type 9: load the label list
        new Task(actID, 9, UrlUtils.getWriteLabel(type));
        // Both buttons share onClick, which switches on the view id.
        findButtonById(R.id.shaitu_write_bt_cancel)
                .setOnClickListener(this);
        findButtonById(R.id.shaitu_write_bt_submit)
                .setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        StorageUtils.savePhotoFile(outState, mCurrentPhotoFile);
    }

    /**
     * Rebuilds the grid from bitmapList: the upload tile first unless full, then one two-slot row
     * per pair of images. Row i shows images 2i and 2i+1, so with 5 images there are 3 rows and
     * the last row's second slot is hidden. Delete buttons are added in display order, so their
     * index in buttons equals the image index.
     */
    private void setImageList() {
        imageLl.removeAllViews();
        buttons.clear();
        if (!beyondMax) {
            initUploadBt();
        }
        for (int i = 0; i < getItemCount(); i++) {
            View imageView = inflate(R.layout.image_item_meitu);

            Bitmap bitmapItem = bitmapList.get(i * 2);
            if (bitmapItem != null) {
                ImageView imageIv = (ImageView) imageView
                        .findViewById(R.id.image_item_iv_image);
                imageIv.setImageBitmap(bitmapItem);
                Button deleteBt = (Button) imageView.findViewById(R.id.image_item_bt_delete);
                deleteBt.setOnClickListener(this);
                buttons.add(deleteBt);
            }
            Bitmap bitmapItem1 = null;
            // With an odd image count the last row has no second image. get throws, the catch
            // leaves bitmapItem1 null, and the second slot is hidden below.
            try {
                bitmapItem1 = bitmapList.get(i * 2 + 1);
            } catch (Exception e) {
            }
            if (bitmapItem1 != null) {
                ImageView imageIv = (ImageView) imageView
                        .findViewById(R.id.image_item_iv_image1);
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
            if (!isLover) {
                ImageView loverIv = (ImageView) imageView.findViewById(R.id.image_item_iv_lover);
                loverIv.setVisibility(View.GONE);
            }

            imageLl.addView(imageView);
        }
        debug("buttons.size():" + buttons.size());
        // Shows how many images are held against the 32 limit.
        imageCountTv.setText(bitmapList.size() + "/32");

    }

    /**
     * Rows needed at two images per row, rounding up: 5 gives 6/2 = 3, 4 gives 2, 0 gives 0.
     */
    protected int getItemCount() {
        int size = bitmapList.size();
        if (size % 2 == 1) {
            size += 1;
        }
        return size / 2;
    }

    /**
     * Builds the add-image tile from the row layout, with its delete button, second slot and lover
     * icon hidden. setImageList calls it right after clearing imageLl, so it becomes the first
     * child.
     */
    protected void initUploadBt() {

        uploadView = inflate(R.layout.image_item_meitu);
        ImageView imageIv = (ImageView) uploadView
                .findViewById(R.id.image_item_iv_image);
        imageIv.setBackgroundDrawable(getThemeDrawable(R.drawable.upload_bt));
        Button deleteBt = (Button) uploadView.findViewById(R.id.image_item_bt_delete);
        deleteBt.setOnClickListener(this);
        deleteBt.setVisibility(View.GONE);

        uploadView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String[] items = new String[]{"从相册选取"};

                new AlertDialog.Builder(WritePifuActivity.this)
                        .setTitle("选择相片")
                        .setItems(items,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Disabling the tile before the picker opens stops a
                                        // second pick from starting while this image is still
                                        // moving through crop, edit and upload.
                                        uploadView.setEnabled(false);
                                        getPicFromContent();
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

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilds the grid each time the activity becomes visible, including on return from the
        // picker, crop app or editor.
        setImageList();
    }

    /**
     * Back opens the exit confirmation instead of finishing; other keys go to the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            alertCancel();
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * Drives the image pipeline by request code: camera or gallery leads to crop, crop to decode
     * and editor, editor to decode and upload. Any non-OK result enables the tile again, so
     * cancelling a step ends the chain for that image.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_WITH_DATA:
                    debug("拍照 回来");
                    doCropPhoto(mCurrentPhotoFile);
                    break;
                case PHOTO_PICKED_WITH_DATA:
                    debug("相册 回来");
                    if (data != null) {
                        Uri originalUri = data.getData();
                        if (originalUri != null) {
                            doCropPhoto(originalUri);
                        }
                    }
                    break;
                case CROP_PHOTO_DATA:
                    debug("裁剪 回来");
                    // The crop app writes to mCropPhotoFile through EXTRA_OUTPUT. If the file is
                    // missing, the editor still opens with this Uri but bitmap keeps its earlier
                    // value.
                    Uri originalUri = Uri.fromFile(mCropPhotoFile);
                    if (mCropPhotoFile.exists()) {

                        ContentResolver resolver = getContentResolver();
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // First pass reads only the bounds. Height over 600, truncated, gives
                            // the sample factor: 1800 gives 3, so the decode is a third of the
                            // size; 500 gives 0, which is clamped to 1.
                            options.inJustDecodeBounds = true;
                            isNull("originalUri", originalUri);
                            bitmap = BitmapFactory.decodeStream(resolver.openInputStream(originalUri), null, options);
                            options.inJustDecodeBounds = false;
                            int be = (int) (options.outHeight / (float) 600);
                            if (be <= 0)
                                be = 1;
                            options.inSampleSize = be;
                            bitmap = BitmapFactory.decodeStream(resolver.openInputStream(originalUri), null, options);
                        } catch (FileNotFoundException e) {
                            exception(e);
                        }
                    }
                    // The editor receives the decoded bitmap through SendObjManager and the crop
                    // file as the intent data.
                    startPhotoEditActivity(originalUri);

                    break;
                case EDIT_PHOTO_DATA:

                    if (data != null) {
                        Uri uri = data.getData();

                        // The editor returns a file Uri, and its path is opened directly as a
                        // File.
                        String path = uri.getPath();
                        File file = new File(path);
                        try {

                            // Same two-pass decode as the crop branch, aiming at about 600 pixels
                            // of height, for the image that sendPic uploads.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
                            options.inJustDecodeBounds = false;
                            int be = (int) (options.outHeight / (float) 600);
                            if (be <= 0)
                                be = 1;
                            options.inSampleSize = be;
                            bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);

                            // Reuses the options with a fixed sample of 10 to decode a much
                            // smaller copy, stored as the thumbnail once the upload succeeds.
                            options.inSampleSize = 10;
                            saveBitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);

                            sendPic();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                    }

                    break;
            }
        } else {
            // Any cancelled or failed step enables the add tile again so the user can retry.
            uploadView.setEnabled(true);
        }
    }

    /**
     * Registers the bitmap with SendObjManager under actID and passes actID in the intent, so the
     * editor can look it up. The editor's result returns as EDIT_PHOTO_DATA.
     */
    private void startPhotoEditActivity(Uri uri) {
        SendObjManager.getInstance().add(actID, bitmap);
        Intent intent = new Intent(this, EditPhotoActivity.class);
        intent.putExtra("actID", actID);
        intent.setData(uri);
        startActivityForResult(intent, EDIT_PHOTO_DATA);
        animationForNew();
    }

    /**
     * Crops saveBitmap to a square from the top-left corner, with the shorter edge as its side:
     * 600x400 becomes 400x400 covering x 0 to 399.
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

    /**
     * Upload start time in milliseconds, used by refresh for the elapsed-time event.
     */
    long starttime = 0;

    /**
     * Shows the progress dialog, stamps the start time and uploads bitmap. The reply arrives in
     * refresh as task type 10.
     */
    private void sendPic() {
        alertDialogShow();

        starttime = System.currentTimeMillis();

        MobclickAgent.onEvent(MyApplication.getInstance(), "upload_image_count");
        // task type 10: image upload
        new Task(actID, 10, bitmap, UrlUtils.uploadImage("qqpifu"));
    }

    /**
     * Crop path for a camera file, always 4:6 portrait. If no activity handles the crop action,
     * the image is downsampled locally and goes straight to the editor; other failures only show a
     * toast.
     */
    protected void doCropPhoto(File f) {
        try {
            // Start a zoomable crop activity
            Intent intent = getCropImageIntent(Uri.fromFile(f));
            if (intent != null) {
                startActivityForResult(intent, CROP_PHOTO_DATA);
            }
        } catch (ActivityNotFoundException e) {
            Log.e("TAGE", "cant crop", e);
            reSizeImage(Uri.fromFile(f));
            startPhotoEditActivity(Uri.fromFile(f));
        } catch (Exception e) {
            Toast.makeText(this, "失败", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Reads the picked image's bounds to choose the crop orientation. Width at or below height
     * uses 400x600, so squares count as portrait; 1920x1080 uses 600x400. The fallback matches the
     * File overload, and a failure to open the stream ends in the toast.
     */
    protected void doCropPhoto(Uri uri) {
        // Start a zoomable crop activity

        try {
            ContentResolver resolver = getContentResolver();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(resolver.openInputStream(uri), null, options);
            options.inJustDecodeBounds = false;
            debug("width:" + options.outWidth + "/n height:" + options.outHeight);

            Intent intent;
            if (options.outWidth <= options.outHeight) {
                intent = getPhotoCropIntent400x600(uri);
            } else {
                intent = getPhotoCropIntent600x400(uri);
            }
            if (intent != null) {
                startActivityForResult(intent, CROP_PHOTO_DATA);
            }
        } catch (ActivityNotFoundException e) {
            Log.e("TAGE", "cant crop", e);
            reSizeImage(uri);
            startPhotoEditActivity(uri);
        } catch (Exception e) {
            Toast.makeText(this, "失败", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the system crop intent, which writes a 400x600 JPEG into mCropPhotoFile instead of
     * returning data. Without mounted external storage it shows a toast and returns null, and
     * callers then start nothing.
     */
    private Intent getPhotoCropIntent400x600(Uri uri) {
        Intent intent = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            PHOTO_DIR.mkdir();// 创建照片的存储目录
            intent = new Intent("com.android.camera.action.CROP", null);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("outputX", 400);// 截图的高宽 与 下面的AspectX,AspectY比例相同 否则不能截图
            intent.putExtra("outputY", 600);
            intent.putExtra("aspectX", 4);
            intent.putExtra("aspectY", 6);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCropPhotoFile));

            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        } else {
            toast("没有sd卡");
        }
        return intent;
    }

    /**
     * Landscape version of the crop intent: only the output size and aspect are swapped to 600x400
     * and 6:4.
     */
    private Intent getPhotoCropIntent600x400(Uri uri) {
        Intent intent = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            PHOTO_DIR.mkdir();// 创建照片的存储目录
            intent = new Intent("com.android.camera.action.CROP", null);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("outputX", 600);// 截图的高宽 与 下面的AspectX,AspectY比例相同 否则不能截图
            intent.putExtra("outputY", 400);
            intent.putExtra("aspectX", 6);
            intent.putExtra("aspectY", 4);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCropPhotoFile));

            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        } else {
            toast("没有sd卡");
        }
        return intent;
    }

    /**
     * Fallback decode when no crop app exists. It samples by the longer edge so the result ends
     * near 600 px: 2400x1600 gives 2400/600 = 4, and 1000x3000 gives 5. The result lands in bitmap
     * for startPhotoEditActivity.
     */
    private void reSizeImage(Uri uri) {
        ContentResolver resolver = getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            isNull("originalUri", uri);
            bitmap = BitmapFactory.decodeStream(resolver.openInputStream(uri), null, options);
            options.inJustDecodeBounds = false;
            int be;
            if (options.outHeight >= options.outWidth) {
                be = (int) (options.outHeight / (float) 600);
            } else {
                be = (int) (options.outWidth / (float) 600);
            }
            if (be <= 0)
                be = 1;
            options.inSampleSize = be;
            bitmap = BitmapFactory.decodeStream(resolver.openInputStream(uri), null, options);

        } catch (FileNotFoundException e) {
            exception(e);
        }
    }

    /**
     * Same 400x600 portrait setup as getPhotoCropIntent400x600; the camera-file crop path uses it.
     */
    public Intent getCropImageIntent(Uri photoUri) {
        Intent intent = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            PHOTO_DIR.mkdir();// 创建照片的存储目录
            intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(photoUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("outputX", 400);
            intent.putExtra("outputY", 600);
            intent.putExtra("aspectX", 4);
            intent.putExtra("aspectY", 6);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCropPhotoFile));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        } else {
            toast("没有sd卡");
        }
        return intent;
    }

    /**
     * 调用照相机
     */
    private void getPicFromCapture() {

        // Names a new file in PHOTO_DIR by timestamp and tells the camera to write there.
        // mCurrentPhotoFile keeps it for the CAMERA_WITH_DATA branch.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            PHOTO_DIR.mkdir();// 创建照片的存储目录
            mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            Uri uri = Uri.fromFile(mCurrentPhotoFile);
            uri.toString();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));

            startActivityForResult(intent, CAMERA_WITH_DATA);
        } else {
            toast("没有sd卡");
        }

    }

    /**
     * The quoted IMG is literal text and the rest is the local date and time to the second, so two
     * captures in the same second get the same name.
     */
    private String getPhotoFileName() {

        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * 从相册中获取
     */
    private void getPicFromContent() {

        Intent intent;
        try {
            // Opens the gallery picker, whose result returns as PHOTO_PICKED_WITH_DATA. Any
            // exception only shows a toast.
            intent = getPhotoPickIntent();
            if (intent != null) {
                startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
            }
        } catch (Exception e) {
            Toast.makeText(this, "错误", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * GET_CONTENT limited to image types. The returned content Uri is read through ContentResolver
     * in doCropPhoto(Uri).
     */
    protected Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.image_item_bt_delete:
        case R.id.image_item_bt_delete1:
            try {
                Button b = (Button) v;
                // The button's position in buttons is its image's index in bitmapList and
                // bitmapInfoList, so all three drop that index together before the grid is
                // rebuilt. An unknown button gives -1, remove throws, and the catch logs it.
                int index = buttons.indexOf(b);

                // A delete always leaves room, so the upload tile returns on rebuild.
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
            new Task(actID, 9, UrlUtils.getWriteLabel(type));
            break;
        case R.id.shaitu_write_bt_cancel:
            alertCancel();
            break;
        case R.id.shaitu_write_bt_submit:
            if (bitmapList.size() == 0) {
                toast("请上传至少一张图片");
                break;
            }
            // Joins the stored upload replies into JSON array text: {a} and {b} become [{a},{b}]
            // once the trailing comma is cut. The size check above ensures at least one entry, so
            // the cut never removes the opening bracket.
            data = "[";
            for (int i = 0; i < bitmapInfoList.size(); i++) {
                data += bitmapInfoList.get(i) + ",";
            }
            data = data.substring(0, data.length() - 1);
            data += "]";

            // Only the first checked box in each list counts. A top-level label is required, and a
            // sub-label is optional and appended after a comma.
            label = getCheckLabel(checkBoxs);
            if (StringUtils.isNotBlank(label)) {
                String checkLabel1 = getCheckLabel(checkBoxs1);
                if (StringUtils.isNotBlank(checkLabel1)) {
                    label += "," + checkLabel1;
                }
                title = titleEt.getText().toString();

                RequestParams params = new RequestParams();
                params.put("action", "send_qqpifu");
                params.put("title", title);
                params.put("label", label);
                params.put("data", data);
                params.put("size", "600");
                UrlUtils.addCookie(params);
                // task type 11: publish
                new Task(actID, 11, params, UrlUtils.getPostUrlForPublish());

                alertDialogShow();
            } else {
                toast("至少要选择一个分类");
            }

            break;

        }
    }

    /**
     * Returns the text of the first checked box, or an empty string when none is checked, which
     * the submit check treats as blank.
     */
    private String getCheckLabel(ArrayList<CheckBox> checkBoxList) {
        for (int i = 0; i < checkBoxList.size(); i++) {
            CheckBox cb = checkBoxList.get(i);
            if (cb.isChecked()) {
                return cb.getText().toString();
            }
        }
        return "";
    }

    /**
     * Only the positive button finishes, through finishThis. The key listener returns true for
     * Back, so Back neither dismisses this dialog nor reaches onKeyDown.
     */
    private void alertCancel() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("退出皮肤发布");
        ab.setMessage("是否真的退出皮肤发布？");
        ab.setPositiveButton("退出", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                finishThis();

            }
        });
        ab.setNegativeButton("取消", null);

        ab.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean b = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    b = true;
                }
                return b;
            }
        });

        ab.create().show();
    }

    /**
     * Recycles the working bitmap and every thumbnail before finishing, so none of them may be
     * drawn afterwards.
     */
    private void finishThis() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        for (int i = 0; i < bitmapList.size(); i++) {
            Bitmap bitmap = bitmapList.get(i);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        finish();
        animationForOld();
    }

    /**
     * Elapsed upload time in milliseconds, passed to TimeUtils.getTag to name an analytics event.
     */
    long durationtime = 0;

    /**
     * Callback for finished Tasks, branching on the type number each was created with. Each branch
     * ends by cancelling the progress dialog opened when its task started.
     */
    public void refresh(Task task) {
        switch (task.getTaskType()) {
            case 9:
                labelList = (HashMap<String, ArrayList<String>>) task.getData();

                // A missing or empty label map shows the refresh row instead, whose button runs
                // task 9 again through onClick.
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
                    debug("task data:" + (String) task.getData());
                    // The upload reply is a JSON array. Its first object carries result and, on
                    // error, message.
                    JSONObject jo = new JSONArray((String) task.getData())
                            .getJSONObject(0);

                    durationtime = System.currentTimeMillis() - starttime;

                    String result = jo.getString("result");
                    if (result.equals("error")) {
                        toast(jo.getString("message"));
                        MobclickAgent.onEvent(MyApplication.getInstance(), "upload_image_failed");
                    }
                    if (result.equals("ok")) {
                        MobclickAgent.onEvent(MyApplication.getInstance(), "upload_image_" + TimeUtils.getTag(durationtime));

                        MobclickAgent.onEvent(MyApplication.getInstance(), "upload_image_success");
                        // Recycles the upload-size decode. Only the smaller saveBitmap is kept,
                        // paired at the same index with the reply JSON that becomes part of the
                        // publish data.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }

                        bitmapList.add(saveBitmap);
                        bitmapInfoList.add(jo.toString());
                        // Reaching 32 makes the next rebuild leave out the upload tile.
                        if (bitmapList.size() >= MAXCOUNT) {
                            beyondMax = true;
                        }

                        setImageList();
                    }

                } catch (JSONException e) {
                    exception(e);
                    allowSend = false;
                }

                // Runs after the reply is handled, including after a JSON parse failure, so
                // another image can be added.
                uploadView.setEnabled(true);
                alertDialog.cancel();
                break;
            case 11:
                try {
                    // The publish reply is a single JSON object, unlike the array returned by the
                    // upload.
                    JSONObject jo = new JSONObject((String) task.getData());
                    String result = jo.getString("result");
                    if (result.equals("error")) {
                        toast(jo.getString("message"));
                    }
                    if (result.equals("ok")) {
                        JSONObject data = jo.getJSONObject("data");
                        Shaitu shaitu = (Shaitu) BeanUtils.jsonObjectToBean(Shaitu.class, data);
                        // Builds a name from the first image URL and puts it at the front of
                        // image_array. The text before the last dot is split on underscores and
                        // the first part kept: a/b_x.jpg becomes a/b_160x298_5.jpg.
                        String image = (String) shaitu.getImage_array().get(0);
                        int index = image.lastIndexOf(".");
                        String[] imageStr = image.substring(0, index).split("_");
                        String imageName = imageStr[0] + "_160x298_5." + image.substring(index + 1);
                        shaitu.getImage_array().add(0, imageName);

                        shaitu.setTitle(title);

                        shaitu.setLabel(label);
                        GeXingLog.logStr(WritePifuActivity.class, "time:" + (System.currentTimeMillis() / 1000));
                        // Time is in seconds. Title and label are the values captured at submit,
                        // and the count is the number of uploaded images.
                        shaitu.setTime(System.currentTimeMillis() / 1000);
                        shaitu.setUser(MainService.user);
                        shaitu.setImage_count(bitmapInfoList.size());

                        toast("发布成功");

                        // The caller gets the new Shaitu from SendObjManager under actID, which is
                        // also put in the result intent.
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

    /**
     * Puts the top-level labels into the first container. Checking one makes it the only checked
     * box and fills the second level from labelList. A label with no sub-labels hides the second
     * level and empties checkBoxs1, so submit then finds no sub-label.
     */
    private void labelView() {
        Set<String> labelListSet = labelList.keySet();
        String[] strs = new String[labelListSet.size()];
        strs = labelListSet.toArray(strs);

        findTextViewById(R.id.lable_view_title_text).setText(
                "给" + TypeUtils.getTypeName(type) + "添加分类");
        labelLl = (LinearLayout) findViewById(R.id.label_view_ll_label1);
        labelLl2 = (LinearLayout) findViewById(R.id.label_view_ll_label2);
        labelLl3 = findLinearLayoutById(R.id.label_view_ll_label3);
        checkBoxView(strs, labelLl, checkBoxs);

        for (int i = 0; i < checkBoxs.size(); i++) {
            CheckBox checkBox = checkBoxs.get(i);
            checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CheckBox cb = setCheckBoxs(v, checkBoxs);
                    String text = cb.getText().toString();
                    ArrayList<String> arrayList = labelList.get(text);
                    if (arrayList != null && arrayList.size() > 0) {
                        labelLl2.setVisibility(View.VISIBLE);
                        // Removing the old sub-label rows and clearing the list first keeps
                        // checkboxes from the previous choice out of getCheckLabel.
                        labelLl3.removeAllViews();
                        String[] strs = new String[arrayList.size()];
                        strs = arrayList.toArray(strs);

                        checkBoxs1.clear();
                        checkBoxView(strs, labelLl3, checkBoxs1);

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
                        checkBoxs1.clear();
                        labelLl2.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Radio-style choice: every box in the list is unchecked, then the clicked one is checked. A
     * click that had just unchecked a box therefore leaves it checked.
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
     * Lays out label checkboxes in horizontal rows, each a fresh label_ll added to ll, using
     * getWidth estimates rather than measured views. At screen width 720 and density 2, each
     * two-character label counts 106, so six fit (636) and the seventh (742) starts a new row.
     * Margins are 5 dp on the left, top and bottom.
     */
    private void checkBoxView(String[] strs, LinearLayout ll,
                              ArrayList<CheckBox> checkBoxList) {
        LinearLayout ll1 = (LinearLayout) inflate(R.layout.label_ll);
        ll.addView(ll1);
        int llWidth = 0;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins((int) (MainService.density * 5), (int) (MainService.density * 5), 0,
                (int) (MainService.density * 5));
        for (int i = 0; i < strs.length; i++) {
            String s = strs[i];
            int labelWidth = getWidth(s);
            llWidth += labelWidth;
            if (llWidth < MainService.screenWidth) {
                CheckBox checkBox1 = (CheckBox) inflate(R.layout.checkbox_label);
                checkBox1.setText(s);
                ll1.addView(checkBox1, lp);
                checkBoxList.add(checkBox1);
            } else {
                ll1 = (LinearLayout) inflate(R.layout.label_ll);
                ll.addView(ll1);
                llWidth = 0;
                llWidth += labelWidth;
                CheckBox checkBox1 = (CheckBox) inflate(R.layout.checkbox_label);
                checkBox1.setText(s);
                ll1.addView(checkBox1, lp);
                checkBoxList.add(checkBox1);
            }
        }
    }

    /**
     * Estimated pixel width: 17 per character times 1.1, plus 16, times density. Four characters
     * at density 1.5 give (74.8 + 16) * 1.5 = 136.2, truncated to 136.
     */
    private int getWidth(String text) {
        return (int) ((text.length() * 17 * 1.1 + 6.0 + 10.0) * MainService.density);
    }
}
