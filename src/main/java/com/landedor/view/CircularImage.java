/*
 * ImageView that clips its drawing to a centered circle whose diameter is the view's shorter side.
 * With CENTER_CROP the image fills the view, so the circle shows no empty edges.
 */
package com.landedor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.ImageView;

/**
 * ImageView drawn inside the largest circle that fits it (avatars).
 */
public class CircularImage extends ImageView {

	private Path path = new Path();

	public CircularImage(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is reused every frame, so reset drops the previous circle before the current
		// size adds a new one. For a 100×60 view the circle is centered at (50, 30) with radius
		// 30.
		path.reset();
		path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
				Path.Direction.CW);
		// save and restore keep the clip from affecting whatever the canvas draws after this view.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
