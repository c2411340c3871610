/*
 * Makes a copy of a bitmap with rounded corners. It first draws a rounded rectangle as a mask,
 * then draws the source through that mask.
 */
package com.landedor.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 圆角图片
 */
public class CircleImageUtils {

	/**
	 * 返回圆角半径为pixels的新图片；没有图片时返回null
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		if (bitmap == null)
			return null;
		// ARGB_8888 has an alpha channel, so the cut-off corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The mask uses pixels as the radius on both axes. On a square, a radius of half the side
		// turns the result into a circle.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// 只留下圆角矩形里面的部分
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Source and destination rectangles are the same, so the image is copied without scaling.
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
