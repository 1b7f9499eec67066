package com.ht.adsdk.ya;

import com.ht.adsdk.core.boot.BaseAdManager;
import com.ht.adsdk.core.config.AdConfigHolder;
import com.ht.adsdk.manager.handler.HTHandler;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * What the game calls, from any thread: ads on demand and scenes. What the ads ask of the game goes
 * to the GameController that the game hands in with setGameController; with none, those calls
 * throw, and their callers catch.
 */
public class Ads {
    public interface GameController {
        void pause();

        void resume();

        void newReward(int type);

        void rewardVideoResult(boolean complete, ArrayList<?> args);
    }

    public static BaseAdManager manager;
    public static HTHandler handler;
    public static GameController gameController;
    public static boolean hasGameController;
    public static String patchTitle;
    public static String patchContent;
    /** What the game gave with its last reward video request; handed back with the result. */
    public static ArrayList<?> rewardArgs = new ArrayList<>();
    private static String currScene;

    public static void init(BaseAdManager adManager, HTHandler htHandler) {
        manager = adManager;
        handler = htHandler;
    }

    public static void setGameController(GameController controller) {
        gameController = controller;
        hasGameController = controller != null;
    }

    public static void showRewardVideo(ArrayList<?> args) {
        rewardArgs = args;
        handler.post(() -> manager.rewardVideoAd.play(true));
    }

    public static void showInsert() {
        handler.post(() -> manager.insertAd.show());
    }

    public static void showFullVideo() {
        handler.post(() -> manager.fullVideoAd.show());
    }

    /** Shows the ads that the config's scene table gives the scene; an unknown scene shows none. In review mode a random ad. */
    public static void triggerScene(String scene) {
        currScene = scene;
        int adType = getAdTypeByScene(scene);
        handler.post(() -> {
            if (AdConfigHolder.isReviewMode()) {
                manager.isAdAvailable(adType);
            } else if (adType != 0) {
                manager.adTypeRouter.route(adType);
            }
        });
    }

    public static String getCurrScene() {
        return currScene;
    }

    public static int getAdTypeByScene(String scene) {
        JSONObject scenes = AdConfigHolder.config != null ? AdConfigHolder.config.getSceneConfig() : null;
        return scenes != null && scene != null ? scenes.optInt(scene) : 0;
    }

    public static void showGameNewReward(int type) {
        gameController.newReward(type);
    }

    public static void gamePause() {
        gameController.pause();
    }

    public static void gameResume() {
        gameController.resume();
    }

    public static void pause() {
        gameController.pause();
    }
}
