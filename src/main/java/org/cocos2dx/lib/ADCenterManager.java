/*
 * Initializes the ad SDK with the app id and debug mode turned off. The activity is kept in a
 * static field so that clean_SDK can pass the same activity to the SDK's exit call. The result of
 * init is only logged; nothing reports it back to the caller.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.util.Log;

import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IInitListener;

public class ADCenterManager {
    /**
     * Static, so every instance shares the activity from the most recent init_with_active call.
     */
    private static Activity _activity = null;

    public void init_with_active(Activity activity) {
        _activity = activity;
        Log.i("ads_init", "init_start");
        InitParams params = new InitParams.Builder().setDebug(false).build();
        MobAdManager.getInstance().init(_activity, ADS_KEYS.appid, params, new IInitListener() {
            @Override
            public void onSuccess() {
                Log.d("ads_init", "IInitListener onSuccess");
            }

            @Override
            public void onFailed(String s) {
                Log.d("ads_init", "IInitListener onFailed == " + s);
            }
        });
    }

    // 释放 SDK
    public void clean_SDK() {
        // Expects init_with_active to have run first so that _activity is set.
        MobAdManager.getInstance().exit(_activity);
    }
}
