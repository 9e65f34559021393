/*
 * Downloads each URL in list order on one new thread into dir, naming each file after the text
 * that follows the last slash. It then posts a single result to the main looper: onFinish if every
 * download succeeded, otherwise onFailed. A failed URL does not stop the ones after it. Each
 * startDownload call starts another thread over the same list.
 */
package com.privibex.mobile.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 在后台线程把一组图片下载到目录 dir（文件名取 URL 最后一段），完成后在主线程回调
 */
public class DownloadService {

	public interface DownloadStateListener {
		void onFinish();

		void onFailed();
	}

	private String dir;
	private List<String> urls;
	private DownloadStateListener listener;

	public DownloadService(String dir, List<String> urls, DownloadStateListener listener) {
		this.dir = dir;
		this.urls = urls;
		this.listener = listener;
	}

	public void startDownload() {
		// The Handler is bound to the main looper rather than the calling thread, so the listener
		// runs on the UI thread wherever startDownload is called from.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = true;
				// An empty list skips the loop and reports onFinish.
				for (String url : urls) {
					try {
						download(url);
					} catch (IOException e) {
						e.printStackTrace();
						// The loop continues with the next URL, but the batch is now reported as
						// failed.
						ok = false;
					}
				}
				final boolean finished = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (finished) {
							listener.onFinish();
						} else {
							listener.onFailed();
						}
					}
				});
			}
		}).start();
	}

	private void download(String url) throws IOException {
		// Two URLs with the same last segment write the same file, and the later one wins; e.g.
		// ".../a/x.png" and ".../b/x.png" both become dir/x.png.
		File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
		file.getParentFile().mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			// Any status other than 200, e.g. 404, fails this URL.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			boolean done = false;
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
				done = true;
			} finally {
				// If copying or closing the output throws, the partial file is deleted so no
				// truncated image remains.
				if (!done) {
					file.delete();
				}
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
