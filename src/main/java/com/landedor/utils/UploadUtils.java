/*
 * Writes bitmaps to files through write. It makes either a timestamped file in the app cache for
 * upload or a named file in a gexing folder on external storage.
 */
package com.landedor.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.landedor.app.MyApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片存成文件
 */
public class UploadUtils {

	/**
	 * 存到缓存目录，准备上传；失败返回null
	 */
	public static File savaBitmap(Bitmap bitmap) {
		// The name is unique per millisecond, and the .jpg ending makes write choose JPEG.
		File file = new File(MyApplication.getInstance().getCacheDir(), "upload_"
				+ System.currentTimeMillis() + ".jpg");
		return write(bitmap, file) ? file : null;
	}

	/**
	 * 存到SD卡的gexing目录下，文件名为name
	 */
	public static boolean storeInSD(Bitmap bitmap, String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "gexing");
		// mkdirs also returns quietly when the folder already exists. If the folder cannot be
		// made, the write below fails and false is returned.
		dir.mkdirs();
		return write(bitmap, new File(dir, name));
	}

	private static boolean write(Bitmap bitmap, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The format follows the file name: photo.PNG gives PNG and anything else gives JPEG.
			// Quality 100 matters only for JPEG.
			Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG;
			return bitmap.compress(format, 100, out);
		} catch (Exception e) {
			DebugUtils.exception(e);
			return false;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
				DebugUtils.exception(e);
			}
		}
	}
}
