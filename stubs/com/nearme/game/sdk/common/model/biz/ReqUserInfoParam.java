// Stand-in for the game-center sign-in SDK (not the real one): the player, and the age, come from
// the system properties login.player and login.age; see README.md.
package com.nearme.game.sdk.common.model.biz;

public class ReqUserInfoParam {
    public final String token;
    public final String ssoid;

    public ReqUserInfoParam(String token, String ssoid) {
        this.token = token;
        this.ssoid = ssoid;
    }
}
