/*
 * Shows an image in a GPUImageView and lets the user apply a GPUImage filter chosen from a button
 * strip built by GPUImageFilterTools.showFilters. The image comes from the intent's data URI, or
 * from the system picker when there is none. Each chosen filter gets an adjuster value set by its
 * type, and holding a "show original" view previews a plain GPUImageFilter until release. Rotate
 * buttons turn the bitmap by 90 degrees. OK saves the rendered picture under external storage and
 * returns its URI as the result.
 */
package com.landedor.ui.single;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.landedor.model.Task;
import com.landedor.ui.base.BaseActivity;
import com.landedor.zipai.ui.R;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import shouji.gexing.framework.utils.DebugUtils;

/**
 * 滤镜实现
 */
public class EditPhotoActivity extends BaseActivity {

	public static final String IMAGE_TEMP = "gexing";
	private static final int REQUEST_PICK_IMAGE = 0;

	private Uri uri;

	/**
	 * Filter currently on the view; mFilterAdjuster is rebuilt whenever switchFilterTo replaces
	 * it, so adjust calls always target this filter.
	 */
	private GPUImageFilter mFilter;
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;

	private GPUImageView mGPUImageView;
	private LinearLayout buttons;

	/**
	 * Last filter and type chosen from the strip, restored when the original preview is released;
	 * null and 0 until the first choice.
	 */
	private GPUImageFilter curFilter;
	private int curPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_photo);

		// 初始化滤镜按钮panel
		mGPUImageView = (GPUImageView) findViewById(R.id.main_activity_image_filter_iv_image);
		mGPUImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
		buttons = (LinearLayout) findViewById(R.id.rg_buttons);

		// 点击操作
		findViewById(R.id.main_activity_image_filter_ib_turnleft)
				.setOnClickListener(this);
		findViewById(R.id.main_activity_image_filter_ib_turnright)
				.setOnClickListener(this);
		findViewById(R.id.main_activity_image_filter_bt_cancel)
				.setOnClickListener(this);
		findViewById(R.id.main_activity_image_filter_bt_ok).setOnClickListener(
				this);

		// 点击原照片
		findViewById(R.id.main_activity_image_filter_show_original)
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						boolean result = true;
						// Down shows a plain filter and up restores the chosen one; other actions
						// return false, so they are not consumed.
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:

							switchFilterTo(new GPUImageFilter());
							mFilterAdjuster.adjust(1);
							mGPUImageView.requestRender();
							DebugUtils.debug("ori pic");
							break;
						case MotionEvent.ACTION_UP:
							switchFilterTo(curFilter);
							// Mirrors the chooser's switch so the restored filter gets the same
							// value; types without a case, such as 2 and 6, get no adjust call.
							switch (curPosition) {
							case 0:
								mFilterAdjuster.adjust(1);
								break;
							case 1:
								mFilterAdjuster.adjust(75);
								break;
							case 3:
								mFilterAdjuster.adjust(15);
								break;
							case 4:
								mFilterAdjuster.adjust(15);
								break;
							case 5:
								mFilterAdjuster.adjust(60);
								break;
							case 7:
								mFilterAdjuster.adjust(30);
								break;
							case 8:
								mFilterAdjuster.adjust(15);
								break;
							case 9:
								mFilterAdjuster.adjust(15);
								break;
							case 10:
								mFilterAdjuster.adjust(15);
								break;

							}
							mGPUImageView.requestRender();
							break;
						default:
							result = false;
						}
						return result;
					}
				});

		// Without a data URI the picker result arrives in onActivityResult, which loads the image
		// or closes the screen.
		uri = getIntent().getData();
		if (uri != null) {
			setGPUImage(uri);
		} else {
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
		}
	}

	/**
	 * bitmap url
	 */
	private void setGPUImage(Uri uri) {
		// 进行处理
		handleImage(uri);
		// 筛选滤镜
		GPUImageFilterTools.showFilters(this, buttons,
				new GPUImageFilterTools.OnGpuImageFilterChosenListener2() {
					// Called with a filter and its type from the strip: the filter is switched
					// first, so mFilterAdjuster belongs to it before adjust runs.
					@Override
					public void onGpuImageFilterChosenListener2(
							GPUImageFilter filter, int type) {
						switchFilterTo(filter);
						switch (type) {
						case 0:
							mFilterAdjuster.adjust(1);
							break;
						case 1:
							mFilterAdjuster.adjust(75);
							break;
						case 3:
							mFilterAdjuster.adjust(15);
							break;
						case 4:
							mFilterAdjuster.adjust(15);
							break;
						case 5:
							mFilterAdjuster.adjust(60);
							break;
						case 7:
							mFilterAdjuster.adjust(30);
							break;
						case 8:
							mFilterAdjuster.adjust(15);
							break;
						case 9:
							mFilterAdjuster.adjust(15);
							break;
						case 10:
							mFilterAdjuster.adjust(15);
							break;
						case 11:
							mGPUImageView.requestRender();
							// These types replace the given filter with a normal blend over a
							// drawable overlay; because filter is reassigned, curFilter stores the
							// blend filter.
							filter = new GPUImageNormalBlendFilter();
							((GPUImageTwoInputFilter) filter)
									.setBitmap(BitmapFactory.decodeResource(
											getResources(),
											R.drawable.filter_cover_night));
							switchFilterTo(filter);
							break;
						case 12:
							mGPUImageView.requestRender();
							filter = new GPUImageNormalBlendFilter();
							((GPUImageTwoInputFilter) filter)
									.setBitmap(BitmapFactory.decodeResource(
											getResources(),
											R.drawable.filter_cover_chris));
							switchFilterTo(filter);
							break;
						case 13:
							mGPUImageView.requestRender();
							filter = new GPUImageNormalBlendFilter();
							((GPUImageTwoInputFilter) filter)
									.setBitmap(BitmapFactory.decodeResource(
											getResources(),
											R.drawable.filter_cover_stars));
							switchFilterTo(filter);
							break;
						}
						mGPUImageView.requestRender();
						// Remembered for the original-preview touch handler.
						curFilter = filter;
						curPosition = type;
					}
				});

	}

	private void handleImage(Uri selectedImage) {
		mGPUImageView.setImage(selectedImage);
	}

	/**
	 * The filter is replaced only when none is set or the new one has a different class. A
	 * same-class filter keeps the existing instance and adjuster, and a null argument changes
	 * nothing once a filter is set.
	 */
	private void switchFilterTo(final GPUImageFilter filter) {
		if (mFilter == null
				|| (filter != null && !mFilter.getClass().equals(
						filter.getClass()))) {
			mFilter = filter;
			mGPUImageView.setFilter(mFilter);
			mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_activity_image_filter_ib_turnright: {// 右旋转
			turnRight();
			break;
		}
		case R.id.main_activity_image_filter_ib_turnleft: {// 左旋转
			turnLeft();
			break;
		}
		case R.id.main_activity_image_filter_bt_cancel:
			finish();
			animationForOld();
			break;
		case R.id.main_activity_image_filter_bt_ok:
			// The picture goes to external storage under "gexing" as filter_temp.jpg, and the
			// saved URI becomes the result data.
			mGPUImageView.saveToPictures(Environment
					.getExternalStorageDirectory() + "/gexing",
					"filter_temp.jpg", new GPUImage.OnPictureSavedListener() {
						@Override
						public void onPictureSaved(final Uri uri) {

							Intent intent = new Intent();
							intent.setData(uri);
							setResult(RESULT_OK, intent);
							finish();
							animationForOld();
						}
					});
			break;
		default:
			break;
		}

	}

	/** 向左旋转90度 */
	private boolean turnLeft() {
		// Rotates by building a new bitmap with a -90 degree matrix, so width and height swap.
		boolean exchange = true;
		Bitmap oldBitmap = mGPUImageView.getGPUImage().getImage();
		Matrix matrix_spin = new Matrix();
		matrix_spin.postRotate(-90);
		try {
			// 旋转90度
			mGPUImageView.setImage(Bitmap.createBitmap(oldBitmap, 0, 0,
					oldBitmap.getWidth(), oldBitmap.getHeight(), matrix_spin,
					false));
		} catch (Exception e) {
			// On failure the old bitmap is still recycled and false is returned with the view left
			// unchanged.
			exchange = false;
			if (oldBitmap != null) {
				oldBitmap.recycle();
			}
			return exchange;
		}

		// The old bitmap is recycled only after the rotated copy has been set and the view
		// refreshed.
		mGPUImageView.getGPUImage().refreshView();
		if (oldBitmap != null) {
			oldBitmap.recycle();
		}
		return exchange;
	}

	/** 向右旋转90度 */
	private boolean turnRight() {
		// Same steps as turnLeft with a +90 degree matrix.
		boolean exchange = true;
		Bitmap oldBitmap = mGPUImageView.getGPUImage().getImage();
		Matrix matrix_spin = new Matrix();
		matrix_spin.postRotate(90);
		try {
			mGPUImageView.setImage(Bitmap.createBitmap(oldBitmap, 0, 0,
					oldBitmap.getWidth(), oldBitmap.getHeight(), matrix_spin,
					false));
		} catch (Exception e) {
			exchange = false;
			if (oldBitmap != null) {
				oldBitmap.recycle();
			}
			return exchange;
		}

		mGPUImageView.getGPUImage().refreshView();
		if (oldBitmap != null) {
			oldBitmap.recycle();
		}
		return exchange;
	}

	@Override
	public void refresh(Task task) {
	}

	/**
	 * Only delegates to the base class.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_PICK_IMAGE:
			if (resultCode == RESULT_OK) {
				uri = data.getData();
				setGPUImage(uri);
			} else {
				// A cancelled pick closes the screen, since there is no image to edit.
				finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
