/*
 * Loads a native ad, preloads its first image into a hidden full-screen view, and on request shows
 * the ad as a centered template over a clickable backdrop. It tells native code when the ad is
 * ready and when it has closed. setActivity must run first, because it sets the activity, the
 * AQuery helper and the ImageLoader that later steps use. Control goes from loadInterstial to
 * onAdSuccess and refreshImageView, then to showInterstial, and from the close button to
 * onCloseInters, which removes the views and starts the next load. Every load failure or error
 * schedules another load after eight seconds.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.heytap.msp.mobad.api.ad.NativeAd;
import com.heytap.msp.mobad.api.listener.INativeAdListener;
import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ADInterstialManager implements INativeAdListener {

    public boolean isLoad = false;

    public ADInterstialManager() {

    }

    public Activity _activity = null;
    private AQuery mAQuery;
    /**
     * Template view that showInterstial adds and onCloseInters removes; null while no ad is on
     * screen.
     */
    private View nativeView = null;
    /**
     * Full-screen backdrop added just before the template, so the template is drawn above it.
     */
    private View nativeBGView = null;
    private FrameLayout.LayoutParams layoutParams = null;
    /**
     * Hidden container from activity_native_img that holds the preloaded image; refreshImageView
     * replaces it and cleanImgView detaches it.
     */
    private View imgView = null;
    private NativeAd mINativeAd = null;
    /**
     * First ad from the latest onAdSuccess; it is null from each loadInterstial or close until the
     * next success.
     */
    private INativeAdData mINativeAdData = null;

    public void setActivity(Activity activity) {
        _activity = activity;
        mAQuery = new AQuery(_activity);
        // ImageLoader has to be initialized here, before refreshImageView or showInterstial call
        // displayImage.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(_activity));
    }

    public void loadInterstial() {
        Log.i("ads_inter", "loadInterstial");
        // Dropping the old ad and its data makes showInterstial refuse to show until onAdSuccess
        // delivers fresh data.
        if (mINativeAd != null) {
            mINativeAd = null;
        }

        if (mINativeAdData != null) {
            mINativeAdData = null;
        }

        mINativeAd = new NativeAd(_activity, ADS_KEYS.interstial_key, this);
        mINativeAd.loadAd();
    }

    public void showInterstial() {
        // Showing needs data from onAdSuccess that the SDK still reports as valid; a show
        // requested between a load and its success ends here.
        if (mINativeAdData == null || mINativeAdData.isAdValid() == false) {
            Log.i("ads_inter", "showInterstial failed, mINativeAdData = " + mINativeAdData);
            return;
        }

        Log.i("ads_inter", "showInterstial");

        // This local ImageView sits inside the preloaded container and shadows the imgView field;
        // the template later takes its drawable.
        ImageView imgView = _activity.findViewById(R.id.img);
        int image_width = 0;
        int image_height = 0;

        if(imgView != null && imgView.getDrawable() != null) {
            image_width = imgView.getDrawable().getMinimumWidth();
            image_height = imgView.getDrawable().getMinimumHeight();
        }

        // Both sides of the drawable must be over 100 px. They stay 0 when there is no drawable
        // yet, so an image still downloading (0 x 0) or a 100 x 300 image takes this retry branch
        // instead of being shown.
        if (imgView == null || image_width <= 100 || image_height <= 100) {
            Log.i("ads_inter", "imgView : " + imgView);
            if (imgView != null){
                Log.i("ads_inter", "imgView width: " + image_width);
                Log.i("ads_inter", "imgView height: " + image_height);
                if (mINativeAdData.getImgFiles() != null && mINativeAdData.getImgFiles().size() > 0) {
                    INativeAdFile file = mINativeAdData.getImgFiles().get(0);
                    // The first image is requested again into the same view, and readiness is
                    // signalled again for a later show.
                    ImageLoader.getInstance().displayImage(file.getUrl(), (ImageView)_activity.findViewById(R.id.img));
                    onInterstitialSuccess();
                    Log.d("ads_inter", "url = : " + mINativeAdData.getImgFiles().get(0).getUrl());
                }else {
                    loadInterstial();
                }
            }else {
                refreshImageView();
            }

            // Every retry path reaches this call, so native code hears that the show ended even
            // though nothing was displayed.
            onInterstitialCloseComplete();
            return;
        }

        Log.i("ads_inter","image_width = " + image_width);
        Log.i("ads_inter","image_height = " + image_height);

        Point point = new Point();
        // The display size in pixels is used only to choose between the two tall layouts.
        _activity.getWindowManager().getDefaultDisplay().getSize(point);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        nativeBGView = ((LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_native_bg, null);
        _activity.addContentView(nativeBGView, params);
        // Being clickable, the backdrop takes the touches meant for whatever is underneath while
        // the ad is open.
        nativeBGView.setClickable(true);

        // 按图片宽高比选择模板
        if (mINativeAdData.getImgFiles() != null && mINativeAdData.getImgFiles().size() > 0){
            // Aspect ratio of the preloaded image, for example 1280 / 720 = 1.78, which falls in
            // the 1.7 to 1.8 band.
            float image_wh = (float) image_width / image_height;
            Log.i("ads_inter","image_width / image_height = " + image_wh);

            // Below 0.75 (for example 1080 x 1920 gives 0.5625), a display wider than tall picks
            // the _shuping tall layout and any other display picks _hengping.
            if (image_wh < 0.75) {
                if (point.x > point.y) { // 竖屏模板 1080 x 1920
                    nativeView = ((LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_native_text_img_1080_1920_shuping, null);
                }else { // 横屏模板 1080 x 1920
                    nativeView = ((LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_native_text_img_1080_1920_hengping, null);
                }
            }else if (image_wh >= 0.75 && image_wh < 1.25) { // 模板 550 x 550
                nativeView = ((LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_native_text_img_550_550_shuping, null);
            }else if (image_wh >= 1.25 && image_wh < 1.7) { // 模板 320 x 210
                nativeView = ((LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_native_text_img_320_210_shuping, null);
            }else if (image_wh >= 1.7 && image_wh < 1.8) { // 模板 1280 x 720
                nativeView = ((LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_native_text_img_1280_720_shuping, null);
            } else if (image_wh >= 1.8 && image_wh < 2.25) { // 模板 640 x 320
                nativeView = ((LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_native_text_img_640_320_shuping, null);
            } else { // 模板 320 x 210
                // Ratios of 2.25 and above fall back to the 320 x 210 layout, as does an ad
                // without image files below.
                nativeView = ((LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_native_text_img_320_210_shuping, null);
            }
        }else { // 模板 320 x 210
            nativeView = ((LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_native_text_img_320_210_shuping, null);
        }

        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        // The template is wrap-content and centered, and is added after the backdrop so it sits on
        // top.
        _activity.addContentView(nativeView, layoutParams);

        nativeView.setVisibility(View.VISIBLE);

        ImageView imageview = _activity.findViewById(R.id.img_iv);
        // The drawable already loaded in the hidden container is reused, so the image is not
        // downloaded again.
        imageview.setImageDrawable(imgView.getDrawable());

        //设置图标.
        if (mINativeAdData.getLogoFile() != null) {
            INativeAdFile file = mINativeAdData.getLogoFile();
            ImageLoader.getInstance().displayImage(file.getUrl(), (ImageView)_activity.findViewById(R.id.logo_iv));
        }

        //设置标题
        mAQuery.id(R.id.title_tv).text(mINativeAdData.getTitle() != null ? mINativeAdData.getTitle() : "");

        //设置描述
        mAQuery.id(R.id.desc_tv).text(mINativeAdData.getDesc() != null ? mINativeAdData.getDesc() : "");

        //设置按钮文字和点击
        mAQuery.id(R.id.click_bn).text(mINativeAdData.getClickBnText() != null ? mINativeAdData.getClickBnText() : "").clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button, the image and the description all pass the tapped view to the SDK's
                // onAdClick.
                mINativeAdData.onAdClick(view);
            }
        });


        //设置关闭
        mAQuery.id(R.id.close_iv).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled first so that a second tap cannot run onCloseInters again after it has
                // set the views to null.
                mAQuery.id(R.id.close_iv).enabled(false);
                onCloseInters();
                onInterstitialCloseComplete();
            }
        });


        //事件监听
        mAQuery.id(R.id.img_iv).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mINativeAdData.onAdClick(view);
            }
        });


        mAQuery.id(R.id.desc_tv).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mINativeAdData.onAdClick(view);
            }
        });

        // The container is detached only after its drawable has been copied into the template.
        cleanImgView();

        // The show is reported with the template view once that view is attached and filled.
        mINativeAdData.onAdShow(nativeView);
    }

    /**
     * Removes the hidden container from its parent and clears the field; does nothing when none is
     * held.
     */
    public void cleanImgView(){
        if (imgView != null){
            ((ViewGroup)imgView.getParent()).removeView(imgView);
            imgView = null;
        }
    }


    /**
     * Assumes showInterstial has attached both views and that mINativeAd is set; with a null view
     * the getParent call throws.
     */
    public void onCloseInters() {
        ((ViewGroup)nativeBGView.getParent()).removeView(nativeBGView);
        nativeBGView = null;

        ((ViewGroup)nativeView.getParent()).removeView(nativeView);
        nativeView = null;

        // The SDK ad is destroyed before the references are dropped, and a new load starts so the
        // next show has a fresh ad.
        mINativeAd.destroyAd();
        mINativeAdData = null;
        mINativeAd = null;
        cleanImgView();

        loadInterstial();
    }

        @Override
        public void onAdSuccess(List<INativeAdData > list) {
            Log.i("ads_inter","onAdSuccess : " + list + " size = " + (list != null ? list.size() : 0));
            if (list != null && list.size() > 0) {
                // Only the first ad is used; a null or empty list leaves the current state as it
                // is.
                mINativeAdData = list.get(0);
                refreshImageView();
            }
        }

        public void refreshImageView() {
            // Clearing first keeps at most one hidden container attached.
            cleanImgView();
            Log.i("ads_inter", "init_img_view");
            imgView = ((LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_native_img, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            _activity.addContentView(imgView, params);
            // The container is added invisible, so the image can load into R.id.img without
            // appearing on screen.
            imgView.setVisibility(View.INVISIBLE);

            Log.i("ads_inter", "mINativeAdData.getImgFiles()");
            // Expects mINativeAdData to be non-null; both callers guarantee that before calling.
            if (mINativeAdData.getImgFiles() != null && mINativeAdData.getImgFiles().size() > 0) {
                Log.d("ads_inter", "url = : " + mINativeAdData.getImgFiles().get(0).getUrl());

                // A URL without "http" is treated as a local URI and set directly, for example a
                // file path, with no ImageLoader download.
                if (mINativeAdData.getImgFiles().get(0).getUrl().contains("http") == false) {
                    String imageUri = mINativeAdData.getImgFiles().get(0).getUrl();
                    ImageView iv = _activity.findViewById(R.id.img);
                    iv.setImageURI(Uri.parse(imageUri));
                    onInterstitialSuccess();
                    return;
                }

                Log.i("ads_inter","mINativeAdData.getImgFiles().size() = "+mINativeAdData.getImgFiles().size());

                INativeAdFile file = mINativeAdData.getImgFiles().get(0);
                ImageLoader.getInstance().displayImage(file.getUrl(), (ImageView) _activity.findViewById(R.id.img));
                // Readiness is signalled as soon as the download is requested, before the image
                // arrives, which is why showInterstial checks the drawable size.
                onInterstitialSuccess();
            }else {
                // An ad with no image files is discarded and a new load starts at once.
                loadInterstial();
            }
        }

        @Override
        public void onAdFailed (NativeAdError nativeAdError){
        Log.i("ads_inter","onAdFailed : failed code = " + nativeAdError.toString());

        // The next load runs on the Timer's own thread after 8000 ms; each failure schedules one
        // such retry.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                loadInterstial();
            }
        }, 8000);
    }

        @Override
        public void onAdError (NativeAdError nativeAdError, INativeAdData iNativeAdData){
        Log.i("ads_inter","onAdError : error code = " + nativeAdError.toString());

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                loadInterstial();
            }
        }, 8000);
    }

        /**
         * Implemented in native code; called after a close and whenever a show attempt falls back
         * without displaying.
         */
        public static native void onInterstitialCloseComplete();
        public static native void onInterstitialSuccess();

}
