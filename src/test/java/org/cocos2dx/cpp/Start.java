/*
 * Launches the app, then idles the main looper 300 times with a 10 ms sleep each, about three
 * seconds, so posted SDK callbacks and the preload can run. Then it shows the interstitial once
 * and idles again so the show takes effect.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric, its host here, with the log on stdout; see README.md. The
 * plain test run skips it, and it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws InterruptedException {
        // Sends the log to stdout, so the run can be watched.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).create().start().resume();
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        AppActivity.showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
