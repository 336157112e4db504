package com.jw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.jw.acts.ActFirstPage;
import com.jw.acts.LoginActivity;
import com.jw.acts.SelectPicActivity;
import com.jw.app.AppConfig;
import com.jw.app.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app tests: starts a fresh backend stand-in, points the app at it, waits for replies on
 * the main looper, and holds the small steps through the app's screens that the tests share.
 */
public abstract class TestSupport {
	private static Backend server;

	/** The intent of the screen opened last by openStarted(), for handing a result back to its opener. */
	public static Intent lastStarted;

	/**
	 * Lets the app's requests of this test end and delivers their replies, then closes its windows,
	 * so that nothing of this test reaches the main looper of the next one.
	 */
	@After
	public void settle() throws InterruptedException {
		// Draining first lets each reply land on the screen that sent the request, before the
		// windows are torn down.
		finishRequests();
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		// With immediate set to true, each root is detached at once, dialogs included, so no
		// window of this test stays attached.
		for (String name : windows.getViewRootNames())
			windows.removeView(windows.getRootView(name), true);
	}

	/** Waits (up to 5 s) for the app's request threads that are running now, then delivers their replies. */
	public static void finishRequests() throws InterruptedException {
		// One deadline covers all threads, so the whole wait stays within five seconds however
		// many threads are running.
		long end = System.currentTimeMillis() + 5000;
		// Only threads alive at this snapshot are waited for. A thread started by a reply
		// delivered below is not.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			// A thread counts as the app's when its own class is in com.jw.util, or when any frame
			// of its stack is. This also catches plain Threads that are running util code.
			boolean app = t.getKey().getClass().getName().startsWith("com.jw.util.");
			for (StackTraceElement frame : t.getValue())
				app |= frame.getClassName().startsWith("com.jw.util.");
			// join(0) would wait without limit, so the remaining time is floored at 1 ms once the
			// deadline has passed.
			if (app)
				t.getKey().join(Math.max(1, end - System.currentTimeMillis()));
		}
		// The replies the threads posted run here, on the test thread that owns the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A newly seeded stand-in, with the app's settings as on a first start and pointed at it. */
	public static synchronized Backend backend() {
		try {
			if (server != null)
				server.stop();
			server = Backend.start(0, "stubs/server/seed.json");
		} catch (Exception e) {
			// Wrapped in AssertionError, so tests need not declare the exceptions that start can
			// throw.
			throw new AssertionError(e);
		}
		// Static login state survives between tests in one JVM, so it is reset before the saved
		// settings are read again.
		AppConfig.isLogin = false;
		AppConfig.errorMsg = "";
		AppConfig.Instance.getParameters(RuntimeEnvironment.getApplication());
		AppConfig.Instance.setServer(server.base());
		return server;
	}

	/** A fresh stand-in with the seed merchant (user 2) logged in. */
	public static Backend backendWithMerchantLoggedIn() {
		Backend b = backend();
		login("13800000002", "123456");
		return b;
	}

