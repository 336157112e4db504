package com.jw.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Blocking HTTP calls to the backend; run them off the main thread. The reply envelope
 * {"status":…,"info":…,"data":…} comes back as the map JsonUtil.getMapByJsonStr builds: String
 * values (objects and arrays as their JSON text) and a toString() that is JSON again.
 */
public class HttpClients {

	private static final String CHARSET = "UTF-8";
	// Both together stay under the 10 s watchdog of NetHttpInterfaceImpl.
	private static final int CONNECT_TIMEOUT = 4000;
	private static final int READ_TIMEOUT = 5000;

	/**
	 * POSTs params as a UTF-8 form to url + actionName. Returns null on any failure.
	 */
	public static Map doPost(String url, String actionName, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			byte[] body = encode(params).getBytes(CHARSET);
			conn = (HttpURLConnection) new URL(url + actionName).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return readReply(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * GETs url + "?" + the UTF-8 encoded params ("?" only when there are params). Returns null on
	 * any failure.
	 */
	public static Map doGet(String url, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			String query = encode(params);
			if (query.length() > 0) {
				url += "?" + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("GET");
			return readReply(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(List<NameValuePair> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p.getName(), CHARSET)).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), CHARSET));
			}
		}
		return sb.toString();
	}

	/**
	 * The reply as a map, or null when it is not HTTP 200, not a JSON object, has no "status", or
	 * is a failure without "info" (NetHttpInterfaceImpl reads both unchecked).
	 */
	private static Map readReply(HttpURLConnection conn) throws Exception {
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		in.close();
		Map<String, Object> map = JsonUtil.getMapByJsonStr(bytes.toString(CHARSET));
		if (map == null || map.get("status") == null) {
			return null;
		}
		if (!"success".equals(map.get("status")) && map.get("info") == null) {
			return null;
		}
		return map;
	}
}
