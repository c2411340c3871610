/*
 * String checks, text counting, and the swap of face names in text for img tags that Html can
 * draw.
 */
package com.landedor.utils;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * Matches a local part of word characters, dots, plus signs and hyphens, then a domain with at
	 * least one dot.
	 */
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * 不为null且不全是空白
	 */
	public static boolean isNotBlank(String s) {
		return s != null && s.trim().length() > 0;
	}

	/**
	 * 字数：汉字等非ASCII字符算1个，ASCII字符算半个
	 */
	public static float getTextCount(String s) {
		float count = 0;
		for (int i = 0; i < s.length(); i++) {
			// For example, ab中 counts 0.5 + 0.5 + 1 = 2. A character outside the BMP is two chars
			// and counts 2. s must not be null.
			count += s.charAt(i) < 128 ? 0.5f : 1;
		}
		return count;
	}

	/**
	 * 字数超过maxCount时截掉后面的字，结果的字数不超过maxCount
	 */
	public static String getSubStringIfCountOut(String s, int maxCount) {
		float count = 0;
		for (int i = 0; i < s.length(); i++) {
			count += s.charAt(i) < 128 ? 0.5f : 1;
			if (count > maxCount) {
				// Cuts just before the character that crossed the limit: with maxCount 1, a中b
				// reaches 1.5 at 中, which gives a.
				return s.substring(0, i);
			}
		}
		return s;
	}

	/**
	 * 是否是邮箱地址
	 */
	public static boolean getEmail(String s) {
		return s != null && EMAIL.matcher(s.trim()).matches();
	}

	/**
	 * 把文字中的表情名称换成&lt;img src="图片资源id"&gt;，交给Html.fromHtml显示
	 */
	public static String getCharSequence(String s) {
		if (s == null) {
			return "";
		}
		ArrayList<String> names = FaceUtils.getFaceNameResource();
		ArrayList<Integer> ids = FaceUtils.getFaceResource();
		for (int i = 0; i < names.size(); i++) {
			// Every name is nine characters in brackets, so none can match inside another name or
			// inside an inserted tag. Because of this, the order of replacement does not matter.
			if (s.indexOf(names.get(i)) != -1) {
				s = s.replace(names.get(i), "<img src=\"" + ids.get(i) + "\"/>");
			}
		}
		return s;
	}
}
