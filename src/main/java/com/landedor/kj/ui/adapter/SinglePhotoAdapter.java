package com.landedor.kj.ui.adapter;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landedor.kj.ui.single.SinglePhotoActivity;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;

/**
 * 大图浏览的每一页：一张图片和载入进度，点图片交给SinglePhotoActivity
 */
public class SinglePhotoAdapter extends PagerAdapter {
	private ArrayList<String> imageUrls;
	private SinglePhotoActivity activity;
	private int picType = SinglePhotoActivity.PIC_TYPE_CHAT_PIC;
	private DisplayImageOptions options;

	public SinglePhotoAdapter(ArrayList<String> imageUrls, SinglePhotoActivity activity) {
		this.imageUrls = imageUrls;
		this.activity = activity;
		// 相册照片要带上登录的verify才能下载
		String verify = "";
		try {
			if (GeXingSSOManager.getInstance().getCurrentUserObj().getUserVerify() != null)
				verify = GeXingSSOManager.getInstance().getCurrentUserObj().getUserVerify();
		} catch (Exception e) {
			verify = "";
		}
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.extraForDownloader(verify)
				.build();
	}

	public void setPicType(int picType) {
		this.picType = picType;
	}

	/**
	 * 列表里是小图，这里显示大图
	 */
	private String getBigUrl(String url) {
		if (picType == SinglePhotoActivity.PIC_TYPE_CHAT_PIC)
			return url.replace("_140x140_3", "");
		return url.replace("_100x100_1", "_522x");
	}

	@Override
	public int getCount() {
		return imageUrls == null ? 0 : imageUrls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater.from(activity).inflate(
				R.layout.kj_single_photo_item_pager_image, container, false);
		ImageView imageView = (ImageView) page.findViewById(R.id.image);
		final View loading = page.findViewById(R.id.loading);
		imageView.setTag(Integer.valueOf(position));
		imageView.setOnClickListener(activity);
		ImageLoader.getInstance().displayImage(getBigUrl(imageUrls.get(position)), imageView,
				options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						loading.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						loading.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						loading.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						loading.setVisibility(View.GONE);
					}
				});
		container.addView(page, 0);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
