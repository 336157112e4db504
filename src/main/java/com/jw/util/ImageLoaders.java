package com.jw.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads pictures from URLs off the main thread and hands each one to the listener on the main
 * thread, together with the view it was asked for (bitmap null when the load failed).
 */
public class ImageLoaders {

	private static final int TIMEOUT = 8000;

	private final ImageLoaderListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Callers build this in field initialisers, before their context is set, so context is null
	 * and is not used.
	 */
	public ImageLoaders(Context context, ImageLoaderListener listener) {
		this.listener = listener;
	}

	public interface ImageLoaderListener {
		void onImageLoad(View v, Bitmap bmp, String url);
	}

	public void loadImage(ImageView view, String url) {
		load(view, url);
	}

	/**
	 * Shows placeholder while loading, if it holds a bitmap.
	 */
	public void loadImage_default(ImageView view, String url, BitmapDrawable placeholder) {
		if (placeholder != null && placeholder.getBitmap() != null) {
			view.setImageDrawable(placeholder);
		}
		load(view, url);
	}

	private void load(final ImageView view, final String url) {
		new Thread() {
			@Override
			public void run() {
				final Bitmap bmp = download(url);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onImageLoad(view, bmp, url);
					}
				});
			}
		}.start();
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			return bmp;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
