/*
 * Downloads a URL into a file with HttpURLConnection and reports the bytes received to an optional
 * progress dialog. Both public methods create the target folder, then call download. download
 * returns the file, or null after removing any partial file.
 */
package com.jw.util;

import android.app.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * File downloads; blocking, so call them off the main thread.
 */
public class TextHttpPost {

	private static final int CONNECT_TIMEOUT = 8000;
	private static final int READ_TIMEOUT = 15000;

	/**
	 * Downloads url to dir + fileName, creating dir. Returns the file, or null on failure.
	 */
	public static File getImageFile(String url, String dir, String fileName) {
		// dir and fileName are joined as plain text, so dir needs its trailing separator, for
		// example "/a/img/" + "1.png".
		new File(dir).mkdirs();
		return download(url, new File(dir + fileName), null);
	}

	/**
	 * Downloads url to savePath, creating its folder, and shows the progress in pd (max = the
	 * length in bytes when the server tells it). Returns the file, or null on failure.
	 */
	public static File getFile(String url, String savePath, ProgressDialog pd) {
		File file = new File(savePath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		return download(url, file, pd);
	}

	private static File download(String url, File file, ProgressDialog pd) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// A reply other than 200 returns before the file is opened, so no file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// getContentLength is -1 when the server sends no length. In that case the dialog's
			// max is left as it was.
			int length = conn.getContentLength();
			if (pd != null && length > 0) {
				pd.setMax(length);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int total = 0;
			int n;
			try {
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					total += n;
					if (pd != null) {
						pd.setProgress(total);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes the partial file, so a failed download leaves no truncated copy behind.
			file.delete();
			return null;
		} finally {
			// Runs on every path: success, non-200 reply and exception.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
