/*
 * Appends the share link to the title, separated by one space, and then shares through the
 * ShareUtils method for Sina Weibo or WeChat. Both entry points pass the title through withLink.
 */
package com.privibex.mobile.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

/**
 * 带链接的分享：链接接在正文后面，其余同 ShareUtils
 */
public class ShareHelper extends ShareUtils {

	public ShareHelper(Context context, View v) {
		super(context, v);
	}

	/** 分享到新浪微博 */
	public void share(View viewToShare, String desc, String title, String imgPath, String shareUrl) {
		share_to_sina(viewToShare, desc, withLink(title, shareUrl), imgPath);
	}

	/** 分享到微信好友或朋友圈 */
	public void shareToPlatform(String plats, View v, String desc, String title, int type, String imgPath, String shareUrl) {
		share_to_weixin(plats, v, desc, withLink(title, shareUrl), type, imgPath);
	}

	private static String withLink(String text, String shareUrl) {
		return TextUtils.isEmpty(shareUrl) ? text : text + " " + shareUrl;
	}
}
