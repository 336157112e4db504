// Plain stand-in for the ShareSDK library (social sharing); it does no network.
package cn.sharesdk.wechat.favorite;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatFavorite extends Platform {
	public static final String NAME = "WechatFavorite";

	public WechatFavorite(Context context) {
		super(context, NAME);
	}
}
