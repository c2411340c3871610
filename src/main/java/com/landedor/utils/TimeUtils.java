/*
 * Date parsing and formatting by pattern, plus bucketing of a duration into a short label such as
 * 3s.
 */
package com.landedor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具
 */
public class TimeUtils {

	// 上传用时的分段（秒），用在统计事件名里
	private static final int[] TAG_SECONDS = { 1, 3, 5, 10, 20, 30, 60 };

	/**
	 * 按格式解析日期，解析不了返回null
	 */
	public static Date getDateByString(String pattern, String date) {
		try {
			// A new formatter is made on each call because SimpleDateFormat keeps parse state
			// between uses. A bad pattern, a null date or text that cannot be parsed all end in
			// null.
			return new SimpleDateFormat(pattern).parse(date);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getSimpleDateFormat(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 用时所在的分段：不到1秒为"1s"，不到3秒为"3s"……60秒以上为"over60s"
	 */
	public static String getTag(long millis) {
		for (int i = 0; i < TAG_SECONDS.length; i++) {
			// The first bound above millis wins: 2500 ms is not under 1000 but is under 3000,
			// giving 3s. 60000 ms or more gives over60s.
			if (millis < TAG_SECONDS[i] * 1000L) {
				return TAG_SECONDS[i] + "s";
			}
		}
		return "over" + TAG_SECONDS[TAG_SECONDS.length - 1] + "s";
	}
}
