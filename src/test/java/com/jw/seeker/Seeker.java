package com.jw.seeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Small steps the job-seeker tests share: follow a started screen, read pages, swipe list rows. */
final class Seeker {
	private Seeker() {
	}

	/** The screen the activity started last, checked for its class and built from its intent. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The URL the WebView loaded; the page the stand-in serves there must hold the texts. */
	static String page(WebView wv, String... texts) throws IOException {
		String url = shadowOf(wv).getLastLoadedUrl();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			for (String t : texts)
				assertTrue(t + " in " + html, html.contains(t));
		}
		return url;
	}

	/** The texts of a list row, joined with "|". */
	static String row(ListView lv, int i) {
		StringBuilder s = new StringBuilder();
		collect(lv.getAdapter().getView(i, null, lv), s);
		return s.toString();
	}

	private static void collect(View v, StringBuilder s) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			s.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), s);
	}

	static void tapRow(ListView lv, int i) {
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	/** Swipes the row left by half the list's width, then taps the first item of the menu that opened. */
	static void swipeDelete(ListView lv, int i) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View rowView = lv.getChildAt(i - lv.getFirstVisiblePosition());
		float x = lv.getWidth() - 10, y = rowView.getTop() + rowView.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, x }, { MotionEvent.ACTION_MOVE, x - lv.getWidth() / 4f },
				{ MotionEvent.ACTION_MOVE, x - lv.getWidth() / 2f }, { MotionEvent.ACTION_UP, x - lv.getWidth() / 2f } }) {
			MotionEvent ev = MotionEvent.obtain(t, t += 10, (int) e[0], e[1], y, 0);
			lv.dispatchTouchEvent(ev);
			ev.recycle();
		}
		View menu = ((ViewGroup) rowView).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		((ViewGroup) menu).getChildAt(0).performClick();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest dialog; the dialog calls its listener from the main looper. */
	static void press(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shares the ShareSDK stand-in logged so far. */
	static String shares() {
		StringBuilder s = new StringBuilder();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("OnekeyShare"))
			s.append(l.msg).append('\n');
		return s.toString();
	}

	/** Counts the requests to one action, which the stand-in still answers. */
	static AtomicInteger calls(Backend b, String action) throws Exception {
		Field f = Backend.class.getDeclaredField("server");
		Method h = Backend.class.getDeclaredMethod("handle", HttpExchange.class);
		f.setAccessible(true);
		h.setAccessible(true);
		AtomicInteger n = new AtomicInteger();
		((HttpServer) f.get(b)).createContext("/api/" + action, x -> {
			n.incrementAndGet();
			try {
				h.invoke(b, x);
			} catch (ReflectiveOperationException e) {
				throw new IOException(e);
			}
		});
		return n;
	}
}
