/*
 * Binds AppInfo entries to main_app_item rows using a ViewHolder. Installed apps show their own
 * label and icon. Others show the name from the data and an icon loaded by ImageLoader, with a
 * default placeholder. The action label follows the flags set by AppActivity.setContent. The
 * adapter also handles the action clicks itself, using the AppInfo stored as each button's tag.
 */
package com.landedor.ui.single;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import shouji.gexing.framework.utils.ContextUtils;

/**
 * 应用推荐适配器
 */
public class AppAdapter extends ArrayListAdapter<AppInfo> implements View.OnClickListener {
	private LayoutInflater mInflater;
	private boolean download = true;
	DisplayImageOptions options;

	public AppAdapter(Context context, List<AppInfo> list) {
		super(context, list);
		
		// Built once in the constructor and shared by every row, so all remote icons use the same
		// placeholder and caching.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.defult_icon) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.defult_icon) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.defult_icon) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory() // 将下载的图片缓存到内存中
				.cacheOnDisc() // 将下载的图片缓存到SD卡中
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		mInflater = LayoutInflater.from(mContext);
								
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated only when no recycled view is given. Recycled views reuse the holder
		// stored in their tag, which avoids repeated findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.main_app_item, null);
			holder.app_iv = (ImageView) this.getViewById(convertView, R.id.app_iv);
			holder.app_name = (TextView) this.getViewById(convertView, R.id.app_name);
			holder.app_short_info = (TextView) this.getViewById(convertView, R.id.app_short_info);
			holder.downOrlaunch = (TextView) this.getViewById(convertView, R.id.downOrlaunch);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AppInfo appInfo = (AppInfo) this.getItem(position);
		// This local mContext shadows the inherited field. A non-null value means the package is
		// installed, so its real label and icon are shown.
		Context mContext = ContextUtils.getContext(this.mContext, appInfo.getPackagename());
		if (mContext != null) {
			holder.app_name.setText(ContextUtils.getAppLabel(mContext));
			holder.app_iv.setImageDrawable(ContextUtils.getAppIcon(mContext));
		} else {
			holder.app_name.setText(appInfo.getAppname());
			ImageLoader.getInstance().displayImage(appInfo.getIcon(), holder.app_iv, options);
		}
		holder.app_short_info.setText(appInfo.getDesc());

		if (appInfo.isDownOrStart()) {
			holder.downOrlaunch.setText("下载");
			holder.downOrlaunch.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.load, 0, 0);
		} else {
			holder.downOrlaunch.setText("启动");
			holder.downOrlaunch.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.start, 0, 0);
		}

		// This check runs after the download/start choice and overrides it. An installed app with
		// a different version has both flags set, so its button shows 更新 instead of 下载.
		if (appInfo.isUpdate()) {
			holder.downOrlaunch.setText("更新");
			holder.downOrlaunch.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.update, 0, 0);
		}
		// Each row's button carries its own AppInfo, so the single shared listener below knows
		// which entry was tapped.
		holder.downOrlaunch.setTag(appInfo);
		holder.downOrlaunch.setOnClickListener(this);
		return convertView;
	}

	static class ViewHolder {
		ImageView app_iv;
		TextView app_name;
		TextView app_short_info;
		TextView downOrlaunch;
	}

	@Override
	public void onClick(View view) {
		AppInfo appInfo = (AppInfo) view.getTag();
		if (appInfo.isDownOrStart()) {
			ContextUtils.loadApp(mContext, appInfo.getUrl());
		} else {
			ContextUtils.startApp(this.mContext, appInfo.getPackagename());
		}
	}

}
