/*
 * Shows a fixed "about us" screen: it sets the title, makes the shared back button visible and
 * wires it to finish(), and writes a hard-coded version string into tv_version.
 */
package com.fenlazo.toilet.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlazo.sys.SystemGlobalVar;
import com.fenlazo.toilet.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AboutUserActivity extends Activity {


	Button backButton;
	SystemGlobalVar globalVar = null;
	ListView listView = null;
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	AboutUserActivity thisActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		globalVar = (SystemGlobalVar) getApplicationContext();
		setContentView(R.layout.about_author );
		thisActivity = this;
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("关于我们");
		backButton = (Button) findViewById(R.id.fanhui);
		// The back button in this layout has to be made visible here before it gets its text and a
		// listener that closes only this activity.
		backButton.setVisibility(View.VISIBLE);
		backButton.setText("返回");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tv = (TextView)findViewById(R.id.tv_version);
		// 版本
		tv.setText("版本：2.1.0");
	}

}
