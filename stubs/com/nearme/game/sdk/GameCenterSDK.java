// Stand-in for the game-centre SDK (com.nearme.game.sdk), which is not served: only the members that the app calls.
package com.nearme.game.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.nearme.game.sdk.callback.GameExitCallback;

public class GameCenterSDK {
    private static final GameCenterSDK INSTANCE = new GameCenterSDK();
    private static Context context;

    public static void init(String appSecret, Context context) {
        GameCenterSDK.context = context.getApplicationContext();
    }

    public static GameCenterSDK getInstance() {
        return INSTANCE;
    }

    /** The game centre's exit prompt: the callback hears only a confirmed exit. */
    public void onExit(Activity activity, GameExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出游戏", (dialog, which) -> callback.exitGame())
                .setNegativeButton("继续游戏", null)
                .show();
    }

    /** Would open the game centre's page of more games; the stand-in says so in a toast. Needs init. */
    public void jumpLeisureSubject() {
        Toast.makeText(context, "游戏中心：更多游戏", Toast.LENGTH_SHORT).show();
    }
}
