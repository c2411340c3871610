package com.landedor.utils;

import android.graphics.Bitmap;

/**
 * 图片保存到SD卡的gexing目录
 */
public class StorageUtils {

	public static void storeInSD(Bitmap bitmap, String fileName) {
		UploadUtils.storeInSD(bitmap, fileName);
	}

	/**
	 * 网址最后一个“/”后面的文件名
	 */
	public static String getFileName(String url) {
		return url.substring(url.lastIndexOf("/") + 1);
	}
}
