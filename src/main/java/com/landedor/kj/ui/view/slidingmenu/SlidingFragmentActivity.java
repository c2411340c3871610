package com.landedor.kj.ui.view.slidingmenu;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

/**
 * FragmentActivity whose content view lies above a menu view (the behind view) in a
 * SlidingMenu. By default only the content slides; with setSlidingActionBarEnabled(true) the
 * whole window, title bar included, slides over the menu.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;
	private View content;
	private boolean slidingActionBarEnabled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		super.setContentView(slidingMenu, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		content = view;
		if (slidingActionBarEnabled)
			super.setContentView(view, params);
		else
			slidingMenu.setContent(view);
	}

	public void setBehindContentView(View view) {
		slidingMenu.setMenu(view);
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * true: the window's own root (title bar and content) goes above the menu; false: only the
	 * content view does.
	 */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		if (slidingActionBarEnabled == this.slidingActionBarEnabled)
			return;
		this.slidingActionBarEnabled = slidingActionBarEnabled;
		ViewGroup decor = (ViewGroup) getWindow().getDecorView();
		ViewGroup.LayoutParams match = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (slidingActionBarEnabled) {
			slidingMenu.setContent(null);
			((ViewGroup) slidingMenu.getParent()).removeView(slidingMenu);
			if (content != null)
				super.setContentView(content, match);
			View root = decor.getChildAt(0);
			decor.removeView(root);
			// The sliding window takes the window's background along, so it covers the menu.
			TypedArray a = getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			root.setBackgroundResource(a.getResourceId(0, 0));
			a.recycle();
			slidingMenu.setContent(root);
			decor.addView(slidingMenu, 0, match);
		} else {
			View root = slidingMenu.getContent();
			slidingMenu.setContent(null);
			decor.removeView(slidingMenu);
			decor.addView(root, 0, match);
			super.setContentView(slidingMenu, match);
			slidingMenu.setContent(content);
		}
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	public void showAbove() {
		slidingMenu.showAbove();
	}

	public void showBehind() {
		slidingMenu.showBehind();
	}

	/**
	 * True while the menu (behind view) shows.
	 */
	public boolean isShowMenu() {
		return slidingMenu.isBehindShowing();
	}
}
