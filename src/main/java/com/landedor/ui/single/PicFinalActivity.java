/*
 * Full-screen viewer for a set of images fetched by id. onCreate reads the intent extras, shows a
 * loading dialog and starts a Task of type 43. refresh parses the JSON array of image URLs, puts
 * them in an ImageViewPagerAdapter and, the first time only, jumps to the requested position and
 * installs the page-change and touch listeners. The touch listener tells taps, double taps, drags
 * and pinches apart and passes them to curPage, the PagerImageView of the current page. The title
 * bar fades out after about three idle seconds and taps toggle it, both through the handler. The
 * "more" menu saves the current image or sets it as wallpaper.
 */
package com.landedor.ui.single;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.landedor.model.Shaitu;
import com.landedor.model.Task;
import com.landedor.ui.base.BaseActivity;
import com.landedor.utils.DebugUtils;
import com.landedor.utils.StorageUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.view.imageviewpager.ImageViewPagerAdapter;
import com.landedor.view.imageviewpager.PagerImageView;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class PicFinalActivity extends BaseActivity {
	public static final String ORI_PIC_URL = "imageUrl";

	private ImageLoader imageLoader;
	private String imageUrl;
	private String type;
	private LinearLayout imageLl;
	private LinearLayout clickLl;
	private LinearLayout noitemLl;
	private RelativeLayout titleRl;
	private ViewPager mPager;
	private AlphaAnimation titleAnimation;
	/**
	 * True while the title bar is hidden; it only changes when a fade animation ends.
	 */
	private boolean isHide;
	private Timer timer;
	private Timer clickTimer;
	private AlertDialog alertDialog;
	private ImageViewPagerAdapter pagerAdapter;
	private List<String> imageList;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Down times of the last two touches, used to tell a single tap from a double tap; zero or
	 * negative means no touch is recorded.
	 */
	private long firstClickDownTime;
	private long secondClickDownTime;
	private long id;
	private Shaitu shaitu;
	/**
	 * Index of the image to show first, applied once in InitViewPager.
	 */
	private int position;
	private long downScreen;
	private boolean isFirstDown = true;
	/**
	 * Page that receives gestures; it changes in onPageSelected.
	 */
	PagerImageView curPage;
	// 动作标志
	private final int NONE = 0;
	private final int DRAG = 1;
	private final int ZOOM = 2;
	/**
	 * Gesture state: DRAG after one finger goes down, ZOOM after a second finger, NONE after
	 * release.
	 */
	int mode = NONE;
	float mStartX = 0;
	boolean drag = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_final);
		getScreen();
		titleRl = findRelativeLayoutById(R.id.pic_final_rl_title);
		imageUrl = getIntent().getStringExtra("imageUrl");
		type = getIntent().getStringExtra("type");
		id = getIntent().getLongExtra("id", 0);
		position = getIntent().getIntExtra("position", 0);

		debug("oncreate");
		debug("loadUrl:" + imageUrl);

		// The listener is enabled only when the sensor can report orientation, and onDestroy
		// disables it.
		orientationEventListener = new MyOrientationEventListener(this,
				SensorManager.SENSOR_DELAY_NORMAL);
		if (orientationEventListener.canDetectOrientation()) {
			orientationEventListener.enable();
		}

		imageLoader = ImageLoader.getInstance();
		imageLl = findLinearLayoutById(R.id.pic_final_ll_image);
		// The pager is built in code and added to imageLl instead of coming from the layout.
		mPager = new ViewPager(this);
		mPager.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		mPager.setBackgroundColor(Color.TRANSPARENT);
		imageLl.addView(mPager, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		noitemLl = findLinearLayoutById(R.id.pic_final_ll_noitem);
		findButtonById(R.id.pic_final_bt_retry).setOnClickListener(this);
		findButtonById(R.id.pic_final_bt_cancel).setOnClickListener(this);
		findButtonById(R.id.pic_final_bt_more).setOnClickListener(this);

		// The loading dialog stays open until refresh receives the image list and cancels it.
		if ((alertDialog = getAlertDialog()) != null)
			alertDialog.show();
		else
			alertDialog = getAlertDialog();

		// Fades the title out over one second, then removes it and sets isHide.
		titleAnimation = new AlphaAnimation(1.0f, 0.0f);
		titleAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				debug("handler 2");
				titleRl.setVisibility(View.GONE);
				isHide = true;
			}
		});
		titleAnimation.setDuration(1000);

		timer = new Timer();
		// Runs on a timer thread every second and counts the seconds in a row the title is
		// visible; at the third it posts message 0 so the fade starts on the UI thread, and a
		// hidden title resets the count.
		timer.schedule(new TimerTask() {
			private int count = 0;

			public void run() {
				if (!isHide) {
					count++;

				} else {
					count = 0;
				}

				if (count == 3) {
					count = 0;
					debug("handler");
					handler.sendMessage(handler.obtainMessage(0));
				}
			}
		}, 1000, 1000);

		debug("shaitu id:" + id);
		// An id of 0 means none was passed, so nothing is requested and the dialog stays open.
		if (id != 0) {
			new Task(actID, 43, UrlUtils.getDetail(id, type));
		}
	}

	/**
	 * Fades the title in if it is hidden and out if it is visible, over 500 ms; the visibility and
	 * isHide change only when the animation ends.
	 */
	public void hideTitle() {
		AlphaAnimation aa;

		if (isHide) {
			aa = new AlphaAnimation(0.0f, 1.0f);
			aa.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// isHide still holds its old value here, so true gives VISIBLE before the flag
					// flips to false.
					titleRl.setVisibility(isHide ? View.VISIBLE : View.GONE);
					isHide = !isHide;
				}
			});
		} else {
			aa = new AlphaAnimation(1.0f, 0.0f);
			aa.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					titleRl.setVisibility(isHide ? View.VISIBLE : View.GONE);
					isHide = !isHide;
				}
			});
		}

		aa.setDuration(500);
		titleRl.startAnimation(aa);
		debug("hide title");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both timers are stopped so no message reaches the handler after the activity is gone.
		timer.cancel();
		timer = null;
		if (clickTimer != null) {
			clickTimer.cancel();
			clickTimer = null;
		}
		orientationEventListener.disable();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_final_ll_image:
			hideTitle();
			break;
		case R.id.pic_final_bt_more:
			// Item 0 saves, item 1 sets the wallpaper and item 2, "cancel", matches no case, so it
			// only closes the dialog.
			new AlertDialog.Builder(PicFinalActivity.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(new String[] { "保存到本地", "设为壁纸", "取消" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										downloadToLocal();
										break;
									case 1:
										setWallPaper();
										break;
									}
								}
							}).show();
			break;
		case R.id.pic_final_bt_cancel:
			finish();
			animationForOld();
			break;

		}
	}

	private void downloadToLocal() {
		// Needs pagerAdapter, so it only works once refresh has delivered the image list.
		String image = pagerAdapter.getList().get(mPager.getCurrentItem());

		// Every "_600x" is removed from the URL before the image is requested.
		imageLoader.loadImage(image.replace("_600x", ""),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View arg1,
							Bitmap loadedImage) {

						String filename = StorageUtils.getFileName(imageUri);
						StorageUtils.storeInSD(loadedImage, filename);
						// The toast and the media scan use external storage plus "/gexing/" plus
						// the file name; scanning that file adds it to the media store so gallery
						// apps list it.
						String path = Environment
								.getExternalStorageDirectory().getAbsolutePath();
						toast("图片已保存到:" + path + "/" + "gexing" + "/" + filename);
						MediaScannerConnection.scanFile(PicFinalActivity.this,
								new String[] { path + "/" + "gexing" + "/"
										+ filename }, null, null);

					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});
	}

	private void setWallPaper() {
		String image = pagerAdapter.getList().get(mPager.getCurrentItem());

		imageLoader.loadImage(image.replace("_600x", ""),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						toast("壁纸设置失败");
					}

					@Override
					public void onLoadingComplete(String imageUri, View arg1,
							Bitmap loadedImage) {
						try {
							// The wallpaper is set only from a bitmap that exists and is not
							// recycled; otherwise the failure toast appears.
							if (loadedImage != null
									&& !loadedImage.isRecycled()) {
								PicFinalActivity.this
										.setWallpaper(loadedImage);
								toast("设置壁纸成功");
							} else {
								toast("壁纸设置失败");
							}
						} catch (IOException e) {
							exception(e);
							toast("壁纸设置失败");
						}
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});
	}

	/**
	 * Makes InitViewPager run only once, even if refresh is called again.
	 */
	boolean first = true;

	@Override
	public void refresh(Task task) {
		switch (task.getTaskType()) {
		// 43 is the task type started in onCreate for the image detail request.
		case 43:
			detailShaitu(task);
			// Each refresh builds a new adapter over the freshly parsed list.
			pagerAdapter = new ImageViewPagerAdapter(this, imageList,
					mPager);
			mPager.setAdapter(pagerAdapter);
			if (first) {
				InitViewPager();
				first = false;
			}
			alertDialog.cancel();
			debug("pic final activity2 refresh");
			break;
		}
	}

	private void detailShaitu(Task task) {
		// On a parse error the entries read so far stay in the list, which may leave it empty.
		imageList = new ArrayList<String>();
		String images = (String) task.getData();
		debug("shaitu images:" + images);
		try {
			JSONArray ja = new JSONArray(images);
			for (int i = 0; i < ja.length(); i++) {
				imageList.add(ja.getString(i));
			}
		} catch (Exception e) {
			exception(e);
		}
		for (String image : imageList) {
			debug("image before:" + image);
			image = image.replace("_600x", "");
			debug("image after:" + image);
		}
	}

	
	/**
	 * Runs on the main thread: message 0 comes from the auto-hide timer, message 1 from the tap
	 * timers.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				debug("handler 1");
				titleRl.startAnimation(titleAnimation);
				break;
			case 1:// 隐藏title

				hideTitle();

				break;
			}
		}
	};

	private void getScreen() {
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
	}

	private void InitViewPager() {
		mPager.setCurrentItem(position);
		// The adapter's current view becomes the first gesture target.
		curPage = (PagerImageView) pagerAdapter.getCurrentView();

		mPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {

				debug("now page is " + arg0);
				// The page being left is reset, and the new one is found by a view tag equal to
				// its URL.
				curPage.setInit();
				curPage = (PagerImageView) mPager.findViewWithTag(pagerAdapter
						.getList().get(arg0));
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		mPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: // 按下
					// A value of zero or -1 makes this the first touch; otherwise it is recorded
					// as the second.
					if (firstClickDownTime <= 0) {
						firstClickDownTime = System.currentTimeMillis();
					} else {
						secondClickDownTime = System.currentTimeMillis();
					}
					mode = DRAG;
					mStartX = event.getRawX();
					curPage.init(event);
					break;
				case MotionEvent.ACTION_UP:

					long tempTime = System.currentTimeMillis();

					// With two downs recorded, a release within 300 ms of the second down
					// schedules a title toggle 200 ms later. A release within 300 ms of the first
					// down counts as a double tap: the image returns to real size and both times
					// go back to -1. Example: downs at 0 and 250 ms, release at 280 ms, gives a
					// toggle and a double tap. Otherwise the second down becomes the first.
					if (secondClickDownTime > 0) {
						long disMillis = tempTime - firstClickDownTime;
						if (tempTime - secondClickDownTime < 300) {
							DebugUtils.debug("单机2");
							clickTimer = new Timer();
							clickTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									DebugUtils.debug("单机2 run");
									handler.sendMessage(handler
											.obtainMessage(1));
								}
							}, 200);
						}
						if (disMillis <= 300) { // 双击
							debug("双击");
							curPage.setRealSize();
							firstClickDownTime = -1;
							secondClickDownTime = -1;
						} else {
							firstClickDownTime = secondClickDownTime;
							secondClickDownTime = -1;
						}
					} else {
						// With one down recorded, a press shorter than 300 ms schedules a title
						// toggle after 200 ms.
						if (tempTime - firstClickDownTime < 300) {
							DebugUtils.debug("单机1");
							clickTimer = new Timer();
							clickTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									DebugUtils.debug("单机1 run");
									handler.sendMessage(handler
											.obtainMessage(1));
								}
							}, 200);
						}
					}

					Log.d("TAGD", "current mode:" + mode);
					// up receives the mode before it is reset, so the page knows whether a drag or
					// a zoom ended.
					curPage.up(mode);
					mode = NONE;
					curPage.setView();
					break;

				// A second finger switches to zoom and records the starting distance between the
				// fingers.
				case MotionEvent.ACTION_POINTER_2_DOWN: // 多指
					mode = ZOOM;
					curPage.getOldDist(event);
					break;

				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) { // 单指动作

						// Pz is start x minus current x, so moving left is positive: a start of
						// 500 and a current 420 give 80. Returning false when the page has room in
						// that direction, or when the image is narrower than the screen, lets the
						// ViewPager swipe instead of panning.
						float Pz = calculate(mStartX, event.getRawX());
						if (curPage.getNext() && Pz > 0) {
							Log.d("TAGD", "has next");
							return false;
						} else if (curPage.getBack() && Pz < 0) {
							Log.d("TAGD", "has back");
							return false;
						}
						if (curPage.getbWidth() < screenWidth) {
							return false;
						}
						curPage.drag(event);
						curPage.setView();
						return true;
					} else if (mode == ZOOM) { // 多指动作
						curPage.zoom(event);
						curPage.setView();
						return true;
					}
					break;
				}

				return false;
			}
		});
	}

	private float calculate(float x1, float x2) {
		float pz;
		pz = x1 - x2;
		return pz;
	}

	private OrientationEventListener orientationEventListener;
	public int oldOrientation;

	private int curOrientation;

	class MyOrientationEventListener extends OrientationEventListener {

		public MyOrientationEventListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int arg0) {
			Matrix matrix = new Matrix();
			// Angles map to curOrientation as (315, 360) and [0, 45] to 0, (45, 135] to 3, (135,
			// 225] to 2 and (225, 315) to 1. Exactly 315 matches no branch and keeps the previous
			// value, and the unknown value -1 falls into the first branch.
			if (arg0 > 315 || arg0 <= 45) {
				// Portrait
				matrix.setTranslate(1f, 1f);
				curOrientation = 0;
			} else if (arg0 > 45 && arg0 <= 135) {
				// 横屏
				matrix.setTranslate(1f, 1f);
				curOrientation = 3;
			} else if (arg0 > 135 && arg0 <= 225) {
				// 反向竖屏
				matrix.setTranslate(1f, 1f);
				curOrientation = 2;
			} else if (arg0 > 225 && arg0 < 315) {
				// 反向横屏
				matrix.setTranslate(1f, 1f);
				curOrientation = 1;
			}

			if (curOrientation != oldOrientation) {
				debug("cur orientation is:" + curOrientation);
				// The change is turned into degrees, for example from 0 to 3 gives 270, and the
				// new value is stored as the reference.
				int degree = (curOrientation - oldOrientation) * 90;
				matrix.setRotate(degree);
				oldOrientation = curOrientation;
			}
		}
	}
}
