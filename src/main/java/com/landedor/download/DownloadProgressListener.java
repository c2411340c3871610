package com.landedor.download;

/**
 * 下载进度
 */
public interface DownloadProgressListener {
	/**
	 * @param size 已下载的字节数
	 */
	public void onDownloadSize(int size);
}
