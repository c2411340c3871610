/*
 * Supplies the 105 face images and the text names that stand for them, kept in step by position:
 * FACES[i] is the image for the name built from i + 1. StringUtils.getCharSequence uses both lists
 * to replace names in text with img tags whose source is the resource id. getFaceDrawable turns
 * that id back into a drawable when Html draws the tag.
 */
package com.landedor.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.landedor.zipai.ui.R;

import java.util.ArrayList;

/**
 * 表情：图片资源face001..face105，和同位置的表情名称[face001]..[face105]
 */
public class FaceUtils {

	/**
	 * Order matters here. Index i must hold the face whose number is i + 1, or names and images
	 * fall out of step.
	 */
	private static final int[] FACES = {
			R.drawable.face001, R.drawable.face002, R.drawable.face003, R.drawable.face004, R.drawable.face005,
			R.drawable.face006, R.drawable.face007, R.drawable.face008, R.drawable.face009, R.drawable.face010,
			R.drawable.face011, R.drawable.face012, R.drawable.face013, R.drawable.face014, R.drawable.face015,
			R.drawable.face016, R.drawable.face017, R.drawable.face018, R.drawable.face019, R.drawable.face020,
			R.drawable.face021, R.drawable.face022, R.drawable.face023, R.drawable.face024, R.drawable.face025,
			R.drawable.face026, R.drawable.face027, R.drawable.face028, R.drawable.face029, R.drawable.face030,
			R.drawable.face031, R.drawable.face032, R.drawable.face033, R.drawable.face034, R.drawable.face035,
			R.drawable.face036, R.drawable.face037, R.drawable.face038, R.drawable.face039, R.drawable.face040,
			R.drawable.face041, R.drawable.face042, R.drawable.face043, R.drawable.face044, R.drawable.face045,
			R.drawable.face046, R.drawable.face047, R.drawable.face048, R.drawable.face049, R.drawable.face050,
			R.drawable.face051, R.drawable.face052, R.drawable.face053, R.drawable.face054, R.drawable.face055,
			R.drawable.face056, R.drawable.face057, R.drawable.face058, R.drawable.face059, R.drawable.face060,
			R.drawable.face061, R.drawable.face062, R.drawable.face063, R.drawable.face064, R.drawable.face065,
			R.drawable.face066, R.drawable.face067, R.drawable.face068, R.drawable.face069, R.drawable.face070,
			R.drawable.face071, R.drawable.face072, R.drawable.face073, R.drawable.face074, R.drawable.face075,
			R.drawable.face076, R.drawable.face077, R.drawable.face078, R.drawable.face079, R.drawable.face080,
			R.drawable.face081, R.drawable.face082, R.drawable.face083, R.drawable.face084, R.drawable.face085,
			R.drawable.face086, R.drawable.face087, R.drawable.face088, R.drawable.face089, R.drawable.face090,
			R.drawable.face091, R.drawable.face092, R.drawable.face093, R.drawable.face094, R.drawable.face095,
			R.drawable.face096, R.drawable.face097, R.drawable.face098, R.drawable.face099, R.drawable.face100,
			R.drawable.face101, R.drawable.face102, R.drawable.face103, R.drawable.face104, R.drawable.face105 };

	/**
	 * 表情图片资源id
	 */
	public static ArrayList<Integer> getFaceResource() {
		// Builds a fresh list on each call, so a caller may change it without touching FACES.
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < FACES.length; i++) {
			list.add(FACES[i]);
		}
		return list;
	}

	/**
	 * The drawable of an img tag's source, a decimal resource id, at its own size, for Html to draw;
	 * null for a source that is no drawable id, and Html then shows its default image.
	 */
	public static Drawable getFaceDrawable(Context context, String source) {
		Drawable d;
		try {
			// A source that is not a decimal number, or a number that names no resource, ends in
			// null through the two catches below.
			d = context.getResources().getDrawable(Integer.parseInt(source));
		} catch (NumberFormatException e) {
			return null;
		} catch (Resources.NotFoundException e) {
			return null;
		}
		// Html lays out the image by these bounds, and the intrinsic size draws it at its natural
		// size.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		return d;
	}

	/**
	 * 表情名称，输入框里插入的文字
	 */
	public static ArrayList<String> getFaceNameResource() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 1; i <= FACES.length; i++) {
			// Pads the number to three digits: i = 7 gives [face007], i = 42 gives [face042] and i
			// = 105 gives [face105].
			list.add("[face" + (i < 10 ? "00" : i < 100 ? "0" : "") + i + "]");
		}
		return list;
	}
}
