package com.fenlazo.toilet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import toiletserver.ToiletServer;

/** Drives the app under Robolectric the way a user does, against the server stand-in on this machine. */
public final class AppDriver {
    public static ToiletServer server;
    /** The screens opened through start and next, oldest first. */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    /** The live Volley dispatcher threads when the app was last pointed at the server. */
    private static long volleyThreadsAtStart;

    /** Starts the server stand-in once, from its seed data. */
    public static ToiletServer server() throws IOException {
        if (server == null) {
            server = new ToiletServer(Paths.get("stubs/server/seed.txt"), Paths.get("stubs/server/files"));
            server.start(8088);
        }
        return server;
    }

    /** Points the app at an address through its own setting screen. */
    public static void setServerAddress(String ip) {
        SetTestIpActivity screen = Robolectric.setupActivity(SetTestIpActivity.class);
        ((EditText) screen.findViewById(R.id.et_ip)).setText(ip);
        screen.findViewById(R.id.ok).performClick();
    }

    /** Starts the server and points the app at it. */
    public static void useServer() throws IOException {
        server();
        setServerAddress("127.0.0.1");
        volleyThreadsAtStart = volleyThreads();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return open(Robolectric.buildActivity(type));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return open(Robolectric.buildActivity(type, intent));
    }

    private static <T extends Activity> T open(ActivityController<T> controller) {
        opened.add(controller);
        return controller.setup().get();
    }

    /** Opens the screen the given one started last, as Android would. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return start(type, intent);
    }

    /**
     * Leaves every screen opened through start and next for good, newest first, as Android destroys
     * them, then waits until the request queues they started are stopped.
     */
    public static void destroyAllAndWaitForTheirQueues() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        opened.clear();
        waitFor(() -> volleyThreads() == volleyThreadsAtStart);
    }

    /** The live threads of Volley request queues that send requests. */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Taps a view and lets the main looper run what the tap posted. */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets late answers arrive: 300 ms of real time, then runs what reached the main looper. */
    public static void settle() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the network run until the condition holds, for at most 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the visible TextViews (and hints of empty inputs) under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() == 0 && tv.getHint() != null ? tv.getHint() : tv.getText();
            if (text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private AppDriver() {
    }
}
