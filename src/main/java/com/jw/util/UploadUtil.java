/*
 * Uploads a file with text fields as one multipart POST, on a new thread for each call. The shared
 * instance holds the listener, and uploadFile copies it at call time. toUploadFile then writes the
 * text parts, the file part and the closing boundary. It reads the reply and reports each stage to
 * the listener it was given.
 */
package com.jw.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads one file with text fields as a multipart/form-data POST, off the caller's thread.
 * The listener is called on the upload thread.
 */
public class UploadUtil {

	private static final String CHARSET = "UTF-8";
	private static final String LINE_END = "\r\n";
	private static final int CONNECT_TIMEOUT = 8000;
	private static final int READ_TIMEOUT = 15000;

	/**
	 * Created on the first getInstance call. The synchronized accessor keeps two threads from each
	 * creating an instance.
	 */
	private static UploadUtil uploadUtil;

	/**
	 * Shared by every caller of the singleton. Setting it again changes only the uploads started
	 * afterwards.
	 */
	private OnUploadProcessListener onUploadProcessListener;

	private UploadUtil() {
	}

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * Sends filePath as the file part fileKey and params as text parts to requestURL. The listener
	 * set last gets initUpload(file size), onUploadProcess(bytes sent so far) and then
	 * onUploadDone(HTTP code, reply text); a failure gives onUploadDone with an error reply made by
	 * JsonUtil.returnResErrJson.
	 */
	public void uploadFile(final String filePath, final String fileKey, final String requestURL,
			final Map<String, String> params) {
		// Copied now, so an upload that is already running keeps reporting to the listener that
		// was set when it started.
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread() {
			@Override
			public void run() {
				toUploadFile(new File(filePath), fileKey, requestURL, params, listener);
			}
		}.start();
	}

	private void toUploadFile(File file, String fileKey, String requestURL, Map<String, String> params,
			OnUploadProcessListener listener) {
		// A random UUID makes it unlikely that the delimiter appears inside the file's bytes.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// A chunk length of 0 picks the default chunk size. The body then streams out without
			// being buffered whole to compute a Content-Length.
			conn.setChunkedStreamingMode(0);
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					StringBuilder sb = new StringBuilder();
					// Each text part is --boundary, CRLF, its headers, an empty line, then the
					// value and CRLF. For example uid=7 gives --B\r\nContent-Disposition:
					// form-data; name="uid"\r\n...\r\n\r\n7\r\n.
					sb.append("--").append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"")
							.append(LINE_END);
					sb.append("Content-Type: text/plain; charset=").append(CHARSET).append(LINE_END);
					sb.append(LINE_END);
					sb.append(e.getValue()).append(LINE_END);
					out.write(sb.toString().getBytes(CHARSET));
				}
			}
			StringBuilder head = new StringBuilder();
			head.append("--").append(boundary).append(LINE_END);
			head.append("Content-Disposition: form-data; name=\"").append(fileKey).append("\"; filename=\"")
					.append(file.getName()).append("\"").append(LINE_END);
			head.append("Content-Type: application/octet-stream").append(LINE_END);
			head.append(LINE_END);
			out.write(head.toString().getBytes(CHARSET));

			// The file size is reported as an int, and so are the progress counts.
			listener.initUpload((int) file.length());
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int sent = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				sent += n;
				// The count is cumulative: a 10000-byte file gives 4096, then 8192, then 10000.
				listener.onUploadProcess(sent);
			}
			in.close();
			// The CRLF ends the file's bytes, and --boundary-- closes the whole multipart body.
			out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes(CHARSET));
			out.flush();
			out.close();

			// Blocks until the server answers the finished body.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// On a non-200 reply the body is not read. The listener gets the code together
				// with a generated error envelope.
				listener.onUploadDone(code, JsonUtil.returnResErrJson("上传失败：" + code));
				return;
			}
			InputStream reply = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while ((n = reply.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			reply.close();
			listener.onUploadDone(code, bytes.toString(CHARSET));
		} catch (Exception e) {
			e.printStackTrace();
			// -1 stands for "no HTTP code", as when the connection or the file read fails.
			listener.onUploadDone(-1, JsonUtil.returnResErrJson("上传失败：" + e.getMessage()));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public interface OnUploadProcessListener {
		/** responseCode is the HTTP code (-1 when none came); message is the reply text. */
		void onUploadDone(int responseCode, String message);

		/** Bytes of the file sent so far. */
		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}
}
