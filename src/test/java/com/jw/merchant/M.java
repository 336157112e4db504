package com.jw.merchant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.jw.TestSupport;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Small steps the merchant tests share. */
final class M {
	private M() {
	}

	/** A fresh stand-in with the seed merchant logged in. */
	static Backend merchant() {
		Backend b = TestSupport.backend();
		TestSupport.login("13800000002", "123456");
		return b;
	}

	/** Clicks the view (if any) and builds the activity the screen started, which must be of the given class. */
	static <T extends Activity> T open(Activity from, int clickId, Class<T> cls) {
		if (clickId != 0)
			from.findViewById(clickId).performClick();
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static View row(ListView l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	static void clickRow(ListView l, int i) {
		l.performItemClick(row(l, i), i, i);
	}

	/** Types into the latest prompt (an AlertDialog holding an EditText) and confirms it. */
	static AlertDialog enter(String value) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(value);
		press(d, AlertDialog.BUTTON_POSITIVE);
		return d;
	}

	/** Presses a dialog button; its listener runs from the main looper. */
	static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String title(AlertDialog d) {
		return shadowOf(d).getTitle().toString();
	}

	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
