/*
 * A vertical picker that draws rows centred on currentItem, shifted by a pixel offset that a drag
 * builds up. Each time the offset passes half a row, currentItem steps by one and every changing
 * listener is told. Lifting the finger resets the offset, so the current item snaps back into the
 * middle band. setAdapter clamps the index and marks the next setCurrentItem as a change, and
 * onMeasure sizes the width from the adapter's longest item.
 */
package com.landedor.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: the current item sits in the middle band, its neighbours above and below.
 * Dragging up or down moves the current item; the changing listeners hear of each change.
 */
public class WheelView extends View {

	private WheelAdapter adapter;
	private int currentItem;
	// A new adapter makes the next setCurrentItem a change even for the same index, so the
	// listeners see the new items.
	private boolean adapterChanged;
	private int visibleItems = 5;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint bandPaint = new Paint();
	/**
	 * At a scaledDensity of 1 the text is 18 px, so a row is 36 px tall.
	 */
	private int itemHeight;
	/**
	 * This is the rows' shift from rest in pixels, with positive meaning down; onTouchEvent keeps
	 * it within about half a row.
	 */
	private int offset;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
		bandPaint.setColor(0x3300A0E0);
		itemHeight = (int) (textPaint.getTextSize() * 2);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		adapterChanged = true;
		offset = 0;
		// For example, item 9 with a 5-item adapter becomes 4, and an empty adapter gives 0.
		if (currentItem >= adapter.getItemsCount())
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount())
			return;
		offset = 0;
		// The same index under the same adapter notifies no one.
		if (index != currentItem || adapterChanged)
			changeItem(index);
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	private void changeItem(int index) {
		int old = currentItem;
		currentItem = index;
		adapterChanged = false;
		for (OnWheelChangedListener listener : changingListeners)
			listener.onChanged(this, old, index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = adapter == null ? 0 : adapter.getMaximumLength();
		// Each character is counted as wide as the text size.
		int width = (int) (length * textPaint.getTextSize()) + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerY = getHeight() / 2;
		canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, bandPaint);
		if (adapter == null)
			return;
		// Ascent is negative, so subtracting half of ascent plus descent centres the text
		// vertically on centerY.
		float baseline = centerY + offset - (textPaint.ascent() + textPaint.descent()) / 2;
		// One row beyond each visible edge is drawn, so rows dragged into view are already there.
		// For example, with 5 visible items half is 3, and items currentItem-3 to currentItem+3
		// are drawn.
		int half = visibleItems / 2 + 1;
		for (int i = Math.max(0, currentItem - half); i <= currentItem + half
				&& i < adapter.getItemsCount(); i++) {
			String text = adapter.getItem(i);
			if (text == null)
				continue;
			textPaint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
			canvas.drawText(text, getWidth() / 2f, baseline + (i - currentItem) * itemHeight, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0)
			return true;
		int count = adapter.getItemsCount();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// This keeps a scrolling parent from taking the drag away.
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// For example, with 36 px rows a 20 px drag down gives an offset of 20 > 18, so the
			// previous item becomes current and the offset becomes -16.
			offset += (int) (event.getY() - lastY);
			lastY = event.getY();
			// Half an item's way down shows the previous item, half up the next one.
			while (offset > itemHeight / 2 && currentItem > 0) {
				offset -= itemHeight;
				changeItem(currentItem - 1);
			}
			while (offset < -itemHeight / 2 && currentItem < count - 1) {
				offset += itemHeight;
				changeItem(currentItem + 1);
			}
			// At the first or last item there is no neighbour to move to, so the rows do not shift
			// past the end.
			if ((currentItem == 0 && offset > 0) || (currentItem == count - 1 && offset < 0))
				offset = 0;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The snap back happens without animation and without a change event.
			offset = 0;
			break;
		}
		invalidate();
		return true;
	}
}
