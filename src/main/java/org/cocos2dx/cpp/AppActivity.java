/*
 * Loads the native cocos2dcpp library, keeps the activity in a static field, then starts the ad
 * SDK, preloads an interstitial and begins sign-in, in that order. The two static methods are the
 * only way in from outside. Both read that field and hand the work to the UI thread, so they work
 * only after onCreate has run.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

import org.cocos2dx.lib.ADCenterManager;
import org.cocos2dx.lib.ADInterstialManager;
import org.cocos2dx.lib.ViVoLoginManager;

/**
 * The game's activity: loads the native side and sets the managers going. The native side calls
 * the static methods through JNI.
 */
public class AppActivity extends Activity {
    /**
     * Set in onCreate and never cleared. A static call made before onCreate meets null here and
     * throws a NullPointerException.
     */
    private static AppActivity _activity = null;
    private final ADCenterManager adCenterManager = new ADCenterManager();
    private final ADInterstialManager adInterstialManager = new ADInterstialManager();
    private final ViVoLoginManager loginManager = new ViVoLoginManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.loadLibrary("cocos2dcpp");
        _activity = this;

        adCenterManager.init_with_active(this);
        adInterstialManager.setActivity(this);
        adInterstialManager.loadInterstial();
        loginManager.setActivity(this);
        loginManager.onVivoLogin();
    }

    @Override
    public void onBackPressed() {
        loginManager.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The ad SDK is released before the superclass teardown. Loads made after this fail, as
        // adSdkReleaseFailsLaterLoads shows.
        adCenterManager.clean_SDK();
        super.onDestroy();
    }

    public static void showInterstitial() {
        // runOnUiThread runs the lambda at once when already on the UI thread, and otherwise posts
        // it to the main looper.
        _activity.runOnUiThread(() -> _activity.adInterstialManager.showInterstial());
    }

    public static void jumpLeisureSubject() {
        _activity.runOnUiThread(() -> _activity.loginManager.jumpLeisureSubject());
    }
}
