/*
 * Volley ImageCache backed by an LRU map keyed by URL.
 */
package com.fenlazo.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.fenlazo.sys.SystemGlobalVar;

/**
 * Volley ImageLoader 的图片缓存，以及会话信息
 */
public class AppUtils implements ImageLoader.ImageCache {
	/**
	 * Capacity is 4 MiB in bytes, since sizeOf returns each bitmap's byte count; a 512x512
	 * ARGB_8888 bitmap takes 1 MiB, so four fill it.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	/**
	 * 会话 id，未登录时为空串（表单参数不能为 null）
	 */
	public static String getSessionInfoId() {
		String token = SystemGlobalVar.getInstance().getToken();
		return token == null ? "" : token;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
