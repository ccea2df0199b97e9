// Stand-in for the ad service SDK (not the real one): serves the ad from the JSON file that the
// system property ads.file names; see README.md.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.INativeAdListener;
import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.NativeAdError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAd {
    private final INativeAdListener listener;
    private boolean destroyed = false;

    /**
     * The posId argument is ignored here, whereas the real SDK requests the ad for that placement.
     */
    public NativeAd(Context context, String posId, INativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            String path = System.getProperty("ads.file");
            if (!MobAdManager.getInstance().isInitialized()) {
                listener.onAdFailed(new NativeAdError(1, "SDK not initialised"));
            } else if (path == null || !new File(path).isFile()) {
                listener.onAdFailed(new NativeAdError(2, "no fill"));
            } else {
                try {
                    File file = new File(path).getAbsoluteFile();
                    JSONObject ad = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
                    listener.onAdSuccess(Collections.singletonList(new AdData(ad, file.getParentFile())));
                } catch (IOException | JSONException e) {
                    listener.onAdError(new NativeAdError(3, e.toString()), null);
                }
            }
        });
    }

    public void destroyAd() {
        destroyed = true;
    }

    /**
     * One ad of the file. A URL without a scheme names a file beside it, handed on as the SDK's
     * local copy: its path for the images, a file:// URL for the logo.
     */
    private class AdData implements INativeAdData {
        private final JSONObject ad;
        private final File dir;

        AdData(JSONObject ad, File dir) {
            this.ad = ad;
            this.dir = dir;
        }

        private INativeAdFile file(String url, String localPrefix) {
            String resolved = url.contains(":") ? url : localPrefix + dir.toPath().resolve(url);
            return () -> resolved;
        }

        public boolean isAdValid() {
            return !destroyed;
        }

        public List<INativeAdFile> getImgFiles() {
            List<INativeAdFile> files = new ArrayList<>();
            JSONArray urls = ad.optJSONArray("imgUrls");
            for (int i = 0; urls != null && i < urls.length(); i++) {
                files.add(file(urls.optString(i), ""));
            }
            return files;
        }

        public INativeAdFile getLogoFile() {
            return ad.has("logoUrl") ? file(ad.optString("logoUrl"), "file://") : null;
        }

        public String getTitle() {
            return ad.optString("title", null);
        }

        public String getDesc() {
            return ad.optString("desc", null);
        }

        public String getClickBnText() {
            return ad.optString("clickBnText", null);
        }

        public void onAdShow(View view) {
            Log.i("mobad", "impression: " + getTitle());
        }

        public void onAdClick(View view) {
            Log.i("mobad", "click: " + getTitle());
        }
    }
}
