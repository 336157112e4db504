/*
 * Runs one HTTP request per call on a new worker thread and reports the outcome to an Android
 * Handler as a Message whose what code names the case: 0 carries the parsed result map, 1 the
 * server's info text, 103 a null parse result and 101 a timeout. Each worker is paired with a task
 * on the shared timer. Both lock the worker thread object and use its interrupt flag as a one-shot
 * marker, so at most one of the worker's reply and the timeout message reaches the handler.
 */
package com.jw.util;

import android.os.Handler;
import android.os.Message;

import com.jw.app.AppConfig;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;

public class NetHttpInterfaceImpl implements NetHttpInterface {

	private static final int TIME_LIMIT = 10000;

	@Override
	public void commonHttpCilent(final Handler handler, final String webUrl, final String actionName,
			final List<NameValuePair> params) {
		try {
			final Thread thread = new Thread() {
				@Override
				public void run() {
					String url = webUrl;
					// A null webUrl falls back to the configured AppConfig.Instance.URL.
					if( webUrl == null)
						url= AppConfig.Instance.URL ;
					Map map = HttpClients.doPost(url, actionName, params);
					System.out.println(map != null ? map.toString() : "map is null");
					// Here this is the worker thread itself, the same monitor that connTimeout's
					// task locks as thread, so this check and the reply cannot interleave with the
					// timeout's check and its 101.
					synchronized (this) {
					// An interrupt here means the timeout has already answered (101).
					if (isInterrupted())
						return;
					if (map != null) {
						if ("success".equals(map.get("status").toString())) {
							handlerSendMsg(handler, 0, map);
						} else {
							// On failure the data entry, or an empty string when it is absent, is
							// stored in the static AppConfig.errorMsg before code 1 is sent with
							// the info text.
							AppConfig.errorMsg = map.get("data") == null ? "" : map.get("data").toString();
							handlerSendMsg(handler, 1, map.get("info").toString());
						}
					} else {
						handlerSendMsg(handler, 103, "parse Error");
					}

					// Setting the worker's own interrupt flag while it still holds the lock marks
					// the request as answered, so a timer task that runs before the thread has
					// ended sees it interrupted and sends no 101.
					Thread.currentThread().interrupt();
					}

				}
			};

			thread.start();
			connTimeout(thread, handler);

		} catch (Exception e) {

		}
	}
	
	   @Override
	    public void commonHttpCilentDoGet(final Handler handler, final String webUrl,
	            final String actionName, final List<NameValuePair> params) {
	        try {
	            final Thread thread = new Thread() {
	                @Override
	                public void run() {
	                    String url = webUrl;
	                    if( webUrl == null)
	                        url= AppConfig.Instance.URL ;
	                    // Unlike the POST variant, the action name goes into the path: for
	                    // actionName list the base gets list/ appended, and params go to doGet
	                    // separately.
	                    url += actionName+"/";
	                    Map map = HttpClients.doGet(url, params);
	                    System.out.println(map!=null?map.toString():"map is null");
	                    synchronized (this) {
	                    if (isInterrupted())
	                        return;
	                    if (map != null) {
	                        if ("success".equals(map.get("status").toString())) {
	                            handlerSendMsg(handler, 0,map);
	                        } else {
	                            AppConfig.errorMsg = map.get("data")==null?"":map.get("data").toString();
	                            handlerSendMsg(handler, 1, map.get("info").toString());
	                        }
	                    }else {
	                        handlerSendMsg(handler,103,"parse Error");
	                    }

	                    Thread.currentThread().interrupt();
	                    }

	                }
	            };
	            
	            thread.start();
	            connTimeout(thread, handler);
	            
	        } catch (Exception e) {
	            
	        }
	    }

	/** One daemon thread runs the timeouts of all requests. */
	private static final Timer TIMER = new Timer(true);

	/**
	 * Fires once, TIME_LIMIT ms (10 s) after the request starts, and sends 101 only if the worker
	 * thread is still running then and has not answered; its reply is then dropped.
	 */
	public void connTimeout(final Thread thread, final Handler handler) {
		final Timer timer = TIMER;
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				synchronized (thread) {
				if (thread.isAlive() && !thread.isInterrupted()) {
					handlerSendMsg(handler, 101,"Request time out");
					thread.interrupt();
				}
				}
			}
		}, TIME_LIMIT);
	}

	private static void handlerSendMsg(Handler handler, int i) {
		handler.sendEmptyMessage(i);
	}

	private static void handlerSendMsg(Handler handler, int i, Map map) {
		// obtainMessage takes a pooled Message already targeted at this handler, so sendMessage
		// delivers it on the handler's own thread.
		Message msg = handler.obtainMessage();
		msg.obj = map;
		msg.what = i;
		handler.sendMessage(msg);
	}
	private static void handlerSendMsg(Handler handler, int i, String errMsg) {
		Message msg = handler.obtainMessage();
		msg.obj = errMsg;
		msg.what = i;
		handler.sendMessage(msg);
	}

}
