/*
 * Drives phone login, account login and the server address screen against the local server. Each
 * test checks what the app keeps (preferences, login info, session token), what reaches the
 * server's visitor table and sessions, the toasts for refused input, and that a saved number or
 * address carries into a later start.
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

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlazo.config.ServerUrls;
import com.fenlazo.sys.SystemGlobalVar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 2-4: phone login, account login, the server address setting. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void pointAtServer() throws Exception {
        AppDriver.useServer();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void phoneLoginRegistersTheNumberAndOpensMain() throws Exception {
        LoginByPhoneActivity login = start(LoginByPhoneActivity.class);
        type(login, R.id.gonghao, "13800001111");
        // The screen finishes only once the server has accepted the number.
        login.findViewById(R.id.loginbt).performClick();
        waitFor(login::isFinishing);

        MainActivity main = (MainActivity) next(login);
        // Opening the user centre from the next screen checks MainActivity came up usable.
        assertEquals("我的信息", ((TextView) UserCenterTest.openUserCentre(main).findViewById(R.id.title)).getText().toString());
        // Saved under config_admin, which later starts read to skip login.
        assertEquals("13800001111", login.getSharedPreferences("config_admin", Context.MODE_PRIVATE).getString("number", ""));
        // The newest visitor row carries the number, so the login registered it on the server.
        assertEquals("13800001111", AppDriver.server.table("visitor").get(AppDriver.server.table("visitor").size() - 1).get("phone"));

        // the saved number skips the login screen next time
        LoginByPhoneActivity again = start(LoginByPhoneActivity.class);
        // Finishes during setup and forwards to MainActivity because a number is saved.
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneLoginChecksEmptyInputAndShowsTheServersMessage() {
        LoginByPhoneActivity login = start(LoginByPhoneActivity.class);
        type(login, R.id.gonghao, "   ");
        login.findViewById(R.id.loginbt).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // Spaces count as empty: no visitor with an empty phone reaches the server.
        assertEquals(0, AppDriver.server.table("visitor").stream().filter(v -> v.get("phone").isEmpty()).count());

        // a refusal answered by the server: its message is toasted and the screen stays
        type(login, R.id.gonghao, "139");
        login.findViewById(R.id.loginbt).performClick();
        // Waited for, since the refusal comes back from the server, unlike the empty check
        // asserted right after the click.
        waitFor(() -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void accountLoginSetsSessionAndRemembersPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.gonghao, "admin");
        type(login, R.id.psd, "123456");
        ((CheckBox) login.findViewById(R.id.jizhupsdcb)).setChecked(true);
        // With the box checked both fields are stored and refilled on the next start.
        login.findViewById(R.id.loginbt).performClick();
        waitFor(login::isFinishing);

        SystemGlobalVar app = (SystemGlobalVar) RuntimeEnvironment.getApplication();
        assertEquals("admin", app.getLoginInfo().getLoginName());
        assertEquals("管理员", app.getLoginInfo().getName());
        // The token the app holds must key a server session for admin.
        assertEquals("admin", AppDriver.server.sessions.get(app.getToken()).get("username"));
        MainActivity main = (MainActivity) next(login);
        assertEquals("我的信息", ((TextView) UserCenterTest.openUserCentre(main).findViewById(R.id.title)).getText().toString());

        LoginActivity again = start(LoginActivity.class);
        assertEquals("admin", ((EditText) again.findViewById(R.id.gonghao)).getText().toString());
        assertEquals("123456", ((EditText) again.findViewById(R.id.psd)).getText().toString());
        // A fresh screen refills name and password and keeps the box ticked.
        assertTrue(((CheckBox) again.findViewById(R.id.jizhupsdcb)).isChecked());
    }

    @Test
    public void accountLoginRejectsEmptyNameAndWrongPassword() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.loginbt).performClick();
        // Refused before any request, so the toast is checked at once.
        assertEquals("登录名不能为空", ShadowToast.getTextOfLatestToast());

        type(login, R.id.gonghao, "admin");
        type(login, R.id.psd, "wrong");
        login.findViewById(R.id.loginbt).performClick();
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A failed login leaves no token.
        assertNull(((SystemGlobalVar) RuntimeEnvironment.getApplication()).getToken());
    }

    @Test
    public void gearOpensAddressSettingWhichRefusesEmptyAndLastsAcrossStarts() throws Exception {
        LoginByPhoneActivity login = start(LoginByPhoneActivity.class);
        login.findViewById(R.id.iv_set).performClick();
        SetTestIpActivity setting = (SetTestIpActivity) next(login);
        EditText input = setting.findViewById(R.id.et_ip);
        // Shows the address AppDriver saved before the test.
        assertEquals("127.0.0.1", input.getText().toString());

        input.setText(" ");
        setting.findViewById(R.id.ok).performClick();
        assertEquals("服务器地址不能为空", ShadowToast.getTextOfLatestToast());
        // A single space is refused and the screen stays.
        assertFalse(setting.isFinishing());

        input.setText("127.0.0.2");
        setting.findViewById(R.id.ok).performClick();
        assertTrue(setting.isFinishing());
        // Saving rebuilds TOILET_URL at once from scheme, host, port 8088 and the toilet path.
        assertEquals("http://127.0.0.2:8088/toilet/", ServerUrls.TOILET_URL);

        // a new process starts with the fixed address; the splash applies the saved one
        ServerUrls.setHost("0.0.0.0");
        start(SplashActivity.class);
        // HOST adds the http scheme, HOST_WITH_PORT adds :8088 and TOILET_URL adds /toilet/, all
        // from the saved 127.0.0.2.
        assertEquals("http://127.0.0.2", ServerUrls.HOST);
        assertEquals("http://127.0.0.2:8088", ServerUrls.HOST_WITH_PORT);
        assertEquals("http://127.0.0.2:8088/toilet/", ServerUrls.TOILET_URL);
        // Runs 3 s of main-looper time so whatever the splash posted in that span runs before the
        // test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
