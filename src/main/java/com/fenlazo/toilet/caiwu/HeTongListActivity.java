/*
 * Lists contracts page by page, filtered through two spinners of organisations. onCreate sets up a
 * scroll-to-load list, attaches the spinner listeners, then starts loadParentOrgs and an
 * unfiltered loadContracts. Choosing a parent item calls loadChildOrgs. Choosing a child item with
 * a non-empty key resets paging, clears contractItems and reloads with that key as "villageId".
 * Reaching the end of the list raises pageNumber and appends the next page. Tapping a row opens
 * HeTongFuJianActivity for that contract's id.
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

public class HeTongListActivity extends Activity {

	private TextView titleView;
	private String selectedId = "";
	private Button backButton;

	private TextView emptyView;

	private ListView listView;

	private PullToRefreshListView pullListView;

	Spinner parentSpinner;

	Spinner childSpinner;
	/**
	 * Starts at 1, is raised by the refresh listener's pull-up callback and goes back to 1 when a
	 * village is chosen. pageSize is sent as "rows".
	 */
	private int pageNumber = 1;
	private int pageSize = 10;
	private boolean loadingMore = false;
	 
	private Context context;
	private ContractAdapter adapter;

	SystemGlobalVar sysGlobalVar;
	RequestQueue requestQueue;
	ImageLoader imageLoader;

	private void setListeners() {

		parentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// Picking the placeholder (empty key), or having no options, empties the child
				// list and refreshes its adapter if one is attached. Otherwise the children of the
				// chosen item are fetched.
				if (parentOptions.size() > 0    && !TextUtils.isEmpty(((NamedItem) parentSpinner.getSelectedItem()).getKey()))
						loadChildOrgs(((NamedItem) parentSpinner.getSelectedItem()) .getKey());
				else{
					childOptions.clear();	
					if(childSpinner.getAdapter() != null)
					((ArrayAdapter) childSpinner.getAdapter()).notifyDataSetChanged();}
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
			
		childSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				LogUtils.log(childSpinner.getSelectedItem());
				// The placeholder has an empty key, so picking it keeps whatever contracts are
				// already shown.
				if(TextUtils.isEmpty(((NamedItem) childSpinner.getSelectedItem()).getKey())) return;
				// Resetting the page and clearing the list before loading makes the chosen
				// village's first page replace the old rows instead of being appended to them.
				pageNumber = 1;
				contractItems.clear();
				loadContracts();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
	}
	
	/**
	 * Backing lists for the two spinners; after a successful load each begins with the placeholder
	 * item whose key is empty.
	 */
	List<NamedItem> parentOptions=new ArrayList<>();
	List<NamedItem> childOptions=new ArrayList<>();

	/**
	 * Clears the child options at once, then posts the parent id. On success it rebuilds the list
	 * as the placeholder plus one item per returned org and gives the child spinner a new adapter.
	 * That resets the child spinner's selection and fires its listener.
	 */
	private void loadChildOrgs(String parentId){
		childOptions.clear();
		Map<String, String> postParams = new HashMap<>();
		postParams.put("id", parentId);
		JsonPostRequest objectRequest = new JsonPostRequest(ServerUrls.TOILET_URL + "/cms/joggle/joggle_org_ajax.do", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				JSONArray items = null;
				try {
					boolean result = response.getBoolean("success");
					if (result) {
						items = response.getJSONArray("leSysOrgs");
						// A later answer replaces an earlier one instead of adding to it.
						childOptions.clear();
						NamedItem item=new NamedItem("","请选择");
						childOptions.add(item);
						for (int i = 0; i < items.length(); i++) {
							JSONObject citem = items.getJSONObject(i);
							String value = "";
							// A missing itemid or name becomes "". The name is HTML-decoded, so
							// "A&amp;B" shows as "A&B". The id is passed first, in the same order
							// as the placeholder and loadParentOrgs.
							if (citem.has("itemid")) {
								value = citem.getString("itemid");
							}
							String key = "";
							if (citem.has("name")) {
								key = Html.fromHtml(citem.getString("name")).toString();
							}
							item=new NamedItem("" + value, key);
							childOptions.add(item);
							 
						}
						// A new adapter per answer binds the spinner to the rebuilt childOptions
						// list.
						ArrayAdapter<NamedItem> adapter=new ArrayAdapter<>(context,android.R.layout.simple_spinner_item,childOptions);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						childSpinner.setAdapter(adapter);
						 
						
					}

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
		}, postParams);
		requestQueue.add(objectRequest);
		
	}

	/**
	 * One map per contract row, with "id" for the tap handler and "text" as HTML for the adapter.
	 * Pages are appended in order, so a row's position is its index here.
	 */
	private List<Map<String, String>> contractItems = new ArrayList<Map<String, String>>();

	 

	private void loadContracts() {
		sysGlobalVar.showProgressDialog(context, "加载数据中...");
		Map<String, String> postParams = new HashMap<String, String>();
		// Values are sent as strings, so page 3 with the default page size posts page="3" and
		// rows="10".
		postParams.put("page", "" + pageNumber);
		postParams.put("rows", "" + pageSize);
		// The first load from onCreate runs before the child spinner has an adapter, so
		// getSelectedItem is null and no villageId is sent.
		if (childSpinner.getSelectedItem()!= null && ! TextUtils.isEmpty( ((NamedItem)childSpinner.getSelectedItem()).getKey()) )
		postParams.put("villageId", "" + ((NamedItem)childSpinner.getSelectedItem()).getKey());
		JsonPostRequest objectRequest = new JsonPostRequest(ServerUrls.TOILET_URL + "/cms/joggle/joggle_contract_ajax.do", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				JSONArray items = null;
				try {
					boolean result = response.getBoolean("success");
					if (result) {
						items = response.getJSONArray("leContracts");
						for (int i = 0; i < items.length(); i++) {
							JSONObject citem = items.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", citem.getString("id"));
							String contractType=citem.getString("contractType");
							// Codes 0, 1 and 2 become labels; any other value is shown unchanged.
							if(contractType.equals("0")) {contractType="合同";}
							else if(contractType.equals("1")){contractType="资源";}
							else if(contractType.equals("2")){contractType="资产";}
							// Lines are joined with <br /> and rendered by Html.fromHtml in
							// getView. For each state field, "0" shows as yes (是) and any other
							// value as no (否).
							String text ="合同性质："+contractType+"&emsp"+" <br />"+
									"是否签订合同："+(citem.getString("signState").equals("0")?"是":"否")+"  <br />"+
									"村民会议记录："+(citem.getString("meetingState").equals("0")?"是":"否")+"&emsp"+" <br /> "+
									"镇街道备案："+(citem.getString("recordState").equals("0")?"是":"否")+"  <br />"+
									"承包租赁价格："+citem.getString("rentCollection")+"&emsp"+"  <br />"+
									"租金收缴方式："+citem.getString("rentCollection")+"  <br />"+
									"租金是否按时入账："+(citem.getString("rentState").equals("0")?"是":"否")+"&emsp"+" <br />"+
									"租金是否拖欠："+(citem.getString("rentDefault").equals("0")?"是":"否")+""+" <br /> "+
									"行政村："+citem.getString("village");
							map.put("text", text);
							
							contractItems.add(map);
						}
						// Tests the whole accumulated list, not this page, so an empty later page
						// keeps earlier rows visible.
						if (contractItems.size() > 0) {
							emptyView.setVisibility(View.GONE);
							pullListView.setVisibility(View.VISIBLE);
							refreshList();
							// A short page marks the end; for example, 7 items with rows 10 stops
							// further scroll loading.
							if (items.length() < pageSize) {
								pullListView.setHasMoreData(false);
							}

						} else {
							pullListView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}

					}
					sysGlobalVar.dismissProgressDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.show(context, "网络错误!",Toast.LENGTH_SHORT);
					sysGlobalVar.dismissProgressDialog();
					// The failed page is asked for again at the next scroll to the end.
					if (pageNumber > 1) pageNumber--;
					pullListView.onPullUpRefreshComplete();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				ToastUtils.show(context, "网络错误!",Toast.LENGTH_SHORT);
				sysGlobalVar.dismissProgressDialog();
				if (pageNumber > 1) pageNumber--;
				pullListView.onPullUpRefreshComplete();
			}
		}, postParams);

		requestQueue.add(objectRequest);
	}

	/**
	 * Creates and attaches the adapter on first use and notifies it afterwards. It also ends the
	 * loading footer for the page just added.
	 */
	private void refreshList() {
		if (adapter == null) {
			adapter = new ContractAdapter();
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
		titleView.setText("合同列表");
		
		parentSpinner = (Spinner) findViewById(R.id.sp_parent);
		childSpinner = (Spinner) findViewById(R.id.sp_child);

		pullListView = (PullToRefreshListView) findViewById(R.id.lv_refresh);
		// Both pull gestures are off, so loading is triggered only by scrolling to the end, which
		// calls onPullUpToRefresh.
		pullListView.setPullRefreshEnabled(false);
		pullListView.setPullLoadEnabled(false);
		pullListView.setScrollLoadEnabled(true);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With pull-down disabled, this only closes the refresh state straight away.
				pullListView.onPullDownRefreshComplete();
				loadingMore = true;
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadingMore = true;
				// The page is raised before loading; the two failure handlers lower it again so
				// the same page is retried.
				pageNumber = pageNumber + 1;
				loadContracts();
			}
		});

		listView = pullListView.getRefreshableView();
		listView.setDivider(new ColorDrawable(0xffdddddd));
		listView.setDividerHeight(18);
		
		  
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 
			 
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
				Intent intent = new Intent(HeTongListActivity.this, HeTongFuJianActivity.class);
				// Passes the contract id as the "id" extra, which HeTongFuJianActivity reads in
				// onCreate.
				intent.putExtra("id", contractItems.get(position).get("id"));
				startActivity(intent);
				
				
			}
		});

	}

	/**
	 * Posts no parameters to the same endpoint loadChildOrgs calls with an "id", and does not
	 * check "success". A failure is told to the user and leaves the parent spinner without an
	 * adapter.
	 */
	private void loadParentOrgs(){
		String  url=ServerUrls.TOILET_URL + "/cms/joggle/joggle_org_ajax.do";
		Map<String, String> postParams =new HashMap<>();
		JsonPostRequest objectRequest = new JsonPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				JSONArray items = null;
				try {
							
						// The placeholder is added first, so it becomes the spinner's initial
						// selection. parentOptions is appended to without being cleared, and names
						// are used without HTML decoding, unlike the child list.
						NamedItem item=new NamedItem("","请选择");
						parentOptions.add(item);
						items = response.getJSONArray("leSysOrgs");
						// The adapter wraps parentOptions itself, so the items added after it is
						// created still appear.
						ArrayAdapter<NamedItem> adapter=new ArrayAdapter<>(context,android.R.layout.simple_spinner_item,parentOptions);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						for (int i = 0; i < items.length(); i++) {
							item=new NamedItem(items.getJSONObject(i).getString("itemid"), items.getJSONObject(i).getString("name"));
							parentOptions.add(item);
						}
						// Attaching the adapter selects the placeholder. Its empty key makes the
						// parent listener clear the child options rather than fetch them.
						parentSpinner.setAdapter(adapter); 
						 
						
	 

				} catch (JSONException e) {
					e.printStackTrace(); 
					ToastUtils.show(context, "网络错误!",Toast.LENGTH_SHORT);
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				ToastUtils.show(context, "网络错误!",Toast.LENGTH_SHORT);
			}
		}, postParams);

		requestQueue.add(objectRequest);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zichan_list);
		context = this;
		sysGlobalVar = (SystemGlobalVar) getApplication();
		// initView must come first because setListeners and the load callbacks use the spinners
		// and list it finds. The queue must exist before loadParentOrgs and loadContracts add
		// their requests, and those two requests run independently.
		initView();
		 
		requestQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(requestQueue, new AppUtils());
		setListeners();
		loadParentOrgs();
		loadContracts();
		
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers so that no more of this screen's requests are processed
		// after it closes.
		requestQueue.stop();
		super.onDestroy();
	}

	 

	/**
	 * Reads contractItems directly; getItemId is simply the position.
	 */
	class ContractAdapter extends BaseAdapter {

		private class ViewHolder {
			TextView textView;
			 
		}

		@Override
		public int getCount() {
			return contractItems.size();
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
			return contractItems.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			Map<String, String> item = contractItems.get(position);
			// Rows are recycled through the ViewHolder stored in each view's tag, so a reused row
			// only has its text replaced.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.listitem_text, null);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A null map shows as empty text; otherwise the stored HTML is converted for display.
			String text = item == null ? "" : item.get("text");
			viewHolder.textView.setText(Html.fromHtml(text));
			 
			return convertView;
		}
	}
}
