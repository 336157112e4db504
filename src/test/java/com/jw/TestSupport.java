package com.jw;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import backend.Backend;

import com.jw.acts.LoginActivity;
import com.jw.app.AppConfig;
import com.jw.app.R;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts a fresh backend stand-in, points the app at it, and waits for replies on the main looper. */
public abstract class TestSupport {
	private static Backend server;

	/**
	 * Lets the app's requests of this test end and delivers their replies, then closes its windows,
	 * so that nothing of this test reaches the main looper of the next one.
	 */
	@After
	public void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : t.getValue())
				if (frame.getClassName().startsWith("com.jw.util.")) {
					t.getKey().join(Math.max(1, end - System.currentTimeMillis()));
					break;
				}
		shadowOf(Looper.getMainLooper()).idle();
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames())
			windows.removeView(windows.getRootView(name), true);
	}

	/** A newly seeded stand-in, with the app's settings as on a first start and pointed at it. */
	public static synchronized Backend backend() {
		try {
			if (server != null)
				server.stop();
			server = Backend.start(0, "stubs/server/seed.json");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		AppConfig.isLogin = false;
		AppConfig.errorMsg = "";
		AppConfig.Instance.getParameters(RuntimeEnvironment.getApplication());
		AppConfig.Instance.setServer(server.base());
		return server;
	}

	/** Logs in through the login screen, as a user would. */
	public static LoginActivity login(String phone, String password) {
		LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) act.findViewById(R.id.etUserName)).setText(phone);
		((EditText) act.findViewById(R.id.etpassword)).setText(password);
		AppConfig.isLogin = false;
		act.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> AppConfig.isLogin);
		return act;
	}

	/** Runs the main looper until the condition holds; fails after thirty seconds. */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 1500; i++) {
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
