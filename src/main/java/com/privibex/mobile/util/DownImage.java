/*
 * Each loadImage call starts a new thread that downloads the URL given at construction through
 * MyTools.downloadDrawable. The result is then posted to the main looper and handed to the
 * callback there. The bitmap is null when the download fails.
 */
package com.privibex.mobile.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * 在后台线程下载图片，在主线程回调
 */
public class DownImage {

	public interface ImageCallBack {
		void getDrawable(Bitmap drawable);
	}

	private String imageUrl;

	public DownImage(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void loadImage(final ImageCallBack callBack) {
		// The handler is bound to the main looper, so the callback runs on the UI thread whatever
		// thread called loadImage.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = MyTools.downloadDrawable(imageUrl);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.getDrawable(bitmap);
					}
				});
			}
		}).start();
	}
}
