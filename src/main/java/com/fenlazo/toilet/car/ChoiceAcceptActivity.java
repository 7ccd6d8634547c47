/*
 * Shows one dispatched order: the back button finishes, and the data extra is parsed as JSON to
 * fill the service-content and member-name labels.
 */
package com.fenlazo.toilet.car;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenlazo.toilet.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 派单详情，由派单通知打开，extra "data" 为推送的 JSON
 */
public class ChoiceAcceptActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_accept);
		((TextView) findViewById(R.id.title)).setText("派单信息");
		Button backButton = (Button) findViewById(R.id.fanhui);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A missing key throws JSONException, which is only printed; a label filled before the
		// failure keeps its text, the rest keep their layout text.
		try {
			JSONObject data = new JSONObject(getIntent().getStringExtra("data"));
			((TextView) findViewById(R.id.tv_service_content)).setText("服务内容：" + data.getString("serviceContent"));
			((TextView) findViewById(R.id.tv_member_name)).setText("会员名：" + data.getString("memberName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
