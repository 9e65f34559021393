package com.privibex.mobile.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存，按字节数计，最多用可用内存的 1/8
 */
public class BitmapCache extends LruCache<String, Bitmap> {

	public BitmapCache() {
		// maxMemory is in bytes, so a 256 MB heap gives a 32 MB limit.
		super((int) (Runtime.getRuntime().maxMemory() / 8));
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Counts the bytes of the pixel buffer: a 100×100 ARGB_8888 bitmap has 400 row bytes, so
		// it takes 40,000 of the limit.
		return value.getRowBytes() * value.getHeight();
	}
}
