/*
 * Serves as the base for list adapters. It inflates layouts and loads drawables and colors from
 * MainService.layoutContext where possible, falling back to the adapter's own context on any
 * exception. It wraps view lookups, logging and visibility changes in short helpers. It also keeps
 * per-key counters and version markers in a SharedPreferences given by the caller, to show one-off
 * hints.
 */
package com.landedor.ui.adapter.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.logic.MainService;
import com.landedor.utils.DebugUtils;
import com.landedor.utils.StringUtils;
import com.landedor.zipai.ui.R;

/**
 * 
 * 给adapter提供一个空壳
 * 
 */
public abstract class GexingBaseAdapter extends BaseAdapter {

	protected Context context;

	public GexingBaseAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 加载xml布局
	 */
	protected View inflate(int layoutId) {
		View view = null;
		try {
			// Any exception from the layout context, including a null context, falls back to
			// inflating with the adapter's own context.
			view = LayoutInflater.from(MainService.layoutContext).inflate(
					layoutId, null);
		} catch (Exception e) {
			view = LayoutInflater.from(context).inflate(layoutId, null);
		}
		return view;
	}

	/**
	 * 置顶提醒，前3次显示
	 * 
	 * @param countKey 保存提醒次数的key
	 * @param sp
	 */
	protected void toastGoToTopNotice(String countKey, SharedPreferences sp) {
		int count = sp.getInt(countKey, 0);
		// The toast shows while the stored count is 0, 1 or 2, so three times in all, and the
		// count keeps rising on later calls. Example: a count of 3 shows nothing and stores 4.
		if (count < 3) {
			View toastRoot = LayoutInflater.from(context).inflate(
					R.layout.toast_notice, null);
			Toast toast = new Toast(context);
			toast.setView(toastRoot);
			toast.setGravity(Gravity.TOP, 0, 60);
			toast.show();
			count++;
			sp.edit().putInt(countKey, count).commit();
		} else {
			count++;
			sp.edit().putInt(countKey, count).commit();
		}
	}

	/**
	 * 检查是否是操作新版本<br>
	 * 
	 * 是新版本，set，好下次不再显示
	 */
	protected boolean isNewVersion(String versionKey, SharedPreferences sp) {
		String lastVersion = sp.getString(versionKey, "");
		// Returns true and stores "2.7" when the key is missing, blank or holds another version.
		// It returns false only when the key already holds "2.7", so only the first call after an
		// update returns true.
		if (!StringUtils.isNotBlank(lastVersion)) {
			sp.edit().putString(versionKey, "2.7").commit();
		} else if (!lastVersion.equals("2.7")) {
			sp.edit().putString(versionKey, "2.7").commit();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 为了动态加载外部资源<br>
	 * 捕获异常
	 */
	protected Drawable getDrawable(int drawableID) {
		Drawable drawable = null;
		try {
			// Same fallback as inflate: the skin context's resources first, then the
			// application's.
			drawable = MainService.layoutContext.getResources().getDrawable(
					drawableID);
		} catch (Exception e) {
			exception(e);
			drawable = context.getApplicationContext().getResources()
					.getDrawable(drawableID);
		}
		return drawable;
	}

	protected int getColor(int colorID) {
		int color;
		try {
			// A color missing from the skin context, or a null layout context, falls back to the
			// application's resources.
			color = MainService.layoutContext.getResources().getColor(colorID);
		} catch (Exception e) {
			exception(e);
			color = context.getApplicationContext().getResources()
					.getColor(colorID);
		}
		return color;
	}

	protected void debug(String msg) {
		DebugUtils.debug(msg);
	}

	protected void exception(Exception e) {
		DebugUtils.exception(e);
	}

	protected void isNull(String name, Object obj) {
		DebugUtils.isNull(name, obj);
	}

	protected LinearLayout findLinearLayoutById(int id, View v) {
		// Each finder casts without checking: a view of another type throws ClassCastException,
		// and a missing id gives null.
		return (LinearLayout) v.findViewById(id);
	}

	protected Button findButtonById(int id, View v) {
		return (Button) v.findViewById(id);
	}

	protected ImageView findImageViewById(int id, View v) {
		return (ImageView) v.findViewById(id);
	}

	protected RelativeLayout findRelativeLayoutById(int id, View v) {
		return (RelativeLayout) v.findViewById(id);
	}

	protected TextView findTextViewById(int id, View v) {
		return (TextView) v.findViewById(id);
	}

	protected CheckBox findCheckBoxById(int id, View v) {
		return (CheckBox) v.findViewById(id);
	}

	protected ProgressBar findProgressBarById(int id, View v) {
		return (ProgressBar) v.findViewById(id);
	}

	protected FrameLayout findFrameLayoutById(int id, View v) {
		return (FrameLayout) v.findViewById(id);
	}

	protected void setShow(View v, boolean show) {
		// GONE also frees the view's space in the layout, unlike INVISIBLE.
		v.setVisibility(show ? View.VISIBLE : View.GONE);
	}

}
