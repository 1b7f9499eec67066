package com.ht.adsdk.ya;

import java.util.ArrayList;

import ad.util.AdLogger;

/**
 * Tells the game how the reward video it asked for ended (and logs it).
 */
public class AdsListener {
    public static final String TAG = "HT_AD_" + AdsListener.class.getSimpleName();

    public static void showRewardVideoComplete(ArrayList<?> args) {
        result(true, args);
    }

    public static void showRewardVideoFailure(ArrayList<?> args) {
        result(false, args);
    }

    private static void result(boolean complete, ArrayList<?> args) {
        AdLogger.log(TAG, "reward video " + (complete ? "complete " : "failure ") + args);
        if (Ads.hasGameController) {
            Ads.gameController.rewardVideoResult(complete, args);
        }
    }
}
