// Stand-in for the game-center sign-in SDK (not the real one): the player, and the age, come from
// the system properties login.player and login.age; see README.md.
package com.nearme.game.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;

import org.json.JSONObject;

import java.util.UUID;

public class GameCenterSDK {
    private static final GameCenterSDK instance = new GameCenterSDK();
    private String appSecret;
    private String player;
    private String token;

    public static void init(String appSecret, Context context) {
        instance.appSecret = appSecret;
    }

    public static GameCenterSDK getInstance() {
        return instance;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public void doLogin(Context context, ApiCallback callback) {
        post(() -> {
            player = appSecret == null ? null : System.getProperty("login.player");
            token = null;
            if (player == null) {
                callback.onFailure("no player signed in", 1004);
            } else {
                callback.onSuccess("login success");
            }
        });
    }

    public void doGetTokenAndSsoid(ApiCallback callback) {
        post(() -> {
            if (player == null) {
                callback.onFailure("not logged in", 1004);
                return;
            }
            // The token is a random UUID made locally here, not one issued by the game center's
            // servers.
            token = UUID.randomUUID().toString();
            callback.onSuccess("{\"token\":" + JSONObject.quote(token) + ",\"ssoid\":" + JSONObject.quote(player) + "}");
        });
    }

    public void doGetUserInfo(ReqUserInfoParam param, ApiCallback callback) {
        post(() -> {
            if (token == null || !token.equals(param.token) || !player.equals(param.ssoid)) {
                callback.onFailure("invalid token", 1005);
            } else {
                callback.onSuccess("{\"ssoid\":" + JSONObject.quote(player) + ",\"nickName\":" + JSONObject.quote(player) + "}");
            }
        });
    }

    public void doGetVerifiedInfo(ApiCallback callback) {
        post(() -> {
            String age = System.getProperty("login.age");
            if (age == null) {
                callback.onFailure("not verified", 1012);
            } else {
                callback.onSuccess(age);
            }
        });
    }

    public void onExit(Activity activity, GameExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (dialog, which) -> callback.exitGame())
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Only writes a log line here, whereas the real SDK opens the game center's leisure page.
     */
    public void jumpLeisureSubject() {
        Log.i("gamecenter", "leisure subject page opened");
    }
}
