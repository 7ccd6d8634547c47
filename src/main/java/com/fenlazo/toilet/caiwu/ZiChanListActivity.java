/*
 * Shows a paged list of asset records from the server, filtered by a pair of cascading
 * organisation spinners. onCreate fills the parent spinner. Choosing a parent requests that
 * parent's child organisations and restarts the list at page 1. Choosing a real child restarts the
 * list again with that organisation. loadZichanList posts the page, the page size and any chosen
 * org keys, then turns each returned record into an HTML table appended to items, which the
 * adapter shows with one WebView per row. Scrolling to the end fetches the next page, and tapping
 * a row opens ZiChanFuJianActivity with that record's id.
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
import android.webkit.WebView;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields are read and written on the main thread, because Volley delivers responses and errors
 * there, so items, page and the spinner lists need no locking.
 */
public class ZiChanListActivity extends Activity{
    private Context context;
    Spinner parentSpinner;
    Spinner childSpinner;
    private Button backButton;
    private TextView titleView;
    private TextView emptyView;
    private PullToRefreshListView pullListView;
    private ListView listView;
    RequestQueue requestQueue;
    ImageLoader imageLoader;
    private ZiChanListAdapter adapter;
    private String searchKeyword = "";
    /**
     * One-based page number, sent to the server as "page". It is reset to 1 whenever a filter
     * changes and moved back by one when a later page fails.
     */
    private int page = 1;
    /**
     * Sent as "rows". It also decides when paging stops: a response with fewer records than this
     * marks the end of the data.
     */
    private int pageSize = 10;
    private boolean isRefreshing = false;
    SystemGlobalVar globalApp;

    /**
     * Both listeners must be attached before loadParentOrgs sets the parent adapter, because the
     * selection fired by that adapter change is what triggers the first list load.
     */
    private void setSpinnerListeners() {
        parentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The placeholder at index 0 has an empty key, so this branch runs only for a real
                // parent. The size check avoids reading a selection before the spinner has any
                // entries.
                if (parentOrgs.size() > 0 && !TextUtils.isEmpty(((NamedItem) parentSpinner.getSelectedItem()).getKey())) {
                    // 请求
                    loadChildOrgs(((NamedItem) parentSpinner.getSelectedItem()).getKey());
                } else {
                    // 清空
                    childOrgs.clear();
                    // The child adapter is null until the first child response arrives, so it is
                    // only notified once it exists. Notifying keeps the spinner from showing
                    // entries that were just removed.
                    if (childSpinner.getAdapter() != null) ((ArrayAdapter) childSpinner.getAdapter()).notifyDataSetChanged();
                }
                // Clearing the old rows and going back to page 1 makes the next response replace
                // the list instead of extending it. The request carries the new parentId and no
                // child orgId, because the child list is being rebuilt.
                items.clear();
                page = 1;
                loadZichanList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        childSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                LogUtils.log(childSpinner.getSelectedItem());
                // Skips the placeholder. This includes the index-0 selection that follows each new
                // child adapter, so building the child spinner does not start a second list load
                // on its own.
                if (TextUtils.isEmpty(((NamedItem) childSpinner.getSelectedItem()).getKey())) {
                    return;
                }
                items.clear();
                page = 1;
                loadZichanList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Posts the parent key and rebuilds the child spinner from the response. A failure only shows
     * a toast, leaving the child list empty.
     */
    private void loadChildOrgs(String parentId) {
        childOrgs.clear();
        Map<String, String> postDatas = new HashMap<String, String>();
        postDatas.put("parentid", parentId);

        JsonPostRequest request = new JsonPostRequest(ServerUrls.TOILET_URL + "/cms/joggleAndroid/joggle_org_ajax.do", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseOrgs(response);
            }

            public void parseOrgs(final JSONObject response) {
                try {
                    if (response.getBoolean("success")) {
                        JSONArray jsonArray = response.getJSONArray("leSysOrgs");
                        // A later answer replaces an earlier one instead of adding to it.
                        childOrgs.clear();

                        // The placeholder goes first, so index 0 always means "no child chosen".
                        // The child listener and loadZichanList both rely on this.
                        NamedItem defaultItem = new NamedItem("", "请选择");
                        childOrgs.add(defaultItem);

                        // 遍历
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Missing fields fall back to empty strings rather than throwing, so
                            // one incomplete entry does not stop the rest from loading.
                            // Html.fromHtml turns markup or entities in the name into plain text
                            // for the spinner.
                            String id = jsonObject.has("itemid") ? jsonObject.getString("itemid") : "";
                            String orgName = jsonObject.has("name") ? Html.fromHtml(jsonObject.getString("name")).toString() : "";
                            NamedItem item = new NamedItem(id + "", orgName);
                            childOrgs.add(item);
                        }

                        // A fresh adapter is set on every response. Setting it moves the child
                        // spinner back to index 0, the placeholder.
                        ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, childOrgs);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        childSpinner.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    ToastUtils.show(context, "网络错误!", Toast.LENGTH_SHORT);
                    globalApp.dismissProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.show(context, "网络错误!", Toast.LENGTH_SHORT);
                globalApp.dismissProgressDialog();
            }
        }, postDatas);

