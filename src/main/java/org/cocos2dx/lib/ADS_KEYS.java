/*
 * Compile-time constants for the app id, app secret, ad placement ids, an ad flag and an analytics
 * key.
 */
package org.cocos2dx.lib;

public class ADS_KEYS {
    public static final boolean isAdAdded = true;

public static final String appid = "YOUR_APP_ID";
/**
 * Used by ViVoLoginManager to initialize GameCenterSDK, not by the ad SDK.
 */
public static final String appSecret = "YOUR_APP_SECRET";
public static final String splash_key = "YOUR_SPLASH_POS_ID";

public static final String banner_key = "YOUR_BANNER_POS_ID";
public static final String reward_key = "YOUR_REWARD_POS_ID";
public static final String interstial_key = "YOUR_INTERSTITIAL_POS_ID";


    public static final String UMeng_app_key = "YOUR_UMENG_APP_KEY";
}
