/*
 * An AdapterView that holds a single child, the adapter's view at the current position, and swaps
 * it on setSelection. A runnable posted while the view is attached moves to the next position
 * every 4 s, wrapping to 0. The current child is passed back to the adapter as the view to reuse.
 * Measure and layout stretch that one child over the whole view.
 */
package com.landedor.view.viewflow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Shows one view of its adapter at a time and switches to the next one every few seconds,
 * starting again at the first after the last.
 */
public class ViewFlowAutoSwitch extends AdapterView<Adapter> {

	private static final long SWITCH_DELAY = 4000;

	private Adapter adapter;
	private int position;
	private View current;

	private Runnable switcher = new Runnable() {
		@Override
		public void run() {
			// For example, with 3 items at position 2 the next is (2+1)%3 = 0. With no adapter or
			// no items the runnable only reposts itself.
			if (adapter != null && adapter.getCount() > 0)
				setSelection((position + 1) % adapter.getCount());
			postDelayed(this, SWITCH_DELAY);
		}
	};

	public ViewFlowAutoSwitch(Context context) {
		super(context);
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		// A new adapter always starts at its first item.
		setSelection(0);
	}

	@Override
	public View getSelectedView() {
		return current;
	}

	@Override
	public void setSelection(int position) {
		this.position = position;
		View view = null;
		// A position past the end shows no child.
		if (adapter != null && position < adapter.getCount())
			view = adapter.getView(position, current, this);
		// An adapter that returns the reused view keeps the same child, and only layout and redraw
		// happen.
		if (view != current) {
			removeAllViewsInLayout();
			if (view != null)
				addViewInLayout(view, 0, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			current = view;
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (current != null)
			current.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (current != null)
			current.layout(0, 0, right - left, bottom - top);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Posted on attach and removed on detach, so the switching runs only while the view is in
		// a window.
		postDelayed(switcher, SWITCH_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(switcher);
		super.onDetachedFromWindow();
	}
}
