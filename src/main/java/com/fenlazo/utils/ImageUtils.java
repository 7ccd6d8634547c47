/*
 * Bitmap helpers: decoding a file and naming a new JPEG file in app storage.
 */
package com.fenlazo.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

public class ImageUtils {

	public static Bitmap loadBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 新建一个图片文件，name 加在时间戳之后
	 */
	public static File createImageFile(Activity activity, String name) {
		// Falls back to internal storage when external is unavailable; name "_a" at time t gives
		// IMG_t_a.jpg.
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = activity.getFilesDir();
		}
		dir.mkdirs();
		return new File(dir, "IMG_" + System.currentTimeMillis() + name + ".jpg");
	}
}
