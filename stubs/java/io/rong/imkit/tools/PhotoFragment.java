// Stand-in for RongCloud's PhotoFragment (a support-v4 Fragment): shows a chat picture; an http(s)
// picture is first downloaded to the cache folder on a background thread, and the listener is told
// the local file (or the failure) on the main looper.
package io.rong.imkit.tools;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class PhotoFragment extends Fragment {
	private ImageView image;

	public interface PhotoDownloadListener {
		void onDownloaded(Uri file);

		void onDownloadError();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		image = new ImageView(getActivity());
		return image;
	}

	public void initPhoto(final Uri photo, Uri thumbnail, final PhotoDownloadListener listener) {
		if (thumbnail != null && "file".equals(thumbnail.getScheme())) {
			show(thumbnail);
		}
		if (photo.getScheme() == null || !photo.getScheme().startsWith("http")) {
			show(photo);
			listener.onDownloaded(photo);
			return;
		}
		final File file = new File(getActivity().getCacheDir(), "rong_photo_" + Integer.toHexString(photo.hashCode()));
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				try {
					InputStream in = new URL(photo.toString()).openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] b = new byte[8192];
					for (int n; (n = in.read(b)) > 0;) {
						out.write(b, 0, n);
					}
					out.close();
					in.close();
					ok = true;
				} catch (IOException e) {
					ok = false;
				}
				final boolean done = ok;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (done) {
							show(Uri.fromFile(file));
							listener.onDownloaded(Uri.fromFile(file));
						} else {
							listener.onDownloadError();
						}
					}
				});
			}
		}).start();
	}

	private void show(Uri uri) {
		if (image != null && "file".equals(uri.getScheme())) {
			image.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
		}
	}
}
