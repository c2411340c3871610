/*
 * Serializable root of the model classes. Its shared formatter turns seconds since the epoch into
 * a date-time in the device's time zone.
 */
package com.landedor.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 所有数据模型的基类
 */
public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 发布时间（秒）显示为 "yyyy-MM-dd HH:mm"
	 */
	protected static String formatTime(long time) {
		// Seconds are multiplied by 1000 because Date takes milliseconds; for example, 60 becomes
		// 1970-01-01 00:01 in UTC.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time * 1000));
	}
}
