/*
 * Starts the app the way the launcher does: the launch intent is read from the package manager and
 * the activity it names is built by class name and run through setup. The main looper is then
 * stepped by hand to check the splash starts nothing by 2400 ms and finishes by 2500 ms, and that
 * the next screen is the phone login showing a 手机号 text. Each screen's view texts are printed.
 */
package com.fenlazo.toilet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;


import com.fenlazo.sys.SystemGlobalVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start: Android's way in (the manifest's application, then its LAUNCHER activity), the
 * splash delay, and the screen that follows, printed with its texts. README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensPhoneLoginAfterItsDelay() throws Exception {
        SystemGlobalVar app = (SystemGlobalVar) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        print(splash);

        // idleFor moves the paused clock, so the 2400 ms and then 100 ms steps bound the splash
        // delay from both sides; peek leaves any started intent queued for AppDriver.next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());

        Activity login = AppDriver.next(splash);
        print(login);
        assertEquals(LoginByPhoneActivity.class, login.getClass());
        assertTrue(AppDriver.texts(login.getWindow().getDecorView()).contains("手机号"));
    }

    private static void print(Activity screen) {
        // Prints the screen's class name with every text in its window.
        System.out.println("screen: " + screen.getClass().getSimpleName() + " "
                + AppDriver.texts(screen.getWindow().getDecorView()));
    }
}
