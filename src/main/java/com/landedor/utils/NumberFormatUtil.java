/*
 * Spells a non-negative int in Chinese numerals. It splits off the 万 group by recursion and writes
 * the last four digits one by one.
 */
package com.landedor.utils;

/**
 * 数字转成中文数字，如12为“十二”，105为“一百零五”
 */
public class NumberFormatUtil {

	private static final String[] DIGITS = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	private static final String[] UNITS = { "", "十", "百", "千" };

	public static String formatInteger(int n) {
		if (n >= 10000) {
			int low = n % 10000;
			String s = formatInteger(n / 10000) + "万";
			if (low == 0)
				return s;
			// A gap in the low group needs a 零: 10005 gives 一万 plus 零 plus 五, while 12345 gives
			// 一万二千三百四十五.
			return s + (low < 1000 ? "零" : "") + formatInteger(low);
		}
		if (n == 0) {
			return DIGITS[0];
		}
		StringBuilder sb = new StringBuilder();
		boolean zero = false;
		for (int i = 3; i >= 0; i--) {
			int d = n / (int) Math.pow(10, i) % 10;
			if (d == 0) {
				// A zero that follows written digits sets up one 零 for the next non-zero digit,
				// and trailing zeros never write it: 105 gives 一百零五, while 1200 gives 一千二百.
				zero = sb.length() > 0;
			} else {
				if (zero) {
					sb.append(DIGITS[0]);
					zero = false;
				}
				// 10到19读作“十几”
				if (!(d == 1 && i == 1 && sb.length() == 0)) {
					sb.append(DIGITS[d]);
				}
				sb.append(UNITS[i]);
			}
		}
		return sb.toString();
	}
}
