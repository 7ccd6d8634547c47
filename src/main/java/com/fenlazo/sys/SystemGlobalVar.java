/*
 * The Application subclass shared across the app: onCreate stores the instance in a static field
 * so getInstance works from anywhere, and creates a main-thread Handler that logs what
 * sendToHandler posts. It also holds the login info, session token, last location and one progress
 * dialog that each show call replaces. getInstance returns null until onCreate has run.
 */
package com.fenlazo.sys;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.TabHost;

import com.amap.api.location.AMapLocation;
import com.fenlazo.javabean.LoginInfoBean;

/**
 * 全局变量：登录信息、会话、进度框、最近一次定位和推送消息处理
 */
public class SystemGlobalVar extends Application {

	private static SystemGlobalVar instance;
	/**
	 * Null until onCreate, so messages sent earlier are dropped.
	 */
	private static Handler handler;
	/**
	 * Starts as an empty bean, so getLoginInfo is not null before login.
	 */
	private LoginInfoBean loginInfo = new LoginInfoBean();
	private String token;
	private ProgressDialog progressDialog;
	private TabHost tabHost;
	private AMapLocation location;

	public static SystemGlobalVar getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 推送的 clientid(what=1) 和透传数据(what=0) 在主线程处理
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// what 1 is logged as a client id; any other value as payload.
				Log.i("SystemGlobalVar", (msg.what == 1 ? "clientid = " : "payload = ") + msg.obj);
			}
		};
	}

	public static void sendToHandler(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	public LoginInfoBean getLoginInfo() {
		return loginInfo;
	}

	public void setLoginInfo(LoginInfoBean loginInfo) {
		this.loginInfo = loginInfo;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public TabHost getTabHost() {
		return tabHost;
	}

	public AMapLocation getLocation() {
		return location;
	}

	public void setLocation(AMapLocation location) {
		this.location = location;
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public void showProgressDialog(Context context) {
		showProgressDialog(context, "请稍候...");
	}

	public void showProgressDialog(Context context, String message) {
		// Closing the old dialog first keeps at most one on screen before the field is
		// overwritten.
		dismissProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		// The dismissed dialog stays in the field, so getProgressDialog still returns it
		// afterwards.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
