/*
 * A picture page keeps its zoom state as a scale plus the offset of the picture's top-left corner,
 * and setView turns them into the image matrix. A gesture is fed in order: init on touch down,
 * drag on each move, getOldDist when a second finger lands, zoom on moves with two fingers, and up
 * on release. drag, zoom, up and setRealSize change only the state, so setView has to follow them
 * before anything shows. A new drawable or a new view size refits and recentres the picture at
 * once.
 */
package com.landedor.view.imageviewpager;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * One page of the picture pager: the picture fits the page and can be zoomed with two fingers,
 * dragged when wider than the page, and switched between fitting and real size. The pager's
 * touch listener feeds it the events; setView() shows the result.
 */
public class PagerImageView extends ImageView {

	/**
	 * This is a multiple of the fitting scale; zoom also keeps the scale at least half the fitting
	 * scale.
	 */
	private static final float MAX_ZOOM = 4f;

	/**
	 * Scale 1 means the drawable's own pixel size.
	 */
	private float scale = 1f;
	/**
	 * transX and transY are the picture's top-left corner in view pixels, clamped by keepInside.
	 */
	private float transX, transY;
	private float lastX, lastY;
	/**
	 * These are set by getOldDist, and zoom scales from them so that the result does not drift
	 * over many move events.
	 */
	private float oldDist, oldScale;
	private Matrix matrix = new Matrix();

	public PagerImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Each new drawable, such as one the image loader delivers, starts out fitted and centred.
		setInit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The fitting scale depends on the view size, so a resize refits the picture.
		setInit();
	}

	/**
	 * Back to the fitting size, centred.
	 */
	public void setInit() {
		// Without drawable dimensions and a laid-out size, getFitScale would divide by a zero
		// size.
		if (!hasSize())
			return;
		scale = getFitScale();
		center();
		setView();
	}

	/**
	 * Toggles between the picture's own pixel size and the fitting size (double tap).
	 */
	public void setRealSize() {
		if (!hasSize())
			return;
		// For example, a 1000x500 picture in a 500x800 view fits at min(0.5, 1.6) = 0.5, so the
		// scale goes from 0.5 to 1 and from 1 back to 0.5.
		scale = scale == 1f ? getFitScale() : 1f;
		center();
	}

	public void init(MotionEvent event) {
		lastX = event.getX();
		lastY = event.getY();
	}

	public void drag(MotionEvent event) {
		// The picture moves by the finger's travel since the last event, and keepInside then
		// clamps it.
		transX += event.getX() - lastX;
		transY += event.getY() - lastY;
		lastX = event.getX();
		lastY = event.getY();
		keepInside();
	}

	/**
	 * Remembers the distance of the first two fingers as the start of a zoom.
	 */
	public float getOldDist(MotionEvent event) {
		oldDist = spacing(event);
		oldScale = scale;
		return oldDist;
	}

	public void zoom(MotionEvent event) {
		// Without two fingers, or without a start distance from getOldDist, there is nothing to
		// scale from.
		if (event.getPointerCount() < 2 || oldDist <= 0 || !hasSize())
			return;
		// For example, fingers 200 px apart at the start and 300 px now, from oldScale 0.5, give
		// 0.75 before the clamp to between fit/2 and fit*4.
		float newScale = oldScale * spacing(event) / oldDist;
		float fit = getFitScale();
		newScale = Math.max(fit / 2, Math.min(newScale, fit * MAX_ZOOM));
		// Zooms about the page's centre.
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The picture point under the page centre stays put, because its distance from the centre
		// grows by newScale/scale.
		transX = cx - (cx - transX) * newScale / scale;
		transY = cy - (cy - transY) * newScale / scale;
		scale = newScale;
		keepInside();
	}

	/**
	 * End of a gesture: a picture zoomed below the fitting size springs back.
	 */
	public void up(int mode) {
		if (!hasSize())
			return;
		// Otherwise the picture is only clamped, and the caller shows it with setView.
		if (scale < getFitScale())
			setInit();
		else
			keepInside();
	}

	public void setView() {
		// The matrix scales about the origin first and then translates, so the offsets are the
		// scaled picture's top-left corner.
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate(transX, transY);
		setImageMatrix(matrix);
	}

	/**
	 * True when the picture's right edge is on the page, so a further swipe left goes to the
	 * next page.
	 */
	public boolean getNext() {
		// The one-pixel slack absorbs the int truncation in getbWidth. For example, a page 500
		// wide, a picture 1000 wide and transX -500 give 500 <= 501, which is true.
		return transX + getbWidth() <= getWidth() + 1;
	}

	/**
	 * True when the picture's left edge is on the page.
	 */
	public boolean getBack() {
		// The -1 allows the same rounding slack as getNext.
		return transX >= -1;
	}

	/**
	 * Width of the picture as shown now.
	 */
	public int getbWidth() {
		Drawable d = getDrawable();
		// With no drawable the width is 0, so getNext then holds whenever transX <= width + 1.
		return d == null ? 0 : (int) (d.getIntrinsicWidth() * scale);
	}

	private int getbHeight() {
		Drawable d = getDrawable();
		return d == null ? 0 : (int) (d.getIntrinsicHeight() * scale);
	}

	private boolean hasSize() {
		Drawable d = getDrawable();
		return d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
				&& getWidth() > 0 && getHeight() > 0;
	}

	private float getFitScale() {
		Drawable d = getDrawable();
		return Math.min((float) getWidth() / d.getIntrinsicWidth(),
				(float) getHeight() / d.getIntrinsicHeight());
	}

	private void center() {
		transX = (getWidth() - getbWidth()) / 2f;
		transY = (getHeight() - getbHeight()) / 2f;
	}

	/**
	 * A picture larger than the page may not leave a gap at its edges; a smaller one stays
	 * centred.
	 */
	private void keepInside() {
		// For example, on a page 500 wide, a 1000-wide picture keeps transX within -500..0, and a
		// 400-wide picture gets transX = 50.
		int bw = getbWidth(), bh = getbHeight();
		if (bw <= getWidth())
			transX = (getWidth() - bw) / 2f;
		else
			transX = Math.min(0, Math.max(transX, getWidth() - bw));
		if (bh <= getHeight())
			transY = (getHeight() - bh) / 2f;
		else
			transY = Math.min(0, Math.max(transY, getHeight() - bh));
	}

	private float spacing(MotionEvent event) {
		// One finger gives 0, which zoom treats as having no start distance.
		if (event.getPointerCount() < 2)
			return 0;
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
