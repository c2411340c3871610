/*
 * Helpers for saving pictures, naming files after URLs, and keeping a camera photo's path under
 * the key photoFile across a screen's recreation.
 */
package com.landedor.utils;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.File;

/**
 * 图片保存到SD卡的gexing目录
 */
public class StorageUtils {

	public static void storeInSD(Bitmap bitmap, String fileName) {
		// Passes the work to UploadUtils.storeInSD, which writes into the gexing folder on
		// external storage. Its success flag is not returned.
		UploadUtils.storeInSD(bitmap, fileName);
	}

	/**
	 * 网址最后一个“/”后面的文件名
	 */
	public static String getFileName(String url) {
		// a/b/c.jpg gives c.jpg. A url without a slash comes back whole, and a trailing slash
		// gives an empty name.
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * Keeps the camera's output file in a screen's saved state, so that the photo is still found
	 * when the screen is created again before the camera's result arrives.
	 */
	public static void savePhotoFile(Bundle outState, File photoFile) {
		if (photoFile != null) {
			outState.putString("photoFile", photoFile.getAbsolutePath());
		}
	}

	/**
	 * The camera's output file kept by savePhotoFile, or photoFile when the state holds none.
	 */
	public static File restorePhotoFile(Bundle savedInstanceState, File photoFile) {
		String path = savedInstanceState == null ? null : savedInstanceState.getString("photoFile");
		return path == null ? photoFile : new File(path);
	}
}
