/*
 * Hosts the main screen: a toolbar with a side drawer, a bottom navigation bar, and a ViewPager
 * holding three fragment pages. Bottom-bar taps move the pager, and the pager's page-change
 * listener moves the bar's checked item, so the bar's state follows the pager rather than the tap.
 * onCreate also starts the push SDK and runs an automatic update check. The drawer menu offers a
 * manual update check, logout and the about screen. Back closes an open drawer, or otherwise sends
 * the user to the home screen without finishing this activity.
 */
package com.fenlazo.toilet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenlazo.exit.AppExitHelper;
import com.fenlazo.sys.SystemGlobalVar;
import com.fenlazo.toilet.database.StartupHelper;
import com.fenlazo.toilet.service.DemoIntentService;
import com.fenlazo.toilet.service.DemoPushService;
import com.fenlazo.toilet.usercenter.AboutUserActivity;
import com.fenlazo.toilet.usercenter.UserSetingsActivity;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    SystemGlobalVar globalVar;
    BottomNavigationView bottomNavigation;
    NavigationView navigationView;
    DrawerLayout drawerLayout;
    ViewPager viewPager;
    TextView usernameView;
    TextView appNameView;
    /**
     * The bottom-bar item last checked by onPageSelected. It is null until the first page change,
     * and item 0 is treated as checked until then.
     */
    private MenuItem selectedMenuItem;
    MainActivity mainActivity;

    /**
     * Page order must match the indices used in initListeners: 0 home, 1 about, 2 user settings. A
     * page's position is its index in the adapter's list.
     */
    private void setupViewPager(ViewPager viewPager) {
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new MainHomeFragment());
        adapter.addFragment(new AboutUserFragment());
        adapter.addFragment(new UserSetingsActivity());

        viewPager.setAdapter(adapter);
    }

    /**
     * 初始化侧栏头部的登录用户信息和软件版本
     */
    private void initNavHeader() {
        globalVar = (SystemGlobalVar) getApplication();
        View headerView = navigationView.getHeaderView(0);
        usernameView = (TextView) headerView.findViewById(R.id.tv_username);
        appNameView = (TextView) headerView.findViewById(R.id.tv_app_name);

        // Login info is set by the staff login screen; when it is null, the name view keeps its
        // layout text.
        if (globalVar.getLoginInfo() != null) {
            usernameView.setText(globalVar.getLoginInfo().getLoginName());

        }
        //app版本
        try {
            // Appends two spaces and the version to the label the layout provides, so a label
            // "App" becomes "App  2.1.0".
            appNameView.setText(appNameView.getText().toString()
                    + "  2.1.0");
        } catch (Exception ePackage) {
        }

    }

    /**
     * 底部导航栏选择事件处理
     */
    private void initListeners() {
        bottomNavigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Each case returns false so the bar does not check the tapped item
                        // itself. onPageSelected then checks the item at the pager's new position.
                        switch (item.getItemId()) {
                            case R.id.navigation_home:
                                viewPager.setCurrentItem(0);
                                return false;
                            case R.id.navigation_dashboard:
                                viewPager.setCurrentItem(1);
                                return false;
                            case R.id.navigation_user:
                                viewPager.setCurrentItem(2);
                                return false;
                        }
                        return false;
                    }
                });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Unchecks the previously selected item (item 0 before any change) and checks the
                // item whose index equals the page position. This relies on the menu order
                // matching the page order.
                MenuItem item = selectedMenuItem == null ? bottomNavigation.getMenu().getItem(0) : selectedMenuItem;
                item.setChecked(false);
                selectedMenuItem = bottomNavigation.getMenu().getItem(position);
                selectedMenuItem.setChecked(true);
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // This manual check runs with auto-check off, while the one in onCreate runs with it on.
        if (id == R.id.nav_checkupdate) {
            //版本更新检测
            UpdateChecker updater = new UpdateChecker(mainActivity);
            updater.setAutoCheck(false);
            updater.checkUpdate();
        } else if (id == R.id.nav_logout) {
            //退出登录
            AppExitHelper.showExitDialog(mainActivity);
        } else if (id == R.id.nav_about) {
            //关于我们
            startActivity(new Intent(mainActivity, AboutUserActivity.class));
        }

        // The drawer closes for every selected item, including ids not matched above.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        Log.i("onBackPressed", "" + drawer.isDrawerOpen(GravityCompat.START));
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Starts the home screen in a new task instead of calling super, so this activity
            // stays alive in the background rather than being finished.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainActivity = this;

        //onCreate中一定要调用ButterKnife.bind方法
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);
        bottomNavigation = (BottomNavigationView) findViewById(R.id.navigation);
        initNavHeader();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With three pages, a limit of 2 keeps every page's fragment alive while the user switches
        // between them.
        viewPager.setOffscreenPageLimit(2);
        initListeners();
        setupViewPager(viewPager);

        StartupHelper.init();

        // pushServiceClass is a field initialised at its declaration, so it is already set here
        // even though it is declared further down.
        PushManager.getInstance().initialize(getApplicationContext(), pushServiceClass);
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), DemoIntentService.class);

        //版本更新提示
        UpdateChecker updater = new UpdateChecker(mainActivity);
        updater.setAutoCheck(true);
        updater.checkUpdate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Keeps fragments in insertion order. getItem returns the stored instance for a position
     * instead of creating a new one, and getCount is the list size, three as filled by
     * setupViewPager.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();

        public MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();

        }
    }

    private Class pushServiceClass = DemoPushService.class;

    @Override
    protected void onDestroy() {
        // globalVar is assigned in initNavHeader, so this relies on onCreate having reached that
        // call.
        if (globalVar.getProgressDialog() != null && globalVar.getProgressDialog().isShowing())

            globalVar.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The settings action is consumed without doing anything; onCreateOptionsMenu inflates no
        // menu of its own.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
