// Plain stand-in for the ShareSDK library (social sharing); it does no network.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
	/**
	 * Only logs, unlike the library's initSDK, which initializes the SDK.
	 */
	public static void initSDK(Context context) {
		Log.i("ShareSDK", "initSDK");
	}
}
