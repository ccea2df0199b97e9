// Stand-in for the ad service SDK (not the real one): serves the ad from the JSON file that the
// system property ads.file names; see README.md.
package com.heytap.msp.mobad.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.mobad.api.listener.IInitListener;

public class MobAdManager {
    private static final MobAdManager instance = new MobAdManager();
    private String appId;

    public static MobAdManager getInstance() {
        return instance;
    }

    public void init(Context context, String appId, InitParams params, IInitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null || appId.isEmpty()) {
                listener.onFailed("empty app id");
            } else {
                this.appId = appId;
                listener.onSuccess();
            }
        });
    }

    public void exit(Context context) {
        appId = null;
    }

    public boolean isInitialized() {
        return appId != null;
    }
}
