// Stand-in for ShareSDK: hands out Platforms by name and keeps what they shared (getShared and clear, for tests).
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ShareSDK {
	private static final List<Platform.ShareParams> SHARED = new ArrayList<Platform.ShareParams>();

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}

	static synchronized void record(Platform.ShareParams params) {
		SHARED.add(params);
	}

	/** Forgets what was shared (a test's clean start). */
	public static synchronized void clear() {
		SHARED.clear();
	}

	/** Everything shared so far, oldest first. */
	public static synchronized List<Platform.ShareParams> getShared() {
		return new ArrayList<Platform.ShareParams>(SHARED);
	}
}
