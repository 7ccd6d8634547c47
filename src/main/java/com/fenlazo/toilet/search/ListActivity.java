/*
 * Fetches the toilet list from the server once at creation, converts each toilet's GPS coordinates
 * into the AMap coordinate system, measures straight-line distance from the user's stored
 * location, and lists the toilets nearest first. onCreate wires the views and builds the Volley
 * queue, then calls loadToilets. The response callback in loadToilets replaces the shared toilets
 * list, sorts it and hands it to ToiletAdapter through refreshList. The adapter and the row click
 * handler both read the toilets field at call time, so rows and click positions follow whatever
 * list loadToilets last stored. Tapping a row opens a detail dialog whose navigation button
 * launches the AMap app, or converts to BD09 and tries the Baidu app.
 */
package com.fenlazo.toilet.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenlazo.config.ServerUrls;
import com.fenlazo.javabean.ListEntry;
import com.fenlazo.javabean.Toilet;
import com.fenlazo.sys.SystemGlobalVar;
import com.fenlazo.toilet.R;
import com.fenlazo.utils.AppUtils;
import com.fenlazo.utils.JsonPostRequest;
import com.fenlazo.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListActivity extends Activity {
    /**
     * Message view shown in place of the list when the server returns no toilets.
     */
    private TextView emptyView;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private String query = "";
    private int pageIndex = 1;
    private int pageSize = 10;
    private boolean refreshing = false;
    List<ListEntry> entries = new ArrayList<>();
    List<ListEntry> secondaryEntries = new ArrayList<>();
    /**
     * Collects the converted AMap coordinates, one per toilet whose conversion succeeded, in
     * server order; nothing here clears it, so it would grow if loadToilets ran again.
     */
    List<LatLng> latLngs = new ArrayList<>();
    /**
     * Replaced wholesale by each successful response rather than mutated, which is why the adapter
     * reads this field on every call instead of keeping its own reference.
     */
    List<Toilet> toilets = new ArrayList<>();
    /**
     * Holds the same toilets as latLngs and in the same order: the objects whose coordinates were
     * rewritten to AMap values.
     */
    List<Toilet> locatedToilets = new ArrayList<>();
    private ToiletAdapter adapter;
    SystemGlobalVar appGlobals;
    private Context context;
    private Button backButton;
    private TextView titleView;
    Spinner parentSpinner;
    Spinner childSpinner;
    ProgressDialog progressDialog;
    ImageLoader imageLoader;
    RequestQueue requestQueue;

    private void initPlaceholder() {
    }

    /**
     * Creates the adapter on the first call, since the list view has none until then, and
     * afterwards only signals a data change; either way it ends the pull-up loading indicator.
     */
    private void refreshList() {
        if (adapter == null) {
            adapter = new ToiletAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        refreshListView.onPullUpRefreshComplete();
    }

    /**
     * Treats an app as installed when the package manager knows its package.
     */
    private boolean isAppInstalled(String packagename) {
        // getPackageInfo throws NameNotFoundException for an unknown package, so that exception is
        // the "not installed" answer; flags 0 asks for no extra package details.
        try {
            getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Callers pass (lng, lat) in that order.
     */
    private void navigateByAmap(double lng, double lat, String poiName) {
        try {
            // Intent.getIntent parses the URI string into an intent; poiName is concatenated
            // unescaped, and a failure to start, such as no activity handling the scheme, is only
            // printed.
            startActivity(Intent.getIntent("androidamap://viewMap?sourceApplication=XX&poiname=" + poiName + "&lat=" + lat + "&lon=" + lng + "&dev=0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes (lng, lat), as navigateByAmap does. When the Baidu app is not found, only a toast is
     * shown.
     */
    private void navigateByBaidu(double lng, double lat, String poiName) {
        try {
            // The string uses the intent: URI form, so the bdapp scheme and the Baidu package
            // travel in the part after #Intent and restrict which app can receive it.
            Intent intent = Intent.getIntent("intent://map/direction?origin=latlng:" + lat + "," + lng + "|name:我的位置&destination=latlng:" + lat + "," + lng + "|name:" + poiName + "&mode=driving&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            if (isAppInstalled("com.baidu.BaiduMap")) {
                startActivity(intent);
                Log.e("GasStation", "百度地图客户端已经安装");
                return;
            }
            // The only caller reaches this method after finding AMap absent, so reaching this line
            // means neither map app is installed, as the toast says.
            ToastUtils.show(ListActivity.this.context, "未安装高德地图或百度地图!", Toast.LENGTH_SHORT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        this.backButton = findViewById(R.id.fanhui);
        this.backButton.setVisibility(View.VISIBLE);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ListActivity.this.finish();
            }
        });
        emptyView = (TextView) findViewById(R.id.tv_msg);
        this.titleView = (TextView) findViewById(R.id.title);
        this.titleView.setText("公厕列表");
        parentSpinner = (Spinner) findViewById(R.id.sp_parent);
        childSpinner = (Spinner) findViewById(R.id.sp_child);
        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_refresh);
        // All three loading modes are switched off, so the refresh listener below fires only if
        // one of them is enabled again.
        refreshListView.setPullRefreshEnabled(false);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(false);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshListView.onPullDownRefreshComplete();
                refreshing = true;
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshing = true;
                pageIndex++;
            }
        });
        listView = refreshListView.getRefreshableView();
        // 0xffdddddd is an opaque light grey; the divider height is given in pixels.
        listView.setDivider(new ColorDrawable(0xffdddddd));
        listView.setDividerHeight(18);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes the sorted toilets list directly, so the row order must match
                // that list.
                showToiletDetail(toilets.get(position));
            }
        });
    }

    private void loadToilets() {
        if(progressDialog==null){
            // The dialog is created once and reused, so a repeat call shows the same instance
            // again.
            progressDialog = new ProgressDialog(context);        }
        progressDialog.setIcon(R.drawable.ic_launcher50_50);
        progressDialog.setTitle(getResources().getString(R.string.title1));
        progressDialog.setMessage(getResources().getString(R.string.wait1));
        progressDialog.show();
        // Posted empty: no query, page or size values are sent to the server.
        HashMap<String, String> params = new HashMap<>();
        JsonPostRequest request = new JsonPostRequest(ServerUrls.TOILET_URL + "a/toilet/toilet/getList", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The response must nest the array as body.list; a missing key throws
                    // JSONException, which the catch below turns into a toast.
                    JSONArray array = response.getJSONObject("body").getJSONArray("list");
                    Gson gson = new Gson();
                    toilets = gson.fromJson(array.toString(), new TypeToken<List<Toilet>>() {
                    }.getType());
                    for (Toilet toilet : toilets) {
                        // The try sits inside the loop so one toilet with a bad location is logged
                        // and passed over without stopping the rest of the list.
                        try {
                            if (toilet.getLatitude() != null && toilet.getLongitude() != null) {
                                LatLng sourceLatLng = new LatLng(toilet.getLatitude(), toilet.getLongitude());
                                CoordinateConverter converter = new CoordinateConverter();
                                // CoordType.GPS 待转换坐标类型
                                converter.from(CoordinateConverter.CoordType.GPS);
                                converter.coord(sourceLatLng);
                                LatLng desLatLng = null;
                                try {
                                    // If conversion fails, the toilet keeps its original GPS
                                    // coordinates and gets no distance, and it is left out of
                                    // latLngs and locatedToilets.
                                    desLatLng = converter.convert();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }
                                latLngs.add(desLatLng);
                                toilet.setLatitude(desLatLng.latitude);
                                toilet.setLongitude(desLatLng.longitude);
                                locatedToilets.add(toilet);

                                // Distance is measured only after the coordinates are rewritten,
                                // so both points are in AMap's system; if the stored location
                                // cannot be read, the catch below logs the toilet, which by then
                                // is already converted and in locatedToilets.
                                LatLng myLocation = new LatLng(appGlobals.getLocation().getLatitude(),
                                        appGlobals.getLocation().getLongitude());
                                LatLng toiletLatLng = new LatLng(toilet.getLatitude(), toilet.getLongitude());
                                double distance = AMapUtils.calculateLineDistance(toiletLatLng, myLocation);
                                toilet.setDistance(distance);
                            }
                        } catch (Exception e) {
                            // Prints the toilet id with its coordinates, which at this point may
                            // already be the converted ones.
                            System.out.println("项目" + toilet.getId() + "----" + toilet.getLatitude() + "===" + toilet.getLongitude());
                            e.printStackTrace();
                        }
                    }

                    Collections.sort(toilets, new Comparator<Toilet>() {
                        private int compareByDistance(Toilet t1, Toilet t2) {
                            // Distances are rounded to whole metres before comparing, using
                            // DecimalFormat's default half-even rounding: 12.4 and 12.6 become 12
                            // and 13, giving -1, while 12.5 and 12.4 both become 12 and compare
                            // equal. Collections.sort is stable, so toilets with equal rounded
                            // distances keep the server's order.
                            return Integer.parseInt(new DecimalFormat("0").format(t1.getDistance()))
                                    - Integer.parseInt(new DecimalFormat("0").format(t2.getDistance()));
                        }

                        @Override
                        public int compare(Toilet o1, Toilet o2) {
                            return compareByDistance(o1, o2);
                        }
                    });
                    // Only the non-empty branch calls refreshList, so an empty first result
                    // creates no adapter.
                    if (toilets.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        refreshListView.setVisibility(View.VISIBLE);
                        refreshList();
                    } else {
                        refreshListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "网络错误，失败！", Toast.LENGTH_SHORT).show();
                }
                // Reached after both the success path and the JSONException path, so the dialog
                // closes either way.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors end here; the list and its visibility stay as they were.
                Toast.makeText(context, "网络错误，失败！", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }, params);
        requestQueue.add(request);
    }

    /**
     * 厕所详情
     */
    public void showToiletDetail(final Toilet toilet) {
        // A toilet without both coordinates opens nothing, so tapping its row has no visible
        // effect.
        if (toilet.getLatitude() != null && toilet.getLongitude() != null) {
            View view = getLayoutInflater().inflate(R.layout.view_toilet_detail, null);
            TextView zhuangtai = (TextView) view.findViewById(R.id.tv_zhuangtai);
            TextView shiyong = (TextView) view.findViewById(R.id.tv_shiyongqingkuang);
            TextView road = (TextView) view.findViewById(R.id.tv_road);
            TextView address = (TextView) view.findViewById(R.id.tv_address);
            ImageView image = (ImageView) view.findViewById(R.id.iv_image);
            address.setText(toilet.getAddress());
            road.setText(toilet.getRoad());
            // The status and usage texts are fixed strings, not read from the toilet.
            zhuangtai.setText("完好");
            shiyong.setText("在用");
            RequestOptions options = new RequestOptions().
                    placeholder(R.drawable.image_default).error(R.drawable.image_error)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop();
            // The toilet's image path is appended to the server host; Glide shows the placeholder
            // while loading and the error image on failure, caching both the source data and the
            // transformed image on disk.
            Glide.with(context).load(ServerUrls.HOST_WITH_PORT+toilet.getImage()).apply(options).into(image);
            final String[] navigations = {"查看公厕详情", "开始导航"};
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("查看公厕详情");
            builder.setView(view);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setPositiveButton("导航", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // AMap is preferred and receives the stored GCJ02 coordinates as they are;
                    // only the Baidu fallback needs a conversion to BD09.
                    if (isAppInstalled("com.autonavi.minimap")) {
                        navigateByAmap(toilet.getLongitude(), toilet.getLatitude(), "");
                    } else {
                        Log.e("daohang", "调用百度地图客户端");
                        // convertToBd09 returns {lng, lat}, which matches the (lng, lat) order
                        // navigateByBaidu takes.
                        double[] desLatLng = convertToBd09(toilet.getLongitude(), toilet.getLatitude());
                        navigateByBaidu(desLatLng[0], desLatLng[1], "");
                    }
                }
            });
            builder.show();
        }

    }

    /**
     * 把高德坐标系转换成百度坐标系
     *
     * @param lng GCJ02坐标经度
     * @param lat GCJ02坐标纬度
     * @return {BD09经度, BD09纬度}
     */
    private double[] convertToBd09(double lng, double lat) {
        // 52.35987755982988 = PI * 3000 / 180
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * 52.35987755982988);
        // Together with z above, this treats (lng, lat) as a point in the plane, nudges its radius
        // and angle slightly, then shifts the result by fixed offsets. Tracing (0, 0): z = 0 +
        // 0.00002 * sin 0 = 0 and theta = atan2(0, 0) + 0.000003 * cos 0 = 0.000003, so the result
        // is {0.0065, 0.006}, the offsets alone.
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * 52.35987755982988);
        double bd_lng = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        double[] latlng = new double[2];
        latlng[0] = bd_lng;
        latlng[1] = bd_lat;
        return latlng;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toilet_list);
        // context must be set before loadToilets, which builds its dialog and toasts with it;
        // initViews, called next, does not use it.
        context = this;
        appGlobals = (SystemGlobalVar) getApplication();
        initViews();
        // The queue is created after initViews but must exist before loadToilets adds its request
        // to it.
        requestQueue = Volley.newRequestQueue(this);
        // AppUtils serves as the ImageCache for this Volley image loader.
        imageLoader = new ImageLoader(requestQueue, new AppUtils());
        initPlaceholder();
        loadToilets();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue shuts down its dispatcher threads before the activity goes away.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Reads the outer toilets field on every call, so it always reflects the latest list stored by
     * loadToilets; item ids are simply positions.
     */
    class ToiletAdapter extends BaseAdapter {
        private class ViewHolder {
            TextView nameText;
            TextView addressText;
            TextView distanceText;
        }

        public Toilet getToilet(int i) {
            return toilets.get(i);
        }

        public int getCount() {
            return toilets.size();
        }

        public Object getItem(int i) {
            return getToilet(i);
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            Toilet toilet = toilets.get(i);
            // A recycled row already carries its ViewHolder in the tag, so the three findViewById
            // lookups happen only for newly inflated rows.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.listitem_toilet, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) view.findViewById(R.id.tv_toilet);
                holder.distanceText = (TextView) view.findViewById(R.id.tv_distance);
                holder.addressText = (TextView) view.findViewById(R.id.tv_address);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Html.fromHtml renders any markup in the name and address instead of showing it as
            // literal text.
            holder.nameText.setText(Html.fromHtml(toilet == null ? "" : toilet.getName()));
            // Uses the same half-even whole-metre rounding as the sort, so 86.6 shows as 87米 and
            // the displayed numbers follow the sort order.
            String distance = Integer.parseInt(new DecimalFormat("0").format(toilet.getDistance())) + "";
            holder.distanceText.setText(distance + "" + "米");
            holder.addressText.setText(Html.fromHtml(toilet == null ? "" : toilet.getAddress() + ""));
            return view;
        }
    }
}
