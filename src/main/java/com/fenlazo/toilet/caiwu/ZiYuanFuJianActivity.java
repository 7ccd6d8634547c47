/*
 * Shows the images attached to one resource, whose id comes in the launching Intent's "id" extra.
 * onCreate binds the views and creates a Volley queue, then loadData posts the id and appends one
 * entry per returned attachment to dataList, which ImageAdapter reads to draw each image through
 * Glide. Whether the list or the message view shows depends on whether dataList holds any entries.
 * The progress dialog opened before the request is dismissed on success, on a false "success"
 * flag, on a parse failure and on a network error.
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

public class ZiYuanFuJianActivity extends Activity {
	private TextView titleView;
	private Button backButton;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private Context context;
	private ImageAdapter adapter;
	private String filterText = "";
	private TextView msgView;

	SystemGlobalVar globalVar;

	/**
	 * Shared by the response handler and ImageAdapter. Each entry holds one key, "url", and
	 * loadData only appends to it.
	 */
	private List<Map<String, String>> dataList = new ArrayList<>();
	ImageLoader imageLoader;
	RequestQueue requestQueue;
	/**
	 * Null when the Intent has no "id" extra. Otherwise it is sent unchanged as the "id" request
	 * parameter.
	 */
	String id;

	private void initData() {
	}

	/**
	 * Makes a single request with no paging: every attachment arrives in one response.
	 */
	private void loadData() {
		globalVar.showProgressDialog(context, "加载数据中...");
		Map<String, String> map = new HashMap<>();
		map.put("id", this.id);

		JsonPostRequest request = new JsonPostRequest(ServerUrls.TOILET_URL
				+ "/cms/joggle_from/joggle_resource_from.do", new Response.Listener<JSONObject>() {
			@Override public void onResponse(JSONObject response) {
				try {
					// When "success" is false, nothing is added and the views keep whatever
					// visibility the layout gave them.
					if (response.getBoolean("success")) {
						JSONArray jsonarray = response.getJSONArray("leResourcesFroms");
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							Map<String, String> dataMap = new HashMap<>();
							// The server value is treated as a path on the same host. For example,
							// "/files/a.jpg" becomes TOILET_URL + "/files/a.jpg".
							dataMap.put("url", ServerUrls.TOILET_URL + jsonobject.getString("resourcesUrl"));
							dataList.add(dataMap);
						}
						if (dataList.size() > 0) {
							msgView.setVisibility(View.GONE);
							refreshListView.setVisibility(View.VISIBLE);
							refreshList();
							// All attachments came in one response, so the footer is told there is
							// nothing more to load.
							refreshListView.setHasMoreData(false);
						} else {
							refreshListView.setVisibility(View.GONE);
							msgView.setVisibility(View.VISIBLE);
						}
					}
					// This sits outside the success check, so the dialog closes whether "success"
					// is true or false.
					globalVar.dismissProgressDialog();
				} catch (JSONException e) {
					ToastUtils.show(context, "网络错误!", Toast.LENGTH_SHORT);
					globalVar.dismissProgressDialog();
				}
			}
		}, new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError error) {
				ToastUtils.show(context, "网络错误!", Toast.LENGTH_SHORT);
				globalVar.dismissProgressDialog();
			}
		}, map);
		requestQueue.add(request);
	}

	/**
	 * The first call creates the adapter and attaches it; later calls only notify it. Both paths
	 * end the footer's loading state.
	 */
	private void refreshList() {
		if (adapter == null) {
			adapter = new ImageAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		refreshListView.onPullUpRefreshComplete();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.fanhui);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});

		msgView = (TextView) findViewById(R.id.tv_msg);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("资源附件列表");

		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_refresh);
		listView = refreshListView.getRefreshableView();
		listView.setDivider(new ColorDrawable(0xffdddddd));
		listView.setDividerHeight(18);
	}

	/**
	 * initViews has to run before loadData because the response handler uses msgView and
	 * refreshListView. requestQueue has to exist before loadData adds its request to it.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zichan_fujian_list);

		context = this;
		globalVar = (SystemGlobalVar) getApplication();
		id = getIntent().getStringExtra("id");

		initViews();

		requestQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(requestQueue, new AppUtils());

		initData();
		loadData();
	}

	@Override protected void onDestroy() {
		// Stops the queue's dispatchers so queued requests are not sent for a finished screen.
		requestQueue.stop();
		super.onDestroy();
	}

	/**
	 * Reads dataList directly, so positions are list indices and getItemId returns the position
	 * itself.
	 */
	class ImageAdapter extends BaseAdapter {

		public Map<String, String> getItemMap(int idx) {
			return dataList.get(idx);
		}

		@Override public int getCount() {
			return dataList.size();
		}

		@Override public Object getItem(int i) {
			return getItemMap(i);
		}

		@Override public long getItemId(int i) {
			return i;
		}

		@Override public View getView(int i, View view, ViewGroup viewgroup) {
			Map<String, String> item = dataList.get(i);

			ImageViewHolder holder;
			// A recycled row keeps its holder in the tag, which saves a findViewById on every
			// bind.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.listitem_zichan_fujian, null);
				holder = new ImageViewHolder();
				holder.imageView = (ImageView) view.findViewById(R.id.iv_img);
				view.setTag(holder);
			} else {
				holder = (ImageViewHolder) view.getTag();
			}

			// Glide shows the placeholder while loading and the error drawable on failure. It
			// caches on disk with DiskCacheStrategy.ALL and center-crops into the view. Loading
			// into a recycled ImageView replaces that view's earlier request.
			RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.image_default)
					.error(R.drawable.image_error).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop();
			Glide.with(context).load(dataList.get(i).get("url")).apply(requestOptions).into(holder.imageView);
			return view;
		}

		private class ImageViewHolder {
			ImageView imageView;
		}
	}
}
