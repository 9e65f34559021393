/*
 * Shows a new-version prompt whose text is built from the VersionBean's number and description.
 * Confirming hands the bean's path to ACTION_VIEW, so the system chooses an app, usually a
 * browser, to open the download link.
 */
package com.privibex.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.privibex.mobile.bean.VersionBean;
import com.privibex.mobile.dialog.ConfirmDialog;
import com.valdelin.mobile.R;

/**
 * 新版本提示：显示版本号和说明，“立即更新”用浏览器打开下载地址
 */
public class AdDialog {
	private final Context context;
	private final VersionBean version;

	public AdDialog(Context context, VersionBean version) {
		this.context = context;
		this.version = version;
	}

	public void display() {
		String tip = context.getString(R.string.v4_update_tip, version.getNumber(), version.getDepict());
		new ConfirmDialog(context, tip, context.getString(R.string.v4_update_now), context.getString(R.string.v4_update_later),
				new ConfirmDialog.OnConfirmClickListener() {
					@Override
					public void onConfirm() {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(version.getPath()));
						// NEW_TASK lets startActivity succeed even when context is not an
						// Activity, for example an application context.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}).show();
	}
}
