/*
 * Lists resources page by page, filtered by a two-level organisation choice made in two spinners.
 * onCreate binds the views, creates the queue and attaches the spinner listeners, then starts
 * loadParentOrgs and an unfiltered first loadResources at the same time. Choosing a parent fetches
 * its children into the second spinner. Choosing a child with a non-empty key resets paging,
 * clears the rows and reloads them filtered by that village. Scrolling to the end appends the next
 * page, and a failed page is rolled back. Tapping a row opens ZiYuanFuJianActivity with that row's
 * id.
 */
package com.fenlazo.toilet.caiwu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.fenlazo.config.ServerUrls;
import com.fenlazo.javabean.NamedItem;
import com.fenlazo.sys.SystemGlobalVar;
import com.fenlazo.toilet.R;
import com.fenlazo.utils.AppUtils;
import com.fenlazo.utils.JsonPostRequest;
import com.fenlazo.utils.LogUtils;
import com.fenlazo.utils.ToastUtils;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZiYuanListActivity extends Activity {
	private TextView titleView;
	private Button backButton;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private Context context;
	private TextAdapter adapter;
	private String filterText = "";
	private TextView msgView;

	SystemGlobalVar globalVar;

	/**
	 * One-based page number, sent as "page". pageSize is sent as "rows".
	 */
	private int page = 1;
	private int pageSize = 10;
	private boolean refreshing = false;

	/**
	 * Each entry holds "id", used when a row is tapped, and "text", an HTML fragment that
	 * TextAdapter renders.
	 */
	private List<Map<String, String>> dataList = new ArrayList<>();
	ImageLoader imageLoader;
	RequestQueue requestQueue;
	Spinner parentSpinner;
	Spinner childSpinner;

	/**
	 * These lists back the spinner ArrayAdapters. Each list starts with a placeholder item whose
	 * key is empty and which means "nothing chosen".
	 */
	List<NamedItem> parentItems = new ArrayList<>();
	List<NamedItem> childItems = new ArrayList<>();

	private void setListeners() {
		parentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// The placeholder, or an empty list, clears the child list in place. The child
				// adapter wraps childItems itself, so notifying it empties that spinner.
				if (parentItems.size() > 0 && !TextUtils.isEmpty(((NamedItem) parentSpinner.getSelectedItem()).getKey())) {
					loadChildOrgs(((NamedItem) parentSpinner.getSelectedItem()).getKey());
				} else {
					childItems.clear();
					if (childSpinner.getAdapter() != null) {
						((ArrayAdapter) childSpinner.getAdapter()).notifyDataSetChanged();
					}
				}
			}

			@Override public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		childSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				LogUtils.log(childSpinner.getSelectedItem());
				// A child item with an empty key (the placeholder) causes no reload, so the
				// current rows stay.
				if (TextUtils.isEmpty(((NamedItem) childSpinner.getSelectedItem()).getKey())) return;
				// Paging restarts and old rows are dropped first, so rows from the previous
				// village are not mixed with the new ones.
				page = 1;
				dataList.clear();
				loadResources();
			}

			@Override public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	/**
	 * Uses the same endpoint as loadParentOrgs but adds the parent's key as "id". It rebuilds
	 * childItems and attaches a fresh adapter.
	 */
	private void loadChildOrgs(String id) {
		childItems.clear();
		String url = ServerUrls.TOILET_URL + "/cms/joggle/joggle_org_ajax.do";
		Map<String, String> map = new HashMap<>();
		map.put("id", id);
		JsonPostRequest request = new JsonPostRequest(url, new Response.Listener<JSONObject>() {
			@Override public void onResponse(JSONObject response) {
				try {
					if (response.getBoolean("success")) {
						JSONArray jsonarray = response.getJSONArray("leSysOrgs");
						// A later answer replaces an earlier one instead of adding to it.
						childItems.clear();
						NamedItem blankItem = new NamedItem("", "请选择");
						childItems.add(blankItem);
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							String itemid = "", name = "";
							if (jsonobject.has("itemid")) {
								itemid = jsonobject.getString("itemid");
							}
							if (jsonobject.has("name")) {
								// Turns markup and entities in the name into plain text. For
								// example, "A&amp;B" is shown as "A&B".
								name = Html.fromHtml(jsonobject.getString("name")).toString();
							}
							NamedItem namedItem = new NamedItem("" + itemid, name);
							childItems.add(namedItem);
						}
						ArrayAdapter<NamedItem> adapter = new ArrayAdapter<NamedItem>(context, android.R.layout.simple_spinner_item, childItems);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						childSpinner.setAdapter(adapter);
					}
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
	 * Posts page, rows and, when a village is chosen, villageId. The rows that come back are
	 * appended to dataList.
	 */
	private void loadResources() {
		globalVar.showProgressDialog(this.context, "加载数据中...");
		Map<String, String> map = new HashMap<>();
		map.put("page", "" + this.page);
		map.put("rows", "" + this.pageSize);
		// On the first call from onCreate, the child spinner has no adapter, so getSelectedItem
		// returns null and the request has no village filter.
		if (childSpinner.getSelectedItem() != null && !TextUtils.isEmpty(((NamedItem) childSpinner.getSelectedItem()).getKey())) {
			map.put("villageId", ((NamedItem) childSpinner.getSelectedItem()).getKey());
		}

		JsonPostRequest request = new JsonPostRequest(ServerUrls.TOILET_URL + "/cms/joggle/joggle_resource_ajax.do",
				new Response.Listener<JSONObject>() {
					@Override public void onResponse(JSONObject response) {
						try {
							if (response.getBoolean("success")) {
								JSONArray jsonarray = response.getJSONArray("leResources");
								for (int i = 0; i < jsonarray.length(); i++) {
									JSONObject jsonobject = jsonarray.getJSONObject(i);
									Map<String, String> dataMap = new HashMap<>();
									dataMap.put("id", jsonobject.getString("id"));
									String operationSituation = jsonobject.getString("operationSituation");
									// Codes "0" to "5" are replaced by their labels. Any other
									// value is shown exactly as received.
									if (operationSituation.equals("0")) {
										operationSituation = "自营";
									} else if (operationSituation.equals("1")) {
										operationSituation = "对外投资";
									} else if (operationSituation.equals("2")) {
										operationSituation = "承包租赁";
									} else if (operationSituation.equals("3")) {
										operationSituation = "个人自用";
									} else if (operationSituation.equals("4")) {
										operationSituation = "闲置";
									} else if (operationSituation.equals("5")) {
										operationSituation = "荒废";
									}
									// An HTML fragment that TextAdapter renders with
									// Html.fromHtml. The &nbsp; runs indent the first line and <br
									// /> breaks the lines.
									String text = "边界：&nbsp; &nbsp; &nbsp; &nbsp; " + jsonobject.getString("boundary")
											+ "&emsp <br />" + "占地面积：" + jsonobject.getString("measure") + "  <br />" + "资源名称："
											+ jsonobject.getString("name") + "&emsp<br /> " + "资源类别："
											+ jsonobject.getString("rescourcestypeName") + " <br /> " + "经营情况：" + operationSituation;
									dataMap.put("text", text);
									dataList.add(dataMap);
								}
								// The count covers every page loaded so far. An empty later page
								// therefore leaves the earlier rows on screen.
								if (dataList.size() > 0) {
									msgView.setVisibility(View.GONE);
									refreshListView.setVisibility(View.VISIBLE);
									refreshList();

									// A short page marks the end of the data. With pageSize 10, a
									// page of 7 rows stops scroll loading. A full page of 10 keeps
									// it on, so the next request may return nothing.
									if (jsonarray.length() < pageSize) {
										refreshListView.setHasMoreData(false);
									}
								} else {
									refreshListView.setVisibility(View.GONE);
									msgView.setVisibility(View.VISIBLE);
								}
							}
							globalVar.dismissProgressDialog();
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.show(context, "网络错误!", Toast.LENGTH_SHORT);
							globalVar.dismissProgressDialog();
							// The failed page is asked for again at the next scroll to the end.
							if (page > 1) page--;
							refreshListView.onPullUpRefreshComplete();
						}
					}
				}, new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError error) {
				ToastUtils.show(context, "网络错误!", Toast.LENGTH_SHORT);
				globalVar.dismissProgressDialog();
				// Undoes the increment made in onPullUpToRefresh; page 3 failing goes back to 2.
				// Ending the footer's refresh lets a later scroll fire the request again.
				if (page > 1) page--;
				refreshListView.onPullUpRefreshComplete();
			}
		}, map);
		requestQueue.add(request);
	}

	/**
	 * The first call creates and attaches the adapter, and later calls notify it. The footer
	 * leaves its loading state either way.
	 */
	private void refreshList() {
		if (adapter == null) {
			adapter = new TextAdapter();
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
		titleView.setText("资源列表");

		parentSpinner = (Spinner) findViewById(R.id.sp_parent);
		childSpinner = (Spinner) findViewById(R.id.sp_child);

		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_refresh);
		// Only scroll-to-end loading is on, so onPullUpToRefresh runs when the list reaches its
		// last row.
		refreshListView.setPullRefreshEnabled(false);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshListView.onPullDownRefreshComplete();
				refreshing = true;
			}

			// The page number advances before the request, and the failure handlers in
			// loadResources take it back.
			@Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshing = true;
				page++;
				loadResources();
			}
		});

		listView = refreshListView.getRefreshableView();
		listView.setDivider(new ColorDrawable(0xffdddddd));
		listView.setDividerHeight(18);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ZiYuanListActivity.this, ZiYuanFuJianActivity.class);
				// The row's server id becomes the "id" extra that ZiYuanFuJianActivity posts to
				// fetch its attachments.
				intent.putExtra("id", dataList.get(position).get("id"));
				startActivity(intent);
			}
		});
	}

	/**
	 * Sends no parameters and does not check "success". Errors are told to the user and leave the
	 * parent spinner empty.
	 */
	private void loadParentOrgs() {
		String url = ServerUrls.TOILET_URL + "/cms/joggle/joggle_org_ajax.do";
		Map<String, String> map = new HashMap<>();

		JsonPostRequest request = new JsonPostRequest(url, new Response.Listener<JSONObject>() {
			@Override public void onResponse(JSONObject response) {
				try {
					// The placeholder goes in first, so it sits at position 0, where the spinner
					// starts. The selection listener treats it as "no parent".
					NamedItem blankItem = new NamedItem("", "请选择");
					parentItems.add(blankItem);
					JSONArray jsonarray = response.getJSONArray("leSysOrgs");
					// The adapter wraps parentItems itself, so the items added by the loop below
					// still appear in it.
					ArrayAdapter<NamedItem> adapter = new ArrayAdapter<NamedItem>(context, android.R.layout.simple_spinner_item,
							parentItems);
					// 设置下拉列表的风格
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					for (int i = 0; i < jsonarray.length(); i++) {
						// Both "itemid" and "name" are required here, and names are used as
						// received. A missing field throws, the toast shows, and no adapter is
						// attached.
						NamedItem item = new NamedItem(jsonarray.getJSONObject(i).getString("itemid"), jsonarray.getJSONObject(i)
								.getString("name"));
						parentItems.add(item);
					}
					parentSpinner.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.show(context, "网络错误!", Toast.LENGTH_SHORT);
				}
			}
		}, new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError error) {
				ToastUtils.show(context, "网络错误!", Toast.LENGTH_SHORT);
			}
		}, map);
		requestQueue.add(request);
	}

	/**
	 * initViews must run before setListeners so the spinners exist. The queue must exist before
	 * either load. The two loads run side by side, and the resource load does not wait for the
	 * organisations.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zichan_list);

		context = this;
		globalVar = (SystemGlobalVar) getApplication();

		initViews();

		requestQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(requestQueue, new AppUtils());

		setListeners();
		loadParentOrgs();
		loadResources();
	}

	@Override protected void onDestroy() {
		// Stops the queue's dispatchers so no more requests go out once the screen is gone.
		requestQueue.stop();
		super.onDestroy();
	}

	/**
	 * Reads dataList directly, so positions are list indices and getItemId returns the position
	 * itself.
	 */
	class TextAdapter extends BaseAdapter {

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

			TextViewHolder holder;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.listitem_text, null);
				holder = new TextViewHolder();
				holder.textView = (TextView) view.findViewById(R.id.tv_text);
				view.setTag(holder);
			} else {
				holder = (TextViewHolder) view.getTag();
			}

			// The "text" value is the HTML built in loadResources, so fromHtml turns its <br />
			// tags into line breaks. A null item is shown as empty text.
			holder.textView.setText(Html.fromHtml(item == null ? "" : item.get("text")));

			return view;
		}

		private class TextViewHolder {
			TextView textView;
		}
	}
}
