/*
 * Shows a "新版本" prompt with the version's description. Confirming queues the package at the
 * version's path on the system DownloadManager. The file is saved as privibex.apk in the app's
 * external Downloads directory, and a notification stays visible during the download and after it
 * completes. Nothing here compares version numbers; the caller creates this only when an update
 * exists.
 */
package com.privibex.mobile.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.privibex.mobile.bean.VersionBean;
import com.privibex.mobile.dialog.ConfirmDialog;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

/**
 * 版本更新：服务器版本号大于本机 versionCode 时由调用者创建，提示新版本，确认后由系统下载服务下载安装包（完成后在通知栏点击安装）
 */
public class UpdateManager {

	private Context context;
	private VersionBean version;

	public UpdateManager(Context context, VersionBean version) {
		this.context = context;
		this.version = version;
	}

	/** 显示更新提示 */
	public void checkUpdateInfo() {
		String hint = "发现新版本";
		// With an empty description the prompt shows only the headline.
		if (!TextUtils.isEmpty(version.getDepict())) {
			hint += "\n\n" + version.getDepict();
		}
		new ConfirmDialog(context, hint, "立即更新", "以后再说", new ConfirmDialog.OnConfirmClickListener() {
			@Override
			public void onConfirm() {
				downloadApk();
			}
		}).show();
	}

	/** 下载安装包 */
	private void downloadApk() {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(version.getPath()));
		request.setTitle(context.getString(R.string.app_name));
		request.setDescription("新版本下载中");
		// The package MIME type lets tapping the finished-download notification open the file with
		// the installer.
		request.setMimeType("application/vnd.android.package-archive");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// The app-specific external files directory needs no storage permission on API 19 and
		// later.
		request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "privibex.apk");
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		MyTools.showToast(context, "正在后台下载新版本");
	}
}
