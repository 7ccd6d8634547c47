package com.fenlazo.toilet;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.fenlazo.config.ServerUrls;

/**
 * 开机页面
 *
 */
public class SplashActivity extends Activity {
	SharedPreferences preferences;
	
	String tag = "SplashActivity";
	
	ImageView splashImage;

	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		preferences=getSharedPreferences("test_ip", Activity.MODE_PRIVATE);
		String ip = preferences.getString("ip", "");
		if (!"".equals(ip)) {
			ServerUrls.setHost(ip);
		}
		
		splashImage=(ImageView)findViewById(R.id.iv_image);
		
		// Open the login screen after a short delay
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// This runs on the main thread 2.5 seconds after onCreate, unless the user has
				// already closed this screen.
				Intent it=new Intent(SplashActivity.this,LoginByPhoneActivity.class);
				startActivity(it);
				// Closing the splash screen keeps Back from returning to it once the login screen
				// is open.
				finish();
			}
		},2500L);

	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
