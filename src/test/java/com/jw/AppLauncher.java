/*
 * Starts the app's launcher activity in Robolectric, lets the main looper run so that backend
 * replies can reach the screen, and prints the screen's visible texts as an indented tree.
 */
package com.jw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jw.app.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the Android host for the app: starts the manifest's launcher activity under Robolectric
 * against the backend at -Djw.server (default: AppConfig's own) and prints what its screen shows.
 * Run as the README says; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		AppConfig.Instance.setServer(System.getProperty("jw.server", AppConfig.SERVER));
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.jw.app");
		Activity act = Robolectric.buildActivity(
				Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get();
		// Idles the main looper 100 times with 30 ms sleeps in between, about three seconds. This
		// lets request threads post their replies and the looper apply them.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		System.out.println("== " + act.getClass().getSimpleName() + " ==");
		print(act.getWindow().getDecorView(), "");
	}

	private static void print(View v, String indent) {
		// An invisible view hides its whole subtree, so nothing under it is printed.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(indent + ((TextView) v).getText());
		// Each level of nesting adds two spaces of indent before a text.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
