/*
 * Gives every screen one way to colour the status bar. The two public helpers each choose a colour
 * and whether the icons should be dark. Both then pass to one private routine, which sets window
 * flags according to the running API level. Each screen shown calls one helper in onCreate, right
 * after setContentView.
 */
package com.jw.acts;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jw.app.R;

/**
 * Base of the app's screens. It only sets up the status bar; the screens do everything else
 * themselves.
 */
public class ActBase extends Activity {

	/**
	 * 设置状态栏的颜色: the title colour.
	 */
	public static void initSystemBar(Activity activity) {
		setSystemBar(activity, R.color.title_bg, false);
	}

	/**
	 * The same as initSystemBar, in the light grey of the "my page" tab.
	 */
	public static void initSystemBarF8(Activity activity) {
		setSystemBar(activity, R.color.bg_f8, true);
	}

	/**
	 * From API 19 the content is laid out under the status bar (the screens that want it below the
	 * bar pad their root by SysUtils.getStatusHeight). From API 21 the bar is drawn in the given
	 * colour; on 19 and 20 it is only translucent. Touches window flags only, so it works before
	 * setContentView, and each call replaces the previous one.
	 */
	private static void setSystemBar(Activity activity, int colorId, boolean light) {
		Window window = activity.getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// A translucent status bar would override the solid colour set below, so that flag is
			// cleared before the background flag is added.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(colorId));
			// LAYOUT_STABLE keeps the insets reported to the content the same whatever the bar
			// does. LAYOUT_FULLSCREEN lets the content extend beneath the bar.
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			// Dark icons on the light grey bar.
			if (light && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
			window.getDecorView().setSystemUiVisibility(flags);
		} else {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