        requestQueue.add(request);
    }

    List<NamedItem> parentOrgs = new ArrayList<NamedItem>();
    List<NamedItem> childOrgs = new ArrayList<NamedItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zichan_list);
        context = this;
        globalApp = (SystemGlobalVar)getApplication();

        initViews();
        requestQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(requestQueue, new AppUtils());
        setSpinnerListeners();

        // 加载上级的父行政村
        loadParentOrgs();
    }

    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }

    private List<Map<String, String>> items = new ArrayList<Map<String, String>>();

    /**
     * Reads a field that must be present and escapes it with TextUtils.htmlEncode so it renders as
     * text inside the row's HTML; for example "A&B" becomes "A&amp;B". A missing key throws
     * JSONException, which ends parsing for the whole page and goes to the catch block of
     * parseZichans.
     */
    private static String htmlField(JSONObject jsonObject, String key) throws JSONException {
        return TextUtils.htmlEncode(jsonObject.getString(key));
    }

    /**
     * Requests the current page and appends its rows to items. The callers clear items and set
     * page beforehand. The progress dialog shown here is dismissed on every path that follows.
     */
    private void loadZichanList() {
        globalApp.showProgressDialog(context, "加载数据中...");

        Map<String, String> postDatas = new HashMap<String, String>();
        postDatas.put("page", page + "");
        postDatas.put("rows", pageSize + "");
        // Organisation filters are only added when a real entry is selected. With both spinners on
        // the placeholder, the request carries only page and rows.
        if (parentSpinner.getSelectedItem() != null && !TextUtils.isEmpty(((NamedItem) parentSpinner.getSelectedItem()).getKey())) {
            postDatas.put("parentId", ((NamedItem) parentSpinner.getSelectedItem()).getKey());
        }
        if (childSpinner.getSelectedItem() != null && !TextUtils.isEmpty(((NamedItem) childSpinner.getSelectedItem()).getKey())) {
            postDatas.put("orgId", ((NamedItem) childSpinner.getSelectedItem()).getKey());
        }

        JsonPostRequest request = new JsonPostRequest(ServerUrls.TOILET_URL + "/cms/joggleAndroid/joggle_zichan_ajax.do", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                parseZichans(response);
            }

            // Each record becomes a map with "id", used to open the detail screen, and "text", the
            // HTML shown in the row's WebView.
            public void parseZichans(final JSONObject response) {
                JSONArray jsonArray = null;
                try {
                    if (response.getBoolean("success")) {
                        jsonArray = response.getJSONArray("zichans");
                        // 遍历
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Map<String, String> item = new HashMap<String, String>();
                            item.put("id", jsonObject.getString("id"));
                            // 使用现状
                            String shiyongxz = jsonObject.getString("shiyongxz");
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // goujiandate
                            String goujiandate = jsonObject.getString("goujiandate");
                            // The date is expected as epoch milliseconds. The isNull test runs
                            // first, so parseLong is never given a JSON null. For example,
                            // 86400000 formats as "1970-01-02 00:00:00" when the device is in UTC.
                            // Formatting uses the device's default time zone.
                            goujiandate = jsonObject.isNull("goujiandate") ? "" : sdf.format(new Date(Long.parseLong(goujiandate)));

                            // zlstartdate
                            String zlstartdate = jsonObject.getString("zlstartdate");
                            zlstartdate = jsonObject.isNull("zlstartdate") ? "" : sdf.format(new Date(Long.parseLong(zlstartdate)));
                            // zlenddate
                            String zlenddate = jsonObject.getString("zlenddate");
                            zlenddate = jsonObject.isNull("zlenddate") ? "" : sdf.format(new Date(Long.parseLong(zlenddate)));

                            // Builds a borderless full-width table with two label/value pairs per
                            // row. Values from htmlField are escaped, and dates are inserted as
                            // already formatted. For imgStatus, "0" shows 是 and any other value
                            // shows 否.
                            item.put("text", new StringBuffer()
                                    .append("<table style='font-size:14px;'bord='0'width=100%  >")
                                    .append("<tr><td>行政村</td><td colspan=1>" + htmlField(jsonObject, "org")
                                            + "</td><td>资产类型：</td><td colspan=1>" + htmlField(jsonObject, "typeName")
                                            + "</td></tr>"
                                            + "\t<tr><td>名称： </td><td colspan=1>" + htmlField(jsonObject, "name")
                                            + "</td><td>使用现状： </td><td >" + htmlField(jsonObject, "shiyongxzName")
                                            + "</td></tr>"
                                            + "\t<tr><td>计量单位：</td><td colspan=1>"
                                            + htmlField(jsonObject, "jiliangdanwei")
                                            + "</td><td>名称： </td><td colspan=1>" + htmlField(jsonObject, "name")
                                            + "</td> "
                                            + "\t<tr><td>数量：</td><td colspan=1>" + htmlField(jsonObject, "shuliang")
                                            + "</td><td>合同编号：</td><td >" + htmlField(jsonObject, "hetongbianhao")
                                            + "</td></tr> "
                                            + "\t<tr><td>购建时间：</td><td colspan=1>" + goujiandate
                                            + "</td><td>租赁人：</td><td >" + htmlField(jsonObject, "zulinren")
                                            + "</td></tr> "
                                            + "\t<tr><td>购建价格：</td><td colspan=1>" + htmlField(jsonObject, "goujianjiage")
                                            + "</td><td>建筑面积：</td><td colspan=1>" + htmlField(jsonObject, "jianzhuarea")
                                            + "</td></tr> "
                                            + "\t<tr><td>资金来源：</td><td colspan=1>" + htmlField(jsonObject, "zijilaiyuan")
                                            + "</td><td>资金来源：</td><td colspan=1>" + htmlField(jsonObject, "zulinren")
                                            + "</td></tr> "
                                            + "\t<tr><td>占地面积：</td><td colspan=1>" + htmlField(jsonObject, "zhandiarea")
                                            + "</td><td>合同开始时间：</td><td colspan=1>" + zlstartdate
                                            + "</td></tr> "
                                            + "\t<tr><td>租赁截止日期：</td><td colspan=1>" + zlenddate
                                            + "</td><td>承包租赁价格： </td><td colspan=1>" + htmlField(jsonObject, "zlprice")
                                            + "</td></tr> "
                                            + "\t<tr><td>租金收取方式：</td><td colspan=1>"
                                            + htmlField(jsonObject, "zltype")
                                            + "</td><td>是否有附件：</td><td colspan=1>" + (jsonObject.getString("imgStatus").equals("0") ? "是" : "否")
                                            + "</td></tr> "
                            ).toString()
                                    + "</table>");

                            items.add(item);
                        }
                        // items holds every page loaded so far. A later page that returns no
                        // records therefore keeps the list visible, and the empty message appears
                        // only when nothing has been loaded for the current filter.
                        if (items.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            pullListView.setVisibility(View.VISIBLE);
                            refreshList();
                            // A short page ends paging. For example, 7 records with a pageSize of
                            // 10 tell the list footer that there is no more data, so scrolling to
                            // the end stops requesting pages.
                            if (jsonArray.length() < pageSize) {
                                pullListView.setHasMoreData(false);
                            }
                        } else {
                            pullListView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    // The dialog is dismissed even when success is false. In that case items and
                    // the views are left as they were.
                    globalApp.dismissProgressDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(context, "网络错误!", Toast.LENGTH_SHORT);
                    globalApp.dismissProgressDialog();
                    // The failed page is asked for again at the next scroll to the end.
                    if (page > 1) page--;
                    pullListView.onPullUpRefreshComplete();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                ToastUtils.show(context, "网络错误!", Toast.LENGTH_SHORT);
                globalApp.dismissProgressDialog();
                // For example, scrolling to the end raises page to 3. A failure here sets it back
                // to 2, and the next scroll to the end asks for page 3 again. Page 1 is never
                // lowered.
                if (page > 1) page--;
                pullListView.onPullUpRefreshComplete();
            }
        }, postDatas);

        requestQueue.add(request);
    }

    /**
     * Reads directly from the activity's items list, so it has no copy of its own. Any change to
     * items must be followed by notifyDataSetChanged, which refreshList does.
     */
    class ZiChanListAdapter extends BaseAdapter {

        public Map<String, String> getItemData(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemData(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the position as the id, since the rows carry no numeric key of their own.
            return i;
        }


        private class ViewHolder {
            WebView webView;
            View itemView;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            final Map<String, String> itemData = items.get(position);
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the view's tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listitem_webview, null);
                holder = new ViewHolder();
                holder.itemView = convertView.findViewById(R.id.view);
                holder.webView = (WebView) convertView.findViewById(R.id.webview);
                convertView.setTag(holder);//绑定ViewHolder对象
            } else {
                holder = (ViewHolder) convertView.getTag();//取出ViewHolder对象
            }

            // An empty base URL with UTF-8 encoding renders the stored HTML string. UTF-8 lets the
            // Chinese labels display correctly.
            holder.webView.loadDataWithBaseURL("", itemData.get("text"), "text/html", "utf-8", "");
            // A new listener is attached on every bind. A recycled row therefore always opens the
            // record at its current position, not the one it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ZiChanListActivity.this, ZiChanFuJianActivity.class);
                    intent.putExtra("id", items.get(position).get("id"));
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Creates and attaches the adapter the first time data arrives, and afterwards only notifies
     * it. In both cases the pull-up footer is released, so a later scroll to the end can fire
     * again.
     */
    private void refreshList() {
        if (adapter == null) {
            adapter = new ZiChanListAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        pullListView.onPullUpRefreshComplete();
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.fanhui);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        emptyView = (TextView) findViewById(R.id.tv_msg);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("资产列表");

        parentSpinner = (Spinner) findViewById(R.id.sp_parent);
        childSpinner = (Spinner) findViewById(R.id.sp_child);

        pullListView = (PullToRefreshListView) findViewById(R.id.lv_refresh);
        // Pull-down and pull-up gestures are turned off. Only scrolling to the bottom triggers
        // onPullUpToRefresh, which is how the next page is requested.
        pullListView.setPullRefreshEnabled(false);
        pullListView.setPullLoadEnabled(false);
        pullListView.setScrollLoadEnabled(true);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down does nothing except end its refresh state, because refreshing is
                // disabled above.
                pullListView.onPullDownRefreshComplete();
                isRefreshing = true;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefreshing = true;
                // Moves to the next page before loading. loadZichanList's failure paths undo this
                // step, and a successful response appends to items.
                page++;
                loadZichanList();
            }
        });
        listView = pullListView.getRefreshableView();

        // An opaque light-grey divider 18 pixels high separates the rows.
        listView.setDivider(new ColorDrawable(0xffdddddd));//设置分割线的颜色
        listView.setDividerHeight(18);//设置分割线的高度

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ZiChanListActivity.this, ZiChanFuJianActivity.class);
                // Uses the same id lookup as the row click listener in the adapter, so both paths
                // open the same detail screen.
                intent.putExtra("id", items.get(position).get("id"));
                startActivity(intent);
            }
        });
    }

    /**
     * Runs once from onCreate. parentOrgs is never cleared, so calling this again would add a
     * second placeholder and a second copy of every entry.
     */
    private void loadParentOrgs() {
        String url = ServerUrls.TOILET_URL + "/cms/joggleAndroid/joggle_orgPar_ajax.do";
        HashMap<String, String> postDatas = new HashMap<String, String>();
        // The session id from AppUtils is the only parameter sent. The response must contain a
        // "leSysOrgs" array.
        postDatas.put("sessionInfoid", AppUtils.getSessionInfoId());
        JsonPostRequest request = new JsonPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseParentOrgs(response);
                    }

                    public void parseParentOrgs(final JSONObject response) {
                        try {
                            NamedItem defaultItem = new NamedItem("", "请选择");
                            parentOrgs.add(defaultItem);

                            JSONArray jsonArray = response.getJSONArray("leSysOrgs");
                            // The adapter wraps the parentOrgs list itself, so entries added in
                            // the loop below appear in the spinner even though the adapter is
                            // built first.
                            ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, parentOrgs);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Unlike the child parsing, itemid and name are required here. A
                                // missing field throws and sends control to the catch block.
                                NamedItem item = new NamedItem(jsonArray.getJSONObject(i).getString("itemid"), jsonArray.getJSONObject(i).getString("name"));
                                parentOrgs.add(item);
                            }
                            parentSpinner.setAdapter(adapter);
                            // With exactly one parent, index 1 is that parent (index 0 is the
                            // placeholder). Selecting it fires the listener, which loads the
                            // children and the list. The spinner is then locked. Otherwise the
                            // spinner's first selection, the placeholder, loads the whole list.
                            if (jsonArray.length() == 1) {
                                parentSpinner.setSelection(1);
                                parentSpinner.setEnabled(false);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show(context, "网络错误!", Toast.LENGTH_SHORT);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No progress dialog is open during this request, so a failure only shows the
                // toast.
                ToastUtils.show(context, "网络错误!", Toast.LENGTH_SHORT);
            }
        }, postDatas);
        requestQueue.add(request);
    }
}
