// Stand-in for ShareSDK's Platform (WeChat, Moments, Weibo…): share() records what is shared (see
// ShareSDK.getShared) and tells the listener it is done, on the main looper. Nothing is sent.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_GETTING_FRIEND_LIST = 2;
	public static final int ACTION_SENDING_DIRECT_MESSAGE = 5;
	public static final int ACTION_FOLLOWING_USER = 6;
	public static final int ACTION_TIMELINE = 7;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private boolean sso;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The flag is stored but nothing here reads it, whereas in ShareSDK passing true turns off
	 * authorization through the platform's own app.
	 */
	public void SSOSetting(boolean disable) {
		sso = disable;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		params.platform = name;
		ShareSDK.record(params);
		final PlatformActionListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					// Always reports success, never onError or onCancel as ShareSDK can.
					l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}

	public static class ShareParams {
		String platform;
		private String title, text, imagePath;
		private int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		/** The name of the platform it was shared to. */
		public String getPlatform() {
			return platform;
		}

		public String getTitle() {
			return title;
		}

		public String getText() {
			return text;
		}

		public int getShareType() {
			return shareType;
		}

		public String getImagePath() {
			return imagePath;
		}
	}
}
