/*
 * Shows a confirm-exit dialog. Confirming finishes the activity and then removes WebView cookies,
 * the files in the cache directory and two WebView databases; cancelling only dismisses the
 * dialog.
 */
package com.fenlazo.exit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.fenlazo.toilet.R;

import java.io.File;

public class AppExitHelper {

	/**
	 * The context must be an Activity, because the confirm handler casts it in order to finish it.
	 */
	public static void showExitDialog(final Context context) {
		new AlertDialog.Builder(context).setTitle(R.string.exit) // 设置对话框标题
				.setMessage(R.string.isExit) // 设置显示的内容
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {// 添加确定按钮
							@Override
							public void onClick(DialogInterface dialog,
									int which) {// 确定按钮的响应事件
								((Activity) context).finish();
								clearCache(context);
							}
						})
				.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {// 添加返回按钮

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setIcon(R.drawable.ic_launcher50_50).show();
	}

	/**
	 * 清理缓存及退出帐号
	 */
	private static void clearCache(Context context) {
		// createInstance must run before CookieSyncManager.getInstance, which needs an existing
		// instance; sync then writes the cookie removal to storage.
		CookieSyncManager
				.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();

		File cacheFileDir = context.getCacheDir();
		if (null != cacheFileDir && cacheFileDir.exists()
				&& cacheFileDir.isDirectory()) {
			File[] files = cacheFileDir.listFiles();
			for (File file : files) {
				file.delete();
			}
			cacheFileDir.delete();
		}
		// deleteDatabase returns false when the named database does not exist, so on a fresh
		// install these calls just report false.
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
	}
}
