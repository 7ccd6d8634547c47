/*
 * Checks for a newer release: it POSTs with no parameters to the latest-version endpoint and
 * compares the returned versionCode with the installed one. A higher code opens a dialog whose
 * update button views the returned url; otherwise, and on a network error, a toast appears only
 * when autoCheck is false. Each call makes its own request queue and stops it when the answer or
 * error arrives.
 */
package com.fenlazo.toilet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.fenlazo.config.ServerUrls;
import com.fenlazo.utils.JsonPostRequest;
import com.fenlazo.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 版本更新检测：自动检测时只在有新版本时提示，手动检测时总会给出结果
 */
public class UpdateChecker {
	private final Activity activity;
	/**
	 * False by default, so every outcome is reported unless set first.
	 */
	private boolean autoCheck;

	public UpdateChecker(Activity activity) {
		this.activity = activity;
	}

	public void setAutoCheck(boolean autoCheck) {
		this.autoCheck = autoCheck;
	}

	public void checkUpdate() {
		final RequestQueue queue = Volley.newRequestQueue(activity);
		JsonPostRequest request = new JsonPostRequest(ServerUrls.TOILET_URL + "a/sys/version/latest",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Stops this call's queue so its dispatcher threads end.
						queue.stop();
						// Missing fields read as false or 0, so a malformed answer never prompts;
						// versionCode 5 against an installed 4 prompts, 4 against 4 does not.
						if (response.optBoolean("success") && response.optInt("versionCode") > installedVersionCode()) {
							showUpdateDialog(response);
						} else if (!autoCheck) {
							ToastUtils.show(activity, "当前已是最新版本");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						queue.stop();
						if (!autoCheck) {
							ToastUtils.show(activity, "网络错误，检查更新失败！");
						}
					}
				}, new HashMap<String, String>());
		queue.add(request);
	}

	private int installedVersionCode() {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 makes any positive server code count as newer.
			return 0;
		}
	}

	private void showUpdateDialog(final JSONObject response) {
		new AlertDialog.Builder(activity)
				.setTitle("发现新版本 " + response.optString("versionName"))
				.setMessage(response.optString("description"))
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.optString("url"))));
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
