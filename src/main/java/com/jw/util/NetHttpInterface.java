package com.jw.util;

import android.os.Handler;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Sends a request to webUrl + actionName off the caller's thread and reports to handler (what=0
 * response map, 1 info text, 101 time out, 103 no reply map).
 */
public interface NetHttpInterface {

	/** Form POST. */
	void commonHttpCilent(Handler handler, String webUrl, String actionName, List<NameValuePair> params);

	/** GET with params as the query string. */
	void commonHttpCilentDoGet(Handler handler, String webUrl, String actionName, List<NameValuePair> params);
}
