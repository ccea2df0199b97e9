/*
 * Runs the game-center login. setActivity stores the activity in a static field, and onVivoLogin
 * initializes the SDK with the app secret, then calls onLogin 500 ms later on a timer thread. When
 * login succeeds it requests the token and ssoid, which lead to a user-info request, and the
 * verified age info, then calls the native onVivoLoginEnd at once without waiting for either. A
 * failed login also calls onVivoLoginEnd. onBackPressed hands exiting to the SDK, which ends the
 * process from its exit callback.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.util.Log;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ViVoLoginManager {
    /**
     * Static and shared by every instance; setActivity must run before any SDK call made here.
     */
    private static Activity _activity;

    public void setActivity(Activity activity) {
        _activity = activity;
    }

    /**
     * 退出游戏时调用。
     */
    public void onBackPressed() {
        GameCenterSDK.getInstance().onExit(_activity, new GameExitCallback() {
            @Override
            public void exitGame() {
                // Terminates the whole process directly rather than finishing the activity.
                System.exit(0);
            }
        });
    }

    public void onVivoLogin() {
        Log.i("login","login_init");
        GameCenterSDK.init(ADS_KEYS.appSecret,_activity);

        // Login starts 500 ms after init on the timer's thread; cancelling inside run stops the
        // timer after that single run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onLogin();
                timer.cancel();
            }
        },500);


    }

    /**
     * 登录的时候，调用登录接口。
     */
    public void onLogin() {
        Log.i("login","login_start");
        GameCenterSDK.getInstance().doLogin(_activity, new ApiCallback() {
            @Override
            public void onSuccess(String msg) {
                Log.i("login","login_success");
                doGetTokenAndSsoid();
                getVerifiedInfo();
                // Called straight after the two requests are started, so native code learns of the
                // login before any token, user-info or age result arrives.
                onVivoLoginEnd();
            }

            @Override
            public void onFailure(String msg, int code) {
                Log.i("login","login default resultCode:" + code + " resultMsg:" + msg);
                // Failure also ends in onVivoLoginEnd, so that call alone does not tell native
                // code whether login succeeded.
                onVivoLoginEnd();
            }
        });
    }

    /**
     * 获取 token 和 ssoid，再用它们获取用户信息。
     */
    public void doGetTokenAndSsoid(){
        GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
            @Override
            public void onSuccess(String msg) {
                try {
                    Log.i("login","getTokenAndSsoid_success");
                    // msg must be JSON with string fields "token" and "ssoid"; if either is
                    // missing, a JSONException is printed and no user-info request is made.
                    JSONObject jsonObject = new JSONObject(msg);
                    String token = jsonObject.getString("token");
                    String ssoid = jsonObject.getString("ssoid");
                    doGetUserInfoByCpClient(token, ssoid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg, int code) {
                Log.i("login","getTokenAndSsoid default resultCode:" + code + " resultMsg:" + msg);
            }
        });
    }

    /**
     * 根据 token 和 ssoid 获取用户信息。
     * @param token
     * @param ssoid
     */
    private void doGetUserInfoByCpClient(String token, String ssoid){
        // The result is only logged; nothing is stored or passed on.
        ReqUserInfoParam param = new ReqUserInfoParam(token, ssoid);
        GameCenterSDK.getInstance().doGetUserInfo(param, new ApiCallback() {
            @Override
            public void onSuccess(String msg) {
                Log.i("login","getUserInfo_success");
            }

            @Override
            public void onFailure(String msg, int code) {
                Log.i("login", "getUserInfo default resultCode:" + code + " resultMsg:" + msg);
            }
        });
    }

    private void getVerifiedInfo() {
        GameCenterSDK.getInstance().doGetVerifiedInfo(new ApiCallback() {
            @Override
            public void onSuccess(String msg) {
                try {
                    // msg is parsed as the player's age, so "16" takes the under-18 branch and
                    // "20" the adult one; non-numeric text throws and is printed.
                    int age = Integer.parseInt(msg);
                    if (age < 18) {
                        //已实名但未成年，CP开始处理防沉迷
                        Log.i("login", "已实名但未成年，CP开始处理防沉迷");
                    } else {
                        //已实名且已成年，尽情玩游戏吧~
                        Log.i("login", "已实名且已成年，尽情玩游戏吧~");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg, int code) {
                // 1012 and 1013 are both unverified results that differ only in the log message;
                // neither one stops the game here.
                if (code == 1012) {
                    Log.i("login", "没有实名，还可以继续玩游戏~");
                } else if (code == 1013) {
                    Log.i("login", "没有实名，CP自己处理退出游戏~");
                } else {
                    Log.i("login", "error resultCode = " + code);
                }
            }
        });
    }

    public void jumpLeisureSubject() {
        GameCenterSDK.getInstance().jumpLeisureSubject();
    }

    /**
     * Implemented in native code; called once per login attempt, whatever the outcome.
     */
    public static native void onVivoLoginEnd();
}
