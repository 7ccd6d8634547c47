/*
 * Tests the push path by starting the app's push services the way the push SDK would. Before each
 * test, MainActivity is started, the application's started-service queue is drained in order, and
 * the intent that started DemoIntentService is kept in registered. deliver copies that intent,
 * attaches one message, drops the client id and pid extras, then runs the service's handleIntent
 * on the test thread and drains the main looper so posted work lands. Outcomes are read from the
 * SystemGlobalVar and GetuiSdkDemo log tags and from the NotificationManager shadow.
 */
package com.fenlazo.toilet;

import static com.fenlazo.toilet.AppDriver.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenlazo.toilet.car.ChoiceAcceptActivity;
import com.fenlazo.toilet.service.DemoIntentService;
import com.fenlazo.toilet.service.DemoPushService;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Job 17: push notices through the push SDK's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Set in startMain and copied by deliver; the assertion in startMain fails before any test
     * runs if DemoIntentService was never started.
     */
    private Intent registered;

    /** The main screen hands its services to the push SDK, as the app does at start. */
    @Before
    public void startMain() throws Exception {
        AppDriver.useServer();
        start(MainActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        List<String> started = new ArrayList<>();
        // getNextStartedService removes each intent from the queue, so the loop ends at null and
        // records every started service once, in start order.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
            if (i.getComponent().getClassName().equals(DemoIntentService.class.getName())) {
                registered = i;
            }
        }
        // Requires exactly these two services, push service first, and nothing else.
        assertEquals(List.of(DemoPushService.class.getName(), DemoIntentService.class.getName()), started);
    }

    /** Plays the push server: starts the registered service with one message. */
    private void deliver(Serializable message) {
        // Copies the intent so registered keeps its extras for later deliveries.
        Intent intent = new Intent(registered).putExtra(GTIntentService.EXTRA_MESSAGE, message);
        // Without these two extras the intent carries only the message; the first test shows the
        // unmodified intent producing a client-id callback instead.
        intent.removeExtra(GTIntentService.EXTRA_CLIENT_ID);
        intent.removeExtra(GTIntentService.EXTRA_PID);
        // handleIntent runs the service's work synchronously, so its logs and notifications exist
        // when this returns.
        Robolectric.buildIntentService(DemoIntentService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GTTransmitMessage payload(String text) {
        // Only the text varies; it travels as UTF-8 bytes, and the other fields are fixed labels.
        return new GTTransmitMessage("app", "task1", "msg1", text.getBytes(StandardCharsets.UTF_8), "com.fenlazo.toilet", "cid");
    }

    private static List<String> handled() {
        List<String> out = new ArrayList<>();
        // The handler logs each event under this tag in order, so index i is the i-th handled
        // event of the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SystemGlobalVar")) {
            out.add(item.msg);
        }
        return out;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void clientIdAndDispatchReachTheAppAndTheNoticeOpensTheDispatch() throws Exception {
        // The unmodified registered intent carries the client id, which must come out as 32
        // lowercase hex digits.
        Robolectric.buildIntentService(DemoIntentService.class, registered).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(handled().get(0).matches("clientid = [0-9a-f]{32}"));

        // A JSON dispatch payload is logged as received and raises one notification whose text
        // joins the service content and the member name.
        deliver(payload("{\"serviceContent\":\"管道疏通\",\"memberName\":\"李四\"}"));
        assertEquals("payload = {\"serviceContent\":\"管道疏通\",\"memberName\":\"李四\"}", handled().get(1));
        Notification notice = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("服务内容：管道疏通   会员名：李四", shadowOf(notice).getContentText().toString());

        // The notification's content intent, started directly, opens the dispatch screen with the
        // same two fields.
        Intent tapped = shadowOf(notice.contentIntent).getSavedIntent();
        ChoiceAcceptActivity dispatch = start(ChoiceAcceptActivity.class, tapped);
        assertEquals("服务内容：管道疏通", ((TextView) dispatch.findViewById(R.id.tv_service_content)).getText().toString());
        assertEquals("会员名：李四", ((TextView) dispatch.findViewById(R.id.tv_member_name)).getText().toString());
        dispatch.findViewById(R.id.fanhui).performClick();
        assertTrue(dispatch.isFinishing());
        // Leaving the dispatch screen must have sent the feedback message successfully.
        assertTrue(logs("GetuiSdkDemo").contains("call sendFeedbackMessage = success"));
    }

    @Test
    public void plainAndTestPayloadsReachTheHandlerWithoutANotice() {
        deliver(payload("hello"));
        // The app's test transmission string is handled specially: each delivery logs it with a
        // counter suffix "-n" that grows by one.
        String test = RuntimeEnvironment.getApplication().getString(R.string.push_transmission_data);
        deliver(payload(test));
        deliver(payload(test));
        assertEquals("payload = hello", handled().get(0));
        // Reads the counter from the second log line by cutting the known prefix; for example,
        // "payload = T-3" gives n = 3, so the third line must end in "-4".
        int n = Integer.parseInt(handled().get(1).substring(("payload = " + test + "-").length()));
        assertEquals("payload = " + test + "-" + (n + 1), handled().get(2));
        // Neither plain nor test payloads raise a notification.
        assertEquals(0, shadowOf(notifications()).size());
    }

    private static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    @Test
    public void commandResultsAreLoggedWithTheirTexts() {
        // Each command result is logged with its sn, its code and the text the app maps that code
        // to; these four pin the mapping for tag set, alias bind and alias unbind.
        deliver(new SetTagCmdMessage("sn1", "20001"));
        deliver(new SetTagCmdMessage("sn2", "20007"));
        deliver(new BindAliasCmdMessage("sn3", "0"));
        deliver(new UnBindAliasCmdMessage("sn4", "30008"));
        List<String> log = logs("GetuiSdkDemo");
        assertTrue(log.contains("settag result sn = sn1, code = 20001, text = 设置标签失败，标签数量过大"));
        assertTrue(log.contains("settag result sn = sn2, code = 20007, text = 设置标签失败，未知异常"));
        assertTrue(log.contains("bindAlias result sn = sn3, code = 0, text = 绑定别名成功"));
        assertTrue(log.contains("unbindAlias result sn = sn4, code = 30008, text = 解绑别名失败，sn无效"));
    }
}
