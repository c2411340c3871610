package com.landedor.kj.ui.view.slidingmenu;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A menu layer with a content layer (CustomViewAbove) over it that slides right to show the
 * menu and back to cover it.
 */
public class SlidingMenu extends FrameLayout {

	private FrameLayout viewBehind;
	private CustomViewAbove viewAbove;

	public SlidingMenu(Context context) {
		super(context);
		viewBehind = new FrameLayout(context);
		addView(viewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		viewAbove = new CustomViewAbove(context);
		viewAbove.setBehind(viewBehind);
		addView(viewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		viewAbove.setContent(view);
	}

	public View getContent() {
		return viewAbove.getContent();
	}

	public void setMenu(View view) {
		viewBehind.removeAllViews();
		viewBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Part of the content layer's way that the menu layer moves along (0: it stays put).
	 */
	public void setBehindScrollScale(float behindScrollScale) {
		viewAbove.setBehindScrollScale(behindScrollScale);
	}

	public void setOnAboveScrollListener(CustomViewAbove.OnPageChangeListener listener) {
		viewAbove.setOnPageChangeListener(listener);
	}

	/**
	 * Whether a drag may move the content layer; the calls below work either way.
	 */
	public void setSlidingEnabled(boolean slidingEnabled) {
		viewAbove.setSlidingEnabled(slidingEnabled);
	}

	public void showAbove() {
		viewAbove.setCurrentItem(1);
	}

	public void showBehind() {
		viewAbove.setCurrentItem(0);
	}

	public void toggle() {
		if (isBehindShowing())
			showAbove();
		else
			showBehind();
	}

	public boolean isBehindShowing() {
		return viewAbove.getCurrentItem() == 0;
	}
}
