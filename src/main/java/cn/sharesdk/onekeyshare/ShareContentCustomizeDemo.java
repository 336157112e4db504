/*
 * Rewrites the share parameters per platform just before sharing, putting the user's invite code
 * from AppConfig into each. Sina Weibo gets text; the three WeChat targets get a webpage URL; any
 * other platform keeps its parameters as passed in.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jw.app.AppConfig;
import com.jw.app.R;

/**
 * 这是demo中模拟对不同平台分享不同内容的一个实现，可以采用类似的机制，
 * 让文本编辑界面中的可编辑部分在不同平台间共享，而不可编辑部分在不同
 * 平台上体现出差异化。此处仅仅是为了效果展示
 */
public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		if (SinaWeibo.NAME.equals(platform.getName())) {

			// The venue name acts as a mode flag: any value other than "zhuce" selects the
			// job-application strings, and "zhuce" selects the registration-invite strings.
			if (!paramsToShare.getVenueName().equals("zhuce")){// 表示申请岗位
				StringBuilder appendcontext = new StringBuilder(platform
						.getContext().getString(R.string.share_applyjob_context));

				StringBuilder appendurl = new StringBuilder(platform
						.getContext().getString(R.string.share_applyjob_url));

				// Joins message text, then URL, then invite code, with no separator, so the URL
				// string must end where the code should attach.
				paramsToShare.setText(appendcontext.append(appendurl).append(
						AppConfig.Instance.invite_code).toString());

			}else {
				StringBuilder appendcontext = new StringBuilder(platform
						.getContext().getString(R.string.yaoqingzhuce_context));

				StringBuilder appendurl = new StringBuilder(platform
						.getContext().getString(R.string.yaoqingzhuce_url));

				paramsToShare.setText(appendcontext.append(appendurl).append(
						AppConfig.Instance.invite_code).toString());
			}
		}

		if(WechatFavorite.NAME.equals(platform.getName())){
			// Switching to webpage type makes the URL set below the shared content.
			paramsToShare.setShareType(Platform.SHARE_WEBPAGE);

			StringBuilder appendurl = new StringBuilder(platform
					.getContext().getString(R.string.yaoqingzhuce_url));

			paramsToShare.setUrl(appendurl.append(
					AppConfig.Instance.invite_code).toString());
		}

		if(WechatMoments.NAME.equals(platform.getName())){
			paramsToShare.setShareType(Platform.SHARE_WEBPAGE);

			StringBuilder appendurl = new StringBuilder(platform
					.getContext().getString(R.string.yaoqingzhuce_url));

			paramsToShare.setUrl(appendurl.append(
					AppConfig.Instance.invite_code).toString());
		}

		// Each WeChat target builds the same registration URL plus invite code as the two branches
		// above.
		if(Wechat.NAME.equals(platform.getName())){
			paramsToShare.setShareType(Platform.SHARE_WEBPAGE);

			StringBuilder appendurl = new StringBuilder(platform
					.getContext().getString(R.string.yaoqingzhuce_url));

			paramsToShare.setUrl(appendurl.append(
					AppConfig.Instance.invite_code).toString());
		}
	}
}
