// Plain stand-in for the ShareSDK library (social sharing); it does no network.
package cn.sharesdk.framework;

import android.content.Context;

/** A share target. Subclasses name it; ShareParams carries what is shared to it. */
public class Platform {
	public static final int SHARE_WEBPAGE = 4;

	private final Context context;
	private final String name;

	protected Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Context getContext() {
		return context;
	}

	public static class ShareParams {
		private String title;
		private String text;
		private String titleUrl;
		private String imageUrl;
		private String url;
		private String venueName = "";
		private int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		public void setVenueName(String venueName) {
			this.venueName = venueName == null ? "" : venueName;
		}

		public String getVenueName() {
			return venueName;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public int getShareType() {
			return shareType;
		}
	}
}
