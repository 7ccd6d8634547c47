/*
 * A started service only: onBind returns null, so no client can bind to it.
 */
package com.fenlazo.toilet.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送服务，由 PushManager.initialize 启动，保持与推送服务器的连接
 */
public class DemoPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
