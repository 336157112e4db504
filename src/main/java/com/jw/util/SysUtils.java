/*
 * Holds one platform lookup: the status bar height of an activity's resources.
 */
package com.jw.util;

import android.app.Activity;

public class SysUtils {

	/**
	 * The status bar height in px, from the platform's status_bar_height dimension (0 if there is
	 * none). Does not need the window to be laid out.
	 */
	public static int getStatusHeight(Activity activity) {
		// getIdentifier returns 0 when the platform defines no such dimension, and the next line
		// turns that into a height of 0.
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}
}
