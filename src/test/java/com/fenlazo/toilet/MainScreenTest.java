/*
 * Drives the logged-in main screen through Robolectric: the drawer header, the bottom navigation
 * kept in step with the pager, Back handling, the update check, logout cleanup and the about
 * screen. Each test first signs in through loginAsAdmin, which the other test classes also reuse.
 * ShadowAlertDialog and ShadowToast keep the latest dialog and the shown toasts across steps, so a
 * test resets them before any step whose dialog or toast count it reads.
 */
package com.fenlazo.toilet;

import static com.fenlazo.toilet.AppDriver.next;
import static com.fenlazo.toilet.AppDriver.start;
import static com.fenlazo.toilet.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlazo.toilet.usercenter.AboutUserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** Jobs 5-8: the main screen, the update check, exit, about. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void pointAtServer() throws Exception {
        // Runs before every test, so the login and update requests made below reach the test
        // server.
        AppDriver.useServer();
    }

    /** Logs in as admin on the account screen and opens the main screen it starts. */
    static MainActivity loginAsAdmin() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.gonghao)).setText("admin");
        ((EditText) login.findViewById(R.id.psd)).setText("123456");
        // Typing into the two fields and clicking the button sends the same login the user would.
        login.findViewById(R.id.loginbt).performClick();
        // The login answer comes back asynchronously, so this polls until the login screen is
        // finishing rather than idling once; next would otherwise find no started screen.
        waitFor(login::isFinishing);
        // next returns the activity the login screen started, and the cast fails the test if login
        // opened anything but MainActivity.
        return (MainActivity) next(login);
    }

    private static AlertDialog waitForDialog() {
        // Passes as soon as any dialog has been shown, so a dialog left over from an earlier step
        // satisfies it unless ShadowAlertDialog was reset first.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void tapDrawerItem(MainActivity main, int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Fires the drawer menu item with flags 0 as if it were tapped, without opening the drawer
        // first.
        nav.getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void mainScreenShowsUserAndKeepsNavigationInStep() throws Exception {
        MainActivity main = loginAsAdmin();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Header view 0 is the drawer's header, which shows the logged-in account name.
        assertEquals("admin", ((TextView) nav.getHeaderView(0).findViewById(R.id.tv_username)).getText().toString());
        assertEquals("公厕地图  2.1.0", ((TextView) nav.getHeaderView(0).findViewById(R.id.tv_app_name)).getText().toString());

        ViewPager pager = main.findViewById(R.id.viewpager);
        BottomNavigationView bottom = main.findViewById(R.id.navigation);
        // Clicking the second bottom item must move the pager to page index 1 and check that item.
        bottom.findViewById(R.id.navigation_dashboard).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(bottom.getMenu().findItem(R.id.navigation_dashboard).isChecked());
        assertEquals("版本：2.1.0", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());

        // The reverse direction: moving the pager by code must move the bottom item's checked
        // state with it, for page 0 and for page 2.
        pager.setCurrentItem(0);
        assertTrue(bottom.getMenu().findItem(R.id.navigation_home).isChecked());
        assertFalse(bottom.getMenu().findItem(R.id.navigation_dashboard).isChecked());
        pager.setCurrentItem(2);
        assertTrue(bottom.getMenu().findItem(R.id.navigation_user).isChecked());

        // Back closes an open drawer, then leaves for the home screen
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opens without animation, so the drawer counts as open at once.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // Closing after Back is animated, so this steps at most 100 frames of 16 ms (about 1.6 s),
        // calling computeScroll and draining the main looper each time until the drawer reports
        // closed.
        for (int i = 0; i < 100 && drawer.isDrawerOpen(GravityCompat.START); i++) {
            SystemClock.sleep(16);
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first Back only closes the drawer and starts nothing; the second starts a
        // HOME-category intent.
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onBackPressed();
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void updateCheckOffersNewerVersionAndSaysSoOnlyWhenAskedByHand() throws Exception {
        MainActivity main = loginAsAdmin();
        // Logging in runs an automatic update check, and with the server's version row as seeded
        // it offers a newer version whose message is the release note.
        AlertDialog offer = waitForDialog();
        assertEquals("修复已知问题，优化公厕列表", shadowOf(offer).getMessage().toString());
        // The positive button starts an activity for the server's apk download address.
        AppDriver.tap(offer.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8088/toilet/files/toilet-2.1.1.apk", download.getDataString());

        // Edits the first row of the server's version table in place, lowering versionCode from
        // 211 to 210; the finally block puts 211 back so the other tests still see the offer.
        Map<String, String> version = AppDriver.server.table("version").get(0);
        version.put("versionCode", "210");
        try {
            ShadowAlertDialog.reset();
            // An automatic check that finds no newer version stays silent, while the drawer's
            // manual check shows the up-to-date toast; a count of exactly 1 and no dialog prove
            // the automatic check added nothing.
            UpdateChecker quiet = new UpdateChecker(main);
            quiet.setAutoCheck(true);
            quiet.checkUpdate();
            tapDrawerItem(main, R.id.nav_checkupdate);
            waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
            // Lets any late answer land before toasts and dialogs are counted.
            AppDriver.settle();
            assertEquals(1, ShadowToast.shownToastCount());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            version.put("versionCode", "211");
        }

        // Points requests at another address so both checks below fail; the automatic one must
        // show no toast, and the manual one shows exactly one network-error toast.
        AppDriver.setServerAddress("127.0.0.2");
        ShadowToast.reset();
        UpdateChecker quiet = new UpdateChecker(main);
        quiet.setAutoCheck(true);
        quiet.checkUpdate();
        AppDriver.settle();
        assertEquals(0, ShadowToast.shownToastCount());
        tapDrawerItem(main, R.id.nav_checkupdate);
        waitFor(() -> "网络错误，检查更新失败！".equals(ShadowToast.getTextOfLatestToast()));
        AppDriver.settle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void logOutConfirmsThenFinishesAndClearsCookiesCacheAndWebViewDatabases() throws Exception {
        MainActivity main = loginAsAdmin();
        // Seeds a cookie, a cache file and a database, so the logout step can be checked for
        // clearing all three.
        CookieManager.getInstance().setCookie("http://127.0.0.1:8088/", "JSESSIONID=abc");
        File cached = new File(main.getCacheDir(), "page.html");
        assertTrue(cached.createNewFile());
        main.openOrCreateDatabase("webview.db", 0, null).close();
        // Reset so the next latest dialog is the logout confirmation.
        ShadowAlertDialog.reset();

        tapDrawerItem(main, R.id.nav_logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出登录吗？", shadowOf(confirm).getMessage().toString());
        // Cancelling the confirmation keeps the main screen running.
        AppDriver.tap(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(main.isFinishing());

        tapDrawerItem(main, R.id.nav_logout);
        // Confirming finishes the screen and removes the cache file, the cookie for the server
        // address and the seeded database.
        AppDriver.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(main.isFinishing());
        assertFalse(cached.exists());
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1:8088/"));
        assertFalse(java.util.Arrays.asList(main.databaseList()).contains("webview.db"));
    }

    @Test
    public void aboutFromTheDrawerShowsTitleAndVersion() throws Exception {
        MainActivity main = loginAsAdmin();
        tapDrawerItem(main, R.id.nav_about);
        // next returns the activity the drawer item started, and the cast requires it to be the
        // about screen.
        AboutUserActivity about = (AboutUserActivity) next(main);
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.title)).getText().toString());
        assertEquals("版本：2.1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // The fanhui view acts as the back button and finishes the screen.
        about.findViewById(R.id.fanhui).performClick();
        assertTrue(about.isFinishing());
    }
}
