// Stand-in for the game-center sign-in SDK (not the real one): the player, and the age, come from
// the system properties login.player and login.age; see README.md.
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
    void exitGame();
}
