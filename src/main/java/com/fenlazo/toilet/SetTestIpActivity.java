/*
 * Lets the user edit the server address: the field opens with the saved value, and saving a
 * non-blank entry stores it, applies it to ServerUrls at once and closes the screen.
 */
package com.fenlazo.toilet;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlazo.config.ServerUrls;

/**
 * 设置服务器地址，保存在 test_ip 中，启动时由 SplashActivity 读回
 */
public class SetTestIpActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_test_ip);
		final SharedPreferences preferences = getSharedPreferences("test_ip", Activity.MODE_PRIVATE);

		((TextView) findViewById(R.id.title)).setText("服务器地址");
		final EditText ipInput = (EditText) findViewById(R.id.et_ip);
		// Empty when nothing has been saved yet.
		ipInput.setText(preferences.getString("ip", ""));
		Button backButton = (Button) findViewById(R.id.fanhui);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button saveButton = (Button) findViewById(R.id.ok);
		saveButton.setText("保存");
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so input of only spaces counts as empty and is refused with a toast
				// while the screen stays open.
				String ip = ipInput.getText().toString().trim();
				if ("".equals(ip)) {
					Toast.makeText(SetTestIpActivity.this, "服务器地址不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				// commit writes synchronously, so the value is stored before the screen finishes;
				// setHost then updates the URLs this process uses.
				preferences.edit().putString("ip", ip).commit();
				ServerUrls.setHost(ip);
				finish();
			}
		});
	}
}
