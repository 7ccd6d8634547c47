/*
 * Shows the image attachments of one contract, whose id arrives as the "id" intent extra. onCreate
 * builds the views and a Volley queue, then loadAttachments posts that id once. The response
 * handler appends one full image URL per returned item to the shared attachments list and switches
 * between the list and the empty-message view. AttachmentAdapter reads that same list and loads
 * each URL into a row with Glide. A progress dialog is shown before the request and dismissed on
 * every completion path.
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

public class HeTongFuJianActivity extends Activity {

	private TextView titleView;
	private String defaultText = "";
	private Button backButton;

	private TextView emptyView;

	private ListView listView;
	SystemGlobalVar sysGlobalVar;
	
	private Context context;
	private PullToRefreshListView pullListView;
	private AttachmentAdapter adapter;
	RequestQueue requestQueue;
	ImageLoader imageLoader;
	String contractId;
	
	/**
	 * Written only by the response handler and read by AttachmentAdapter. Each map holds just
	 * "url". It is never cleared, which is fine because loadAttachments runs once, from onCreate.
	 */
	private List<Map<String, String>> attachments = new ArrayList<>();
 	
	private void initData() {

		 
	}

	/**
	 * Anything other than success == true leaves the views unchanged. A missing key throws
	 * JSONException, which shows the error toast; items parsed before the throw stay in the list
	 * but are not shown, because refreshList is not reached.
	 */
	private void loadAttachments() {
		sysGlobalVar.showProgressDialog(context, "加载数据中...");
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("id", contractId);
		JsonPostRequest objectRequest = new JsonPostRequest(ServerUrls.TOILET_URL + "/cms/joggle_from/joggle_contract_from.do", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				JSONArray items = null;
				try {
					boolean result = response.getBoolean("success");
					if (result) {
						items = response.getJSONArray("leContractsFroms");
						for (int i = 0; i < items.length(); i++) {
							JSONObject citem = items.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							// The server returns a relative path that is appended to the base URL,
							// so resourcesUrl "/up/a.jpg" becomes TOILET_URL + "/up/a.jpg".
							map.put("url", ServerUrls.TOILET_URL + citem.getString("resourcesUrl"));
							attachments.add(map);
						}
						if (attachments.size() > 0) {
							emptyView.setVisibility(View.GONE);
							pullListView.setVisibility(View.VISIBLE);
							refreshList();
							// The whole list arrives in one answer, so the scroll-load footer is
							// told there is nothing more to fetch.
							pullListView.setHasMoreData(false);
						} else {
							pullListView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}

					}
					// Reached whether or not success was true, so the dialog never stays open
					// after a parsed answer.
					sysGlobalVar.dismissProgressDialog();
				} catch (JSONException e) {
					ToastUtils.show(context, "网络错误!",Toast.LENGTH_SHORT);
					sysGlobalVar.dismissProgressDialog();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				ToastUtils.show(context, "网络错误!",Toast.LENGTH_SHORT);
				sysGlobalVar.dismissProgressDialog();
			}
		},postParams);

		requestQueue.add(objectRequest);
	}
	
	
	

	/**
	 * The first call creates the adapter and attaches it; later calls only notify it.
	 * onPullUpRefreshComplete resets the list's loading footer.
	 */
	private void refreshList() {
		if (adapter == null) {
			adapter = new AttachmentAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		pullListView.onPullUpRefreshComplete();
	}


	private void initView() {
		backButton = (Button) findViewById(R.id.fanhui);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		emptyView =  (TextView)findViewById(R.id.tv_msg);
		
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("合同附件列表");
		

		pullListView =  (PullToRefreshListView) findViewById(R.id.lv_refresh);
		// The inner ListView is where the adapter is set; the pull wrapper only adds the refresh
		// and scroll-load behaviour.
		listView = pullListView.getRefreshableView();
		  listView.setDivider(new ColorDrawable(0xffdddddd));
		  listView.setDividerHeight(18);

	}

	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zichan_fujian_list);
		context = this;
		sysGlobalVar = (SystemGlobalVar) getApplication();
		contractId=getIntent().getStringExtra("id");
		// initView must run before loadAttachments, because the response handler uses emptyView,
		// pullListView and listView. The queue must also exist before the request is added.
		initView();
		requestQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(requestQueue, new AppUtils());
		initData();
		loadAttachments();

	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatch threads so that no further requests from this screen are
		// processed once it is closed.
		requestQueue.stop();
		super.onDestroy();
	}

	 

	class AttachmentAdapter extends BaseAdapter {

		private class ViewHolder {
			ImageView imageView;
		}

		@Override
		public int getCount() {
			return attachments.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemMap(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public Map<String, String> getItemMap(int position) {
			return attachments.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			Map<String, String> item = attachments.get(position);
			// Row views are recycled: a new row is inflated only when no old one is offered, and
			// the ViewHolder in its tag avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.listitem_zichan_fujian, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// A placeholder shows while the image loads and an error image shows if it fails. ALL
			// caches both the downloaded data and the cropped result on disk.
			RequestOptions options = new RequestOptions()
					.placeholder(R.drawable.image_default)
					.error(R.drawable.image_error)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.centerCrop();

			// Glide.with(context) ties the load to this activity's lifecycle. Loading into a
			// recycled ImageView replaces that view's earlier request, so a reused row does not
			// show the previous image.
			Glide.with(context)
				.load(attachments.get(position).get("url"))
				.apply(options)
				.into(viewHolder.imageView);
			
			return convertView;
		}

	}
	
	
	
	
}
