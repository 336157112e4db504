// Plain stand-in for the ShareSDK library (social sharing); it does no network.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Collects the share content; show() prepares it for each platform, lets the callback adjust it
 * and logs the resulting share instead of sending it.
 */
public class OnekeyShare {
	private static final String TAG = "OnekeyShare";
	private String title;
	private String text;
	private String titleUrl;
	private String imageUrl;
	private String venueName;
	private ShareContentCustomizeCallback callback;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	/**
	 * Unlike the library's show, which opens a platform picker for the user, this runs the
	 * callback for all four platforms in turn with no user choice.
	 */
	public void show(Context context) {
		Platform[] platforms = { new SinaWeibo(context), new Wechat(context),
				new WechatMoments(context), new WechatFavorite(context) };
		for (Platform platform : platforms) {
			Platform.ShareParams params = new Platform.ShareParams();
			params.setTitle(title);
			params.setText(text);
			params.setTitleUrl(titleUrl);
			params.setImageUrl(imageUrl);
			params.setVenueName(venueName);
			if (callback != null) {
				callback.onShare(platform, params);
			}
			Log.i(TAG, "share platform=" + platform.getName() + " text=" + params.getText()
					+ " url=" + params.getUrl() + " shareType=" + params.getShareType());
		}
	}
}
