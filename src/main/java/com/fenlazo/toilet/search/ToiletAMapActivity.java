/*
 * Shows public toilets on a 2D AMap map. onCreate sets up the map and its location layer.
 * loadToilets then posts a request, parses the returned list with Gson and converts each GPS
 * coordinate to the map's system. It stores the positions and toilets in two parallel lists, which
 * addMarkers walks by index. Tapping an info window finds the toilet whose stored coordinates
 * equal the marker position and opens a detail dialog; its navigate button hands off to the AMap
 * app, or to Baidu's app after a coordinate transform. The activity is its own LocationSource: the
 * map calls activate and deactivate, and onLocationChanged forwards fixes to the map and to the
 * application-wide SystemGlobalVar.
 */
package com.fenlazo.toilet.search;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenlazo.config.ServerUrls;
import com.fenlazo.javabean.Toilet;
import com.fenlazo.sys.SystemGlobalVar;
import com.fenlazo.toilet.R;
import com.fenlazo.utils.JsonPostRequest;
import com.fenlazo.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToiletAMapActivity extends Activity implements AMapLocationListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, LocationSource {
    /**
     * Holds this activity; set in onCreate and used as the Context by the anonymous listeners and
     * dialogs.
     */
    ToiletAMapActivity context;
    boolean loaded = true;
    ProgressDialog progressDialog;
    /**
     * Created in onCreate and stopped in onDestroy; loadToilets adds its request here, so it must
     * exist before loadToilets runs.
     */
    RequestQueue requestQueue;
    SystemGlobalVar globalVar;
    /**
     * markerPositions and convertedToilets are appended together in loadToilets, so index i in one
     * matches index i in the other; addMarkers relies on this pairing.
     */
    List<LatLng> markerPositions = new ArrayList<>();
    /**
     * Replaced by each successful response. Its entries are the same objects that go into
     * convertedToilets, whose coordinates loadToilets overwrites in place, which lets
     * onInfoWindowClick match them against marker positions.
     */
    List<Toilet> toilets = new ArrayList<>();
    List<Toilet> convertedToilets = new ArrayList<>();
    /**
     * Chooses the marker hue in addMarkers: red when true, azure when false.
     */
    boolean redMarkers = true;
    private MapView mapView;
    private AMap aMap;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * The map's callback, set in activate and cleared in deactivate; onLocationChanged forwards
     * fixes only while it is non-null.
     */
    private OnLocationChangedListener locationChangedListener;
    /**
     * Limits the location-failure toast to one showing per activity instance.
     */
    boolean permissionErrorShown = false;
    TextView titleView;
    Button backButton;
    Button listModeButton;

    /**
     * Parses a viewMap URI for the AMap app with the given point and title and starts it. Any
     * exception from parsing or starting is printed and swallowed, so the caller sees nothing.
     */
    private void openAmapNavigation(double longitude, double latitude, String title) {

        try {
            Intent intent = Intent.getIntent("androidamap://viewMap?sourceApplication=XX&poiname=" + title + "&lat=" + latitude + "&lon=" + longitude + "&dev=0");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog, reusing one instance across calls, then posts the project name as
     * projectName to the list endpoint. The two marker lists are appended to and never cleared, so
     * each call adds to earlier results.
     */
    private void loadToilets(String projectId) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(R.drawable.ic_launcher50_50);
        progressDialog.setTitle(this.getResources().getString(R.string.title1));
        progressDialog.setMessage(this.getResources().getString(R.string.wait1));
        progressDialog.show();

        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("projectName", projectId);

        JsonPostRequest jsonRequest = new JsonPostRequest(ServerUrls.TOILET_URL
                + "a/toilet/toilet/getList",
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // If the body or the list is missing, a JSONException is thrown and a
                        // toast is shown. The dialog is still dismissed, and addMarkers still runs
                        // on whatever the lists already hold.
                        try {
                            JSONArray toiletsArray = response.getJSONObject(
                                    "body").getJSONArray("list");
                            Gson gson = new Gson();

                            toilets = gson.fromJson(toiletsArray.toString(),
                                    new TypeToken<List<Toilet>>() {
                                    }.getType());

                            // Toilets with a null latitude or longitude are skipped and get no
                            // marker.
                            for (Toilet t : toilets) {
                                try {
                                    if (t.getLatitude() != null
                                            && t.getLongitude() != null) {
                                        LatLng markerPosition = new LatLng(
                                                t.getLatitude(),
                                                t.getLongitude());

                                        CoordinateConverter coordinateConverter = new CoordinateConverter();
                                        coordinateConverter
                                                .from(CoordinateConverter.CoordType.GPS);
                                        coordinateConverter
                                                .coord(markerPosition);
                                        try {
                                            markerPosition = coordinateConverter
                                                    .convert();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // Skipping here, before either add, keeps
                                            // markerPositions and convertedToilets the same
                                            // length.
                                            continue;
                                        }
                                        markerPositions.add(markerPosition);

                                        // Writing the converted values back into the toilet makes
                                        // its coordinates equal its marker's position, which
                                        // onInfoWindowClick compares exactly.
                                        t.setLatitude(markerPosition.latitude);
                                        t.setLongitude(markerPosition.longitude);

                                        convertedToilets.add(t);
                                    }

                                } catch (Exception e) {
                                    System.out.println("项目" + t.getId() + "----"
                                            + t.getLatitude() + "==="
                                            + t.getLongitude());
                                    e.printStackTrace();
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "网络错误，失败！", Toast.LENGTH_SHORT).show();
                        }

                        // Runs after both the success path and the JSON-error path; the
                        // network-error listener below only dismisses the dialog.
                        progressDialog.dismiss();

                        addMarkers();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "网络错误，失败！",
                        Toast.LENGTH_SHORT).show();

                progressDialog.dismiss();
            }
        }, urlParams);

        requestQueue.add(jsonRequest);
    }

    /**
     * Returns {longitude, latitude} for the Baidu app. The point is treated as (x, y) and turned
     * into a radius z and an angle theta, each nudged by a small sine or cosine term. It is then
     * turned back into x and y, with fixed offsets added. For (0, 0), z is 0, so the result is
     * exactly the offsets, (0.0065, 0.006).
     */
    private double[] toBaiduCoordinates(double lng, double lat) {
        double pi = Math.PI * 3000.0 / 180.0;
        double x = lng;
        double y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * pi);
        double bd_lng = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new double[]{bd_lng, bd_lat};
    }

    /**
     * Parses an intent: URI that names the Baidu map package and carries the given point and
     * title. Exceptions from parsing or starting are printed and swallowed.
     */
    private void openBaiduNavigation(double longitude, double latitude,
                                     String title) {
        try {
            Intent myIntent = Intent.getIntent("intent://map/direction?"
                    + "origin=latlng:" + latitude + ","
                    + longitude
                    + "|name:我的位置&" // 起点
                    + "destination=latlng:" + latitude + ","
                    + longitude
                    + "|name:"
                    + title
                    + "&" // 终点
                    + "mode=driving&" // 导航方式
                    + "referer=Autohome|GasStation"
                    + "#Intent;"
                    + "scheme=bdapp;"
                    + "package=com.baidu.BaiduMap;" + "end");
            // Launching happens only when isAppInstalled finds the package.
            if (isAppInstalled("com.baidu.BaiduMap")) {
                startActivity(myIntent);
                Log.e("GasStation", "百度地图客户端已经安装");
            } else {
                //没有安装百度地图
                ToastUtils.show(context, "未安装高德地图或百度地图!", Toast.LENGTH_SHORT);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats an app as installed when the package manager knows its package.
     */
    private boolean isAppInstalled(String packageName) {
        try {
            // Flag 0 asks for no extra package details; only NameNotFoundException is treated as
            // not installed.
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 往地图上添加Marker
     */
    public void addMarkers() {

        // Walks the parallel lists by index, taking the position from markerPositions and the
        // title from the same-index toilet's name with HTML markup removed through Html.fromHtml.
        for (int i = 0; i < markerPositions.size(); i++) {

            Marker marker = this.aMap.addMarker(new MarkerOptions().position(

                    markerPositions.get(i))
                    .title(Html
                            .fromHtml(convertedToilets.get(i).getName())
                            .toString())
                    .icon(BitmapDescriptorFactory
                            .defaultMarker(redMarkers ? BitmapDescriptorFactory.HUE_RED : BitmapDescriptorFactory.HUE_AZURE))
                    .draggable(false));
            marker.showInfoWindow();

        }
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Returning false keeps the map's default click handling, such as showing the marker's
        // info window.
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Matches by exact equality of the toilet's already converted coordinates with the marker
        // position. Toilets with null coordinates are skipped, and every toilet that matches opens
        // its own dialog.
        for (final Toilet toilet : toilets) {
            LatLng markerPosition = marker.getPosition();
            if (toilet.getLatitude() != null && toilet.getLongitude() != null
                    && toilet.getLatitude() == markerPosition.latitude
                    && toilet.getLongitude() == markerPosition.longitude) {

                // Inflated with no parent because the view is placed in the dialog through
                // setView.
                View toiletView = getLayoutInflater().inflate(R.layout.view_toilet_detail, null);
                TextView tv_zhuangtai = (TextView) toiletView.findViewById(R.id.tv_zhuangtai);
                TextView tv_shiyongqingkuang = (TextView) toiletView.findViewById(R.id.tv_shiyongqingkuang);
                TextView tv_road = (TextView) toiletView.findViewById(R.id.tv_road);
                TextView tv_address = (TextView) toiletView.findViewById(R.id.tv_address);
                ImageView iv_image = (ImageView) toiletView.findViewById(R.id.iv_image);

                tv_address.setText(toilet.getAddress());
                tv_road.setText(toilet.getRoad());
                // The status and usage texts are fixed strings, not read from the toilet.
                tv_zhuangtai.setText("完好");
                tv_shiyongqingkuang.setText("在用");

                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.image_default)
                        .error(R.drawable.image_error)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop();

                // The image URL is the server host plus the toilet's image path. Glide shows the
                // placeholder while loading and the error drawable on failure, and caches on disk.
                Glide.with(context)
                        .load(ServerUrls.HOST_WITH_PORT + toilet.getImage())
                        .apply(requestOptions)
                        .into(iv_image);


                String[] items = {"查看公厕详情", "开始导航"};

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setTitle("查看公厕详情");

                builder.setView(toiletView);

                // The handler is empty; pressing the button still closes the dialog.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {

                    }
                });
                builder.setPositiveButton("导航", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {

                        // AMap is preferred. Baidu is tried only when AMap's package is absent, and
                        // its coordinates must be converted first.
                        if (isAppInstalled("com.autonavi.minimap")) {
                            openAmapNavigation(toilet.getLongitude(),
                                    toilet.getLatitude(), "");
                        } else {
                            Log.e("daohang", "调用百度地图客户端");
                            double[] baiduCoordinates = toBaiduCoordinates(toilet.getLongitude(),
                                    toilet.getLatitude());

                            openBaiduNavigation(baiduCoordinates[0],
                                    baiduCoordinates[1], "");
                        }
                    }
                });

                builder.show();

            }
        }

    }

    /**
     * Wires the title bar, then the map and its location layer, then starts the toilet load and
     * the permission request. requestQueue is created before loadToilets, which adds to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_amap);

        this.context = this;
        this.requestQueue = Volley.newRequestQueue(context);
        this.globalVar = (SystemGlobalVar) this.getApplication();

        backButton = (Button) findViewById(R.id.fanhui);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.title);
        listModeButton = (Button) findViewById(R.id.ok);
        listModeButton.setText("列表模式");
        listModeButton.setVisibility(View.VISIBLE);
        listModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ListActivity.class);
                startActivity(intent);
            }
        });
        titleView.setText("查询公厕");

        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        // aMap is null on a fresh instance, so the marker and info-window listeners are attached
        // when the map is first fetched.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMarkerClickListener(this);
            aMap.setOnInfoWindowClickListener(this);
        }

        // A fixed starting point at zoom 15 is shown before any location fix arrives.
        LatLng latLng = new LatLng(35.082620d, 117.165889d);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.BLACK);
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        myLocationStyle.strokeWidth(1.0f);
        aMap.setMyLocationStyle(myLocationStyle);

        // With this activity as location source and the location layer enabled, the map calls
        // activate, which starts the location client.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);

        aMap.setMyLocationEnabled(true);

        loadToilets("");
        requestLocationPermission();
    }


    /**
     * Stores the listener every time, but creates and starts a high-accuracy client only when none
     * exists. deactivate destroys the client and nulls the field, so the next activate builds a
     * fresh one.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        locationChangedListener = onLocationChangedListener;
        if (locationClient == null) {
            //定位设置
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            locationClient.setLocationListener(this);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }


    /**
     * Acts only on API 23 and later. If coarse location is not granted, it shows a toast and
     * requests fine and coarse location with request code 1, which onRequestPermissionsResult
     * handles; on earlier versions it does nothing.
     */
    public void requestLocationPermission() {
        final String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasLocationPermissions = ContextCompat.checkSelfPermission(this, permissions[0]);
            if (hasLocationPermissions == PackageManager.PERMISSION_GRANTED) {

            } else {
                Toast.makeText(this, "需要获得定位权限,请在应用设置中授予定位权限", Toast.LENGTH_SHORT).show();

                //没有权限,向用户请求权限
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        }
    }

    @Override
    public void deactivate() {
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, which is fine location in the requested array. Any
        // other outcome, including an empty result from an interrupted request, shows the toast.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Toast.makeText(this, "需要获得定位权限,请在应用设置中授予定位权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locationClient is usually already null here because onPause calls deactivate; the null
        // check covers that case.
        mapView.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        requestQueue.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and destroys the location client on every pause.
        deactivate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);// 此方法必须重写
    }


    //位置改变,刷新本地位置信息
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes with error code 0 go to the map's location dot and are stored in SystemGlobalVar.
        // Any other code is logged and reported once per instance with a permission toast,
        // whatever the actual error.
        if (locationChangedListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                locationChangedListener.onLocationChanged(aMapLocation);//显示系统小蓝点
                globalVar.setLocation(aMapLocation);
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
                if (!permissionErrorShown) {
                    ToastUtils.show(context, " 定位失败, 缺少定位权限,请在应用管理中授予定位权限!", Toast.LENGTH_LONG);
                    permissionErrorShown = true;
                }
            }
        }
    }
}
