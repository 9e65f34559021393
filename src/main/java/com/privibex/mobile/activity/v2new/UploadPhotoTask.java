/*
 * Writes the bitmap as JPEG at quality 90 into the host's private files directory, under a name
 * built from the host's imei, overwriting any earlier file of that name; IO errors are only
 * printed.
 */
package com.privibex.mobile.activity.v2new;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 设备设置：在后台线程把设备图片存成 files/logo_&lt;imei&gt;.jpg
 */
class UploadPhotoTask implements Runnable {
	private final DeviceSettingActivity host;
	private final Bitmap bitmap;

	UploadPhotoTask(DeviceSettingActivity host, Bitmap bitmap) {
		this.host = host;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		try {
			FileOutputStream out = new FileOutputStream(new File(host.getFilesDir(), "logo_" + host.imei + ".jpg"));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
