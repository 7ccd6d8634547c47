/*
 * Shows the images attached to one asset as a scrolling list. onCreate reads the asset id from the
 * launching intent, binds the views and creates a Volley queue, then posts the id to the server.
 * Each entry of the response's leAssetsFroms array becomes a full URL appended to the shared
 * attachments list, which the inner adapter reads by position and hands to Glide for each row.
 * Either the list or an empty-message view is shown depending on whether any URL arrived. A
 * progress dialog covers the request and is dismissed on success, parse failure or network error.
 */
package com.fenlazo.toilet.caiwu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenlazo.config.ServerUrls;
import com.fenlazo.sys.SystemGlobalVar;
import com.fenlazo.toilet.R;
import com.fenlazo.utils.AppUtils;
import com.fenlazo.utils.JsonPostRequest;
import com.fenlazo.utils.ToastUtils;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZiChanFuJianActivity extends Activity {
	private Context context;
	private TextView titleView;
	private TextView emptyView;
	private PullToRefreshListView refreshListView;
	private ListView listView;

	private AttachmentAdapter adapter;
	private Button backButton;
	
	SystemGlobalVar globalVar;
	ImageLoader imageLoader;
	RequestQueue requestQueue;
	
	String assetId;
	private String hint = "";
	
	/**
	 * Written by the response handler and read by the adapter; each entry is a map with the single
	 * key "url".
	 */
	private List<Map<String, String>> attachments = new ArrayList<>();

	private void initData() {
	}

	/**
	 * Volley delivers both listeners on the main thread, so the views can be changed directly
	 * inside them.
	 */
	private void loadAttachments() {
		globalVar.showProgressDialog(context, "加载数据中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", assetId);
		JsonPostRequest joggleRequest = new JsonPostRequest(
				ServerUrls.TOILET_URL + "/cms/joggleAndroidImg/joggle_zichan_fro.do",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							boolean success = response.getBoolean("success");
							// When success is false, neither view changes visibility; only the
							// dialog is dismissed.
							if (success == true) {
								JSONArray array = response
										.getJSONArray("leAssetsFroms");

								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									Map<String, String> map = new HashMap<>();
									// For example, a resourcesUrl of "/upload/a.jpg" becomes
									// TOILET_URL followed directly by "/upload/a.jpg", since no
									// separator is inserted between them.
									map.put("url", ServerUrls.TOILET_URL + obj.getString("resourcesUrl"));
									attachments.add(map);
								}

								if (attachments.size() > 0) {
									emptyView.setVisibility(View.GONE);
									refreshListView.setVisibility(View.VISIBLE);
									showAttachments();
									// Every attachment arrives in this one response, so pull-up
									// paging is turned off.
									refreshListView.setHasMoreData(false);
								} else {
									refreshListView.setVisibility(View.GONE);
									emptyView.setVisibility(View.VISIBLE);
								}
							}
							globalVar.dismissProgressDialog();
						} catch (JSONException e) {
							ToastUtils.show(context, "网络错误!",
									Toast.LENGTH_SHORT);
							globalVar.dismissProgressDialog();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.show(context, "网络错误!", Toast.LENGTH_SHORT);
						globalVar.dismissProgressDialog();
					}
				}, params);

		requestQueue.add(joggleRequest);
	}
	
	private void showAttachments() {
		// The first call creates the adapter and attaches it to the list, while later calls only
		// refresh the rows.
		if (null == adapter) {
			adapter = new AttachmentAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Ends any pull-up loading indicator the refresh view is showing.
		refreshListView.onPullUpRefreshComplete();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.fanhui);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZiChanFuJianActivity.this.finish();
			}
		});
		
		emptyView = (TextView) findViewById(R.id.tv_msg);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("资产附件列表");
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_refresh);
		listView = refreshListView.getRefreshableView();
		listView.setDivider(new ColorDrawable(0xffdddddd));
		listView.setDividerHeight(18);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zichan_fujian_list);

		context = this;
		globalVar = (SystemGlobalVar) getApplication();
		
		// This is null if the caller put no "id" extra, and it is sent as the request's only
		// parameter.
		assetId = getIntent().getStringExtra("id");
		initViews();
		
		// The queue must exist before loadAttachments adds its request to it.
		requestQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(requestQueue, new AppUtils());
		
		initData();
		loadAttachments();
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers, so no further requests are processed once the activity is
		// gone.
		requestQueue.stop();
		super.onDestroy();
	}

	class AttachmentAdapter extends BaseAdapter {
		public Map<String, String> getAttachment(int position) {
			return attachments.get(position);
		}

		@Override
		public int getCount() {
			return attachments.size();
		}

		@Override
		public Object getItem(int position) {
			return getAttachment(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row position indexes directly into attachments, matching getCount.
			Map<String, String> attachment = attachments.get(position);
			ViewHolder holder;

			// A recycled row already carries its ViewHolder in its tag, so findViewById runs only
			// when a row is first inflated.
			if (null == convertView) {
				convertView = getLayoutInflater().inflate(
						R.layout.listitem_zichan_fujian, null);

				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_img);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The default image shows while loading and the error image on failure. Both source
			// and transformed images are cached on disk, and the image is center-cropped to fill
			// the view.
			RequestOptions options = new RequestOptions().placeholder(R.drawable.image_default)
		            .error(R.drawable.image_error)
		            .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop();
			// Binding Glide to the activity context ties each load to the activity's lifecycle.
			Glide.with(context)
					.load(attachments.get(position).get("url"))
					.apply(options)
					.into(holder.icon);

			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
		}
	}
}
