// Stand-in for the game-centre SDK (com.nearme.game.sdk), which is not served: only the members that the app calls.
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
    void exitGame();
}
