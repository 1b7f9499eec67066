package com.ht.adsdk.manager.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.ads2.AdManager;

import ad.util.AdLogger;

/**
 * Runs the ad shell's messages on the main thread:
 * 6 next banner, 115 banner off, 27 the ads of the type in data "adType", 19, 31 and 39 the reward
 * video (after the start, after a scene, after scene 22's template ad), 30 the full-screen video,
 * 32 the router's pause of the game, 41-49 a controller's status load; 17 (placeholder ready) only
 * logs.
 */
public class HTHandler extends Handler {
    public static final String TAG = "HT_AD_" + HTHandler.class.getSimpleName();
    private static final HTHandler INSTANCE = new HTHandler();

    private HTHandler() {
        super(Looper.getMainLooper());
    }

    public static HTHandler getInstance() {
        return INSTANCE;
    }

    public void send(int what, long delayMillis) {
        sendEmptyMessageDelayed(what, delayMillis);
    }

    public void sendDelayed(Message message, long delayMillis) {
        sendMessageDelayed(message, delayMillis);
    }

    @Override
    public void handleMessage(Message msg) {
        AdManager ads = AdManager.getInstance();
        switch (msg.what) {
            case 6:
                ads.showBannerTask();
                break;
            case 115:
                ads.closeCurrentBanner();
                break;
            case 27:
                ads.isAdAvailable(msg.getData().getInt("adType"));
                break;
            case 19:
            case 31:
            case 39:
                ads.rewardVideoAd.play(false);
                break;
            case 30:
                ads.fullVideoAd.show();
                break;
            case 32:
                ads.adTypeRouter.pauseGame();
                break;
            case 41:
                ads.insertAd.load();
                break;
            case 42:
                ads.fullVideoAd.load();
                break;
            case 43:
                ads.rewardVideoAd.load();
                break;
            case 44:
                ads.bannerAd.load();
                break;
            case 45:
                ads.nativeAd.load();
                break;
            case 48:
                ads.nativeBannerAd1.load();
                break;
            case 49:
                ads.nativeBannerAd2.load();
                break;
            default:
                AdLogger.d(TAG, "message " + msg.what);
        }
    }
}