	/** Logs in through the login screen, as a user would. */
	public static LoginActivity login(String phone, String password) {
		LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) act.findViewById(R.id.etUserName)).setText(phone);
		((EditText) act.findViewById(R.id.etpassword)).setText(password);
		// Cleared before the click, so the wait below is met only by this login's reply.
		AppConfig.isLogin = false;
		act.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> AppConfig.isLogin);
		return act;
	}

	/** Starts the first page, which fills the area table on a first start, and waits until it is filled. */
	public static void fillAreaTable() {
		Robolectric.buildActivity(ActFirstPage.class).setup();
		waitFor(() -> AppConfig.Instance.IsInitCitys);
	}

	/** Runs the main looper until the condition holds; fails after thirty seconds. */
	public static void waitFor(BooleanSupplier condition) {
		// 1500 rounds with a 20 ms sleep make the thirty seconds. The looper is idled before each
		// check, so a reply that is already posted is seen without any sleep.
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

	// Screens

	/** Builds the screen that {@code from} started last, after checking its class. */
	public static <T extends Activity> T openStarted(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
		// the next one. The intent is also kept for a later receiveResult.
		lastStarted = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), lastStarted.getComponent().getClassName());
		return Robolectric.buildActivity(cls, lastStarted).setup().get();
	}

	/** Clicks the view and builds the screen that the click started. */
	public static <T extends Activity> T clickAndOpen(Activity from, int id, Class<T> cls) {
		click(from, id);
		return openStarted(from, cls);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Width of the bitmap the image view shows, -1 for none. */
	public static int bitmapWidth(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		// A drawable that is not a bitmap gives -1, the same as an empty view.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	public static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Presses and releases the back key on the screen. */
	public static void back(Activity a) {
		// Both halves are sent because a screen may act on either the press or the release of
		// back.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	// Toasts

	/** The text of the latest toast (null for none). */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks and returns the toast the click shows at once (null for none), as the checks before a request do. */
	public static String clickToast(Activity a, int id) {
		// Reset first; otherwise a toast from an earlier step would be returned when the click
		// shows none.
		ShadowToast.reset();
		click(a, id);
		return toast();
	}

	/** Clicks and waits for the given toast, as a reply shows it. */
	public static void clickExpectingToast(Activity a, int id, String expected) {
		ShadowToast.reset();
		click(a, id);
		waitForToast(expected);
	}

	public static void waitForToast(String expected) {
		try {
			waitFor(() -> expected.equals(toast()));
		} catch (AssertionError e) {
			// On a timeout, this assertion reports the toast that did appear instead of a bare
			// time-out.
			assertEquals("the toast", expected, toast());
		}
	}

	// Lists

	public static View row(ListView lv, int i) {
		// A null convertView makes the adapter build a new row. The result is not the view on
		// screen, and changes to it do not show there.
		return lv.getAdapter().getView(i, null, lv);
	}

	public static void clickRow(ListView lv, int i) {
		// The row's position is passed both as position and as id.
		lv.performItemClick(row(lv, i), i, i);
	}

	/** The visible texts of a list row, each followed by "|". */
	public static String rowText(ListView lv, int i) {
		StringBuilder s = new StringBuilder();
		// For example, a row whose visible texts are "A" and "B" gives "A|B|".
		collectTexts(row(lv, i), s);
		return s.toString();
	}

	private static void collectTexts(View v, StringBuilder s) {
		// Only a TextView's own visibility is checked. A visible TextView inside a hidden group is
		// still collected.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			s.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectTexts(((ViewGroup) v).getChildAt(i), s);
	}

	/** Every row of the list as the texts of the given views joined by the separator. */
	public static List<String> rowTexts(ListView lv, String separator, int... ids) {
		// With separator " / " and two view ids, a row whose views hold "x" and "y" gives "x / y".
		// Each id must name a TextView in every row.
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			List<String> parts = new ArrayList<>();
			for (int id : ids)
				parts.add(text(row(lv, i), id));
			rows.add(String.join(separator, parts));
		}
		return rows;
	}

	// Dialogs

	public static AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String dialogTitle(AlertDialog d) {
		return shadowOf(d).getTitle().toString();
	}

	public static String dialogMessage(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	/** Presses a button of the latest alert dialog; the dialog runs its listener from the main looper. */
	public static void pressDialogButton(int button) {
		latestAlert().getButton(button).performClick();
		// The click posts the dialog's listener, so the looper is idled to run it before
		// returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an item of the latest alert dialog's list and confirms it. */
	public static AlertDialog pickInDialog(int index) {
		AlertDialog d = latestAlert();
		// clickOnItem selects the item, and the positive button then confirms the choice.
		shadowOf(d).clickOnItem(index);
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		return d;
	}

	/** Types into the latest prompt (an alert dialog holding an EditText) and confirms it. */
	public static AlertDialog enterInPrompt(String value) {
		AlertDialog d = latestAlert();
		((EditText) shadowOf(d).getView()).setText(value);
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		return d;
	}

	/** The latest dialog, which must be the given screen's (its spinner, say). */
	public static Dialog dialogOf(Activity a) {
		Dialog d = ShadowDialog.getLatestDialog();
		Context c = d.getContext();
		// A dialog's context may wrap others, so wrappers are peeled away until the activity or a
		// non-wrapper is reached.
		while (c != a && c instanceof ContextWrapper)
			c = ((ContextWrapper) c).getBaseContext();
		assertSame("the latest dialog belongs to " + a.getClass().getSimpleName(), a, c);
		return d;
	}

	// Photos, shares and pages

	/** Clicks the view, which must open the picture picker, and feeds back a fresh JPEG of the given size as the picked photo. */
	public static File pickPhoto(Activity a, int id, int width, int height) throws IOException {
		click(a, id);
		// The picker is started for a result, so its intent comes from the result queue, not the
		// plain start queue.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
		File photo = File.createTempFile("photo_", ".jpg");
		// deleteOnExit removes the file when the JVM ends, not when the test ends.
		photo.deleteOnExit();
		// A blank RGB image of the requested size is written in JPEG format.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// The photo's path goes back under photo_path as the picker's result, and the screen
		// handles it at once.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo.getPath()));
		return photo;
	}

	/** The shares the ShareSDK stand-in logged so far, one a line. */
	public static String shares() {
		StringBuilder s = new StringBuilder();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("OnekeyShare"))
			s.append(l.msg).append('\n');
		return s.toString();
	}

	/** The page at the URL, which must answer 200. */
	public static String fetch(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// The URL is the assertion message, so a failure shows which page gave a status other than
		// 200.
		assertEquals(url, 200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The URL the WebView loaded last, whose page must hold the text that tells it apart. */
	public static String loadedPage(WebView wv, String text) throws IOException {
		// The shadow only records the URL, so the page is fetched again to check what it contains.
		String url = shadowOf(wv).getLastLoadedUrl();
		String html = fetch(url);
		assertTrue(text + " in " + html, html.contains(text));
		return url;
	}
}
