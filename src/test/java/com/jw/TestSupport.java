package com.jw;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Backend;

import com.jw.app.AppConfig;

import java.util.function.BooleanSupplier;

/** Starts the backend stand-in once, points the app at it, and waits for replies on the main looper. */
public final class TestSupport {
	private static Backend server;

	private TestSupport() {
	}

	/** The running stand-in, with the app's settings cleared and pointed at it. */
	public static synchronized Backend backend() {
		if (server == null) {
			try {
				server = Backend.start(0, "stubs/server/seed.json");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		AppConfig.isLogin = false;
		AppConfig.errorMsg = "";
		AppConfig c = AppConfig.Instance;
		c.userId = c.userName = c.password = c.realName = c.areaId = c.invite_code = "";
		c.userFaceImagePath = c.userFaceCachePath = c.banner = "";
		c.is_certification = false;
		c.ver = 0;
		c.setServer(server.base());
		return server;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting for the app");
	}
}
