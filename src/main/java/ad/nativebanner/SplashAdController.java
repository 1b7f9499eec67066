/*
 * Shows a full-screen splash ad, choosing the landscape or portrait SDK class by the activity's
 * current orientation. Failure or dismissal destroys the created ad and, for a BaseSplashActivity,
 * calls onSplashFinish so the launch flow goes on. Shows and clicks are reported with the
 * configured splash place id.
 */
package ad.nativebanner;

import android.app.Activity;
import android.content.res.Configuration;

import com.heytap.msp.mobad.api.ad.LandSplashAd;
import com.heytap.msp.mobad.api.ad.SplashAd;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;
import com.ht.adsdk.core.config.AdConfigHolder;

import ad.model.AdTypes;

import ad.util.AdLogger;

import ad.report.AdReporter;

import splash.BaseSplashActivity;

public class SplashAdController {

    public static final String TAG = "HT_AD_" + SplashAdController.class.getSimpleName();
    public Activity activity;
    public SplashAdController self;
    public ISplashAdListener listener;
    public SplashAd splashAd;
    public LandSplashAd landSplashAd;

    //展示开屏广告
    public static void showSplash(Activity activity) {
        // Construction alone loads the ad; the instance is not stored here.
        new SplashAdController(activity);
    }

    public SplashAdController(Activity activity) {
        // initListener must run first because loadSplashAd hands the listener field to the SDK
        // constructor, and activity must be set before that call because it reads the
        // configuration.
        initListener();
        this.activity = activity;
        self = this;
        loadSplashAd();
    }

    public void loadSplashAd() {
        AdLogger.d(TAG, "loadSplashAd");
        // A fetch timeout of 3000 is passed, with the preload page turned off.
        SplashAdParams splashAdParams = new SplashAdParams.Builder()
                .setFetchTimeout(3000L)
                .setShowPreLoadPage(false)
                .build();
        int orientation = activity.getResources().getConfiguration().orientation;
        // Only one of splashAd and landSplashAd is created, chosen once at load time; a later
        // rotation does not switch it.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landSplashAd = new LandSplashAd(activity, AdConfigHolder.INSTANCE.getSplashPlaceId(), listener, splashAdParams);
        } else {
            splashAd = new SplashAd(activity, AdConfigHolder.INSTANCE.getSplashPlaceId(), listener, splashAdParams);
        }
    }

    /**
     * Called on both failure and dismissal. The null checks skip whichever ad type was not
     * created. A splash activity then goes on.
     */
    public final void destroyAds() {
        if (splashAd != null) {
            splashAd.destroyAd();
        }
        if (landSplashAd != null) {
            landSplashAd.destroyAd();
        }
        if (activity instanceof BaseSplashActivity) {
            ((BaseSplashActivity) activity).onSplashFinish();
        }
    }

    public final void initListener() {
        listener = new ISplashAdListener() {
            @Override
            public void onAdFailed(int i, String msg) {
                // Failure and dismissal both route to destroyAds, so the splash activity finishes
                // either way.
                destroyAds();
            }

            @Override
            public void onAdShow() {
                AdReporter.getInstance().reportShow(activity, AdTypes.AdType.SPLASH, AdConfigHolder.INSTANCE.getSplashPlaceId(), null);
            }

            @Override
            public void onAdShow(String s) {

            }

            @Override
            public void onAdFailed(String s) {

            }

            @Override
            public void onAdDismissed() {
                destroyAds();
            }

            @Override
            public void onAdClick() {
                AdReporter.getInstance().reportClick(activity, AdTypes.AdType.SPLASH, AdConfigHolder.INSTANCE.getSplashPlaceId(), null);
            }
        };
    }
}
