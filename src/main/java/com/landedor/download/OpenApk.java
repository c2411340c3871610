/*
 * Builds but does not start a view intent for the file Uri with the apk MIME type; NEW_TASK lets
 * non-Activity contexts launch it.
 */
package com.landedor.download;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 打开（安装）下载的apk
 */
public class OpenApk {

	public static Intent openFile(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(filePath)),
				"application/vnd.android.package-archive");
		return intent;
	}
}
