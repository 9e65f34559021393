// Stand-in for AMap's offline map manager: no map data can be had here, so a download only records the
// city as downloaded and tells the listener LOADING then SUCCESS on the main looper. Downloads are kept
// for the process.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class OfflineMapManager {

	private static final ArrayList<OfflineMapCity> downloaded = new ArrayList<OfflineMapCity>();

	private final OfflineMapDownloadListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		this.listener = listener;
	}

	public void downloadByCityName(final String name) {
		handler.post(() -> {
			listener.onDownload(OfflineMapStatus.LOADING, 0, name);
			synchronized (downloaded) {
				if (find(name) == null) {
					downloaded.add(new OfflineMapCity(name));
				}
			}
			listener.onDownload(OfflineMapStatus.SUCCESS, 100, name);
		});
	}

	public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
		synchronized (downloaded) {
			return new ArrayList<OfflineMapCity>(downloaded);
		}
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
	}

	private static OfflineMapCity find(String name) {
		for (OfflineMapCity city : downloaded) {
			if (city.getCity().equals(name)) {
				return city;
			}
		}
		return null;
	}

	public interface OfflineMapDownloadListener {
		void onDownload(int status, int completeCode, String downName);

		void onCheckUpdate(boolean hasNew, String name);

		void onRemove(boolean success, String name, String describe);
	}
}
