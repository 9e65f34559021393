/*
 * Records the downloaded large image's local Uri on PhotoActivity, and shows a toast when the
 * download fails.
 */
package com.privibex.mobile.activity.v3new.contact;

import android.net.Uri;

import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

import io.rong.imkit.tools.PhotoFragment;

/** 大图下载完记下本地文件，保存菜单就可以用了 */
class PhotoLoadListener implements PhotoFragment.PhotoDownloadListener {
	private final PhotoActivity host;

	PhotoLoadListener(PhotoActivity host) {
		this.host = host;
	}

	/**
	 * The Uri is only stored here; nothing is saved until the host uses it.
	 */
	@Override
	public void onDownloaded(Uri file) {
		host.downloadedUri = file;
	}

	@Override
	public void onDownloadError() {
		MyTools.showToast(host, R.string.toast_downing_pic_error);
	}
}
