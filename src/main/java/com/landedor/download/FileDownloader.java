/*
 * The constructor opens the connection at once and checks the status, so an unreachable address or
 * a non-200 reply fails there, before any file is created. download then streams the body into the
 * target file in chunks, reporting the running total to the listener, and closes both streams and
 * disconnects however it ends. exit may be called from another thread; the volatile flag is seen
 * after the next chunk arrives.
 */
package com.landedor.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把网址的文件下载到saveDir，文件名取网址最后一个“/”后面的部分。在工作线程里使用
 */
public class FileDownloader {

	private File saveFile;
	private HttpURLConnection conn;
	private int fileSize;
	private volatile boolean exit;

	/**
	 * 连上网址并取得文件大小。threadNum为下载线程数，这里只用一个连接
	 */
	public FileDownloader(Context context, String url, File saveDir, int threadNum)
			throws Exception {
		saveFile = new File(saveDir, url.substring(url.lastIndexOf("/") + 1));
		conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("下载失败：" + conn.getResponseCode());
		}
		// getContentLength yields -1 when the reply carries no length, and getFileSize then
		// returns -1 too.
		fileSize = conn.getContentLength();
	}

	/**
	 * 文件大小（字节）
	 */
	public int getFileSize() {
		return fileSize;
	}

	/**
	 * 下载到文件，每收到一段数据报告一次已下载的字节数；被exit()停止时抛出异常
	 */
	public void download(DownloadProgressListener listener) throws Exception {
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(saveFile);
		try {
			byte[] buf = new byte[8192];
			int size = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				if (exit) {
					throw new IOException("下载已停止");
				}
				out.write(buf, 0, n);
				size += n;
				if (listener != null) {
					listener.onDownloadSize(size);
				}
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
	}

	/**
	 * 停止下载
	 */
	public void exit() {
		exit = true;
	}
}
