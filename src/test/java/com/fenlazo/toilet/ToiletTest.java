/*
 * Covers the toilet map, list and detail screens against the test server, with location
 * permissions granted before each test. The map test reaches the map from the main screen, waits
 * for its markers, opens a marker's info-window dialog, and checks that the navigation button
 * depends on which map apps install has registered. Location updates are fed in as AMapLocation
 * objects; the last usable one is kept in SystemGlobalVar, and the list screen sorts toilets by
 * distance from it. detailOf reaches a dialog's whole view tree from one of its known children.
 */
package com.fenlazo.toilet;

import static com.fenlazo.toilet.AppDriver.next;
import static com.fenlazo.toilet.AppDriver.start;
import static com.fenlazo.toilet.AppDriver.tap;
import static com.fenlazo.toilet.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.fenlazo.sys.SystemGlobalVar;
import com.fenlazo.toilet.search.ListActivity;
import com.fenlazo.toilet.search.ToiletAMapActivity;
import com.fenlazo.toilet.search.ToiletDetailActivity;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 9-11: the toilet map, the toilet list, the toilet detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ToiletTest {

    @Before
    public void pointAtServer() throws Exception {
        AppDriver.useServer();
        // Grants both location permissions up front, so screens that check them find them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Builds a location with provider "gps"; the map screen keeps one with error code 0 and
     * reports a non-zero code as a failure, as the map test shows.
     */
    static AMapLocation fix(double lat, double lng, int error) {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setErrorCode(error);
        return location;
    }

    private static AMap map(ToiletAMapActivity screen) {
        return ((MapView) screen.findViewById(R.id.map)).getMap();
    }

    /** Installs an app the way the package manager then reports it. */
    private static void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        // Registers the package with the shadow package manager, so the app's checks for that
        // package find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    private static View detailOf(AlertDialog dialog) {
        // Any child view's root is the dialog's whole content, which texts then walks.
        return dialog.findViewById(R.id.tv_road).getRootView();
    }

    @Test
    public void mapMarksConvertedToiletsAndTappedInfoWindowOpensDetail() throws Exception {
        MainActivity main = MainScreenTest.loginAsAdmin();
        tap(main.findViewById(R.id.btn_search));
        ToiletAMapActivity screen = (ToiletAMapActivity) next(main);
        // Zooms out to level 11 so all coordinate-bearing test toilets are on screen, then waits
        // for their markers to load.
        map(screen).moveCamera(CameraUpdateFactory.zoomTo(11));
        waitFor(() -> map(screen).getMapScreenMarkers().size() >= 3);
        List<String> titles = new ArrayList<>();
        for (Marker m : map(screen).getMapScreenMarkers()) {
            titles.add(m.getTitle());
        }
        assertTrue(titles.containsAll(List.of("北辛路公厕", "人民公园公厕", "火车站公厕")));
        // The toilet without coordinates gets no marker.
        assertTrue(!titles.contains("新建公厕"));

        Marker park = map(screen).getMapScreenMarkers().get(titles.indexOf("人民公园公厕"));
        // markers sit on converted (map) coordinates, not on the server's GPS ones
        assertTrue(Math.abs(park.getPosition().latitude - 35.0901) > 1e-5);
        ShadowAlertDialog.reset();
        // Calls the info-window handler directly, as tapping the marker's window would.
        screen.onInfoWindowClick(park);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppDriver.texts(detailOf(dialog)).containsAll(List.of("人民公园南门西侧", "平行路", "完好", "在用")));
        ImageView image = dialog.findViewById(R.id.iv_image);
        // the server's image arrives, cropped to the view (placeholder and error art are 64 px)
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == image.getWidth());
        // With no map app installed, navigation only shows a toast; after installing the first
        // package, it starts an intent with the androidamap scheme.
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("未安装高德地图或百度地图!", ShadowToast.getTextOfLatestToast());
        install("com.autonavi.minimap");
        screen.onInfoWindowClick(park);
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("androidamap", shadowOf(screen).getNextStartedActivity().getScheme());

        // a fix reaches SystemGlobalVar; an error fix is reported once
        screen.onLocationChanged(fix(35.08, 117.16, 0));
        assertEquals(35.08, ((SystemGlobalVar) screen.getApplication()).getLocation().getLatitude(), 1e-9);
        ShadowToast.reset();
        // Two error locations in a row raise only one toast, and the stored location stays the
        // last usable one.
        screen.onLocationChanged(fix(0, 0, 12));
        screen.onLocationChanged(fix(0, 0, 12));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(35.08, ((SystemGlobalVar) screen.getApplication()).getLocation().getLatitude(), 1e-9);

        // The ok button moves on to the list screen.
        tap(screen.findViewById(R.id.ok));
        assertEquals(ListActivity.class, next(screen).getClass());
    }

    @Test
    public void listSortsByDistanceFromLastFixAndTapsOpenDetail() throws Exception {
        ToiletAMapActivity map = start(ToiletAMapActivity.class);
        // Hands the map screen a location so the list started next measures distances from it.
        map.onLocationChanged(fix(35.0715, 117.1795, 0));
        ListActivity list = start(ListActivity.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_refresh)).getRefreshableView();
        // The adapter is set only after the server's answer arrives.
        waitFor(() -> rows.getAdapter() != null);
        List<String> names = new ArrayList<>();
        List<Integer> metres = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            View row = rows.getAdapter().getView(i, null, rows);
            names.add(((TextView) row.findViewById(R.id.tv_toilet)).getText().toString());
            String distance = ((TextView) row.findViewById(R.id.tv_distance)).getText().toString();
            assertTrue(distance, distance.matches("\\d+米"));
            metres.add(Integer.parseInt(distance.replace("米", "")));
        }
        // the toilet without coordinates has no distance and sorts first
        assertEquals(List.of("新建公厕", "火车站公厕", "北辛路公厕", "人民公园公厕"), names);
        assertEquals(0, (int) metres.get(0));
        // Distances rise strictly after the first row, and the nearest toilet is under 1000
        // metres.
        assertTrue(metres.get(1) < 1000 && metres.get(1) < metres.get(2) && metres.get(2) < metres.get(3));

        ShadowAlertDialog.reset();
        // Row 0 is the toilet without coordinates, and tapping it opens no dialog; row 1 opens the
        // detail dialog.
        rows.performItemClick(null, 0, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        rows.performItemClick(null, 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppDriver.texts(detailOf(dialog)).containsAll(List.of("火车站广场东侧", "站前路")));
        // With the second map app installed, navigation targets that app's package.
        install("com.baidu.BaiduMap");
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("com.baidu.BaiduMap", shadowOf(list).getNextStartedActivity().getPackage());
    }

    @Test
    public void detailScreenShowsTheAddressItIsGiven() {
        ToiletDetailActivity detail = start(ToiletDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ToiletDetailActivity.class).putExtra("address", "人民公园南门西侧"));
        // texts lists the content's texts top to bottom, back button first, so the order is
        // checked too.
        assertEquals(List.of("返回", "公厕详情", "人民公园南门西侧", "完好", "在用"), AppDriver.texts(detail.findViewById(android.R.id.content)));
        tap(detail.findViewById(R.id.fanhui));
        assertTrue(detail.isFinishing());
    }
}
