// Plain stand-in for the ShareSDK library (social sharing); it does no network.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/** Lets the app change the shared content per platform just before it is shared. */
public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
