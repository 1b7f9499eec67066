/*
 * Wraps a heytap InterstitialAd for one placement behind FullScreenAd, serving both interstitial
 * and full-screen video types. The constructor builds one listener, and preload attaches it to
 * each new InterstitialAd. onAdReady marks the ad loaded and calls show when showWhenReady is set.
 * show displays a loaded ad, or calls preload(true) when none is loaded so the ad shows once
 * ready. Show, click and close callbacks update shared HTMonitor state, report to AdReporter and
 * send HTHandler messages, while load hands off to AdManager.
 */
package ad.nativebanner;

import android.app.Activity;
import android.text.TextUtils;

import com.heytap.msp.mobad.api.ad.InterstitialAd;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;
import com.ht.adsdk.core.boot.HTLifecycle;
import com.ht.adsdk.core.config.AdConfigHolder;
import com.ht.adsdk.core.config.HTMonitor;
import com.ht.adsdk.manager.handler.HTHandler;

import ad.model.AdTypes.AdType;

import ad.api.FullScreenAd;

import ad.listener.FullScreenAdListener;

import ad.util.AdLogger;
import ad.util.PriceFormatter;

import ad.bean.PriceInfo;

import ad.report.AdReporter;

import ad.toast.AdErrorToast;

import app.ads2.AdManager;

public class InterstitialAdManager implements FullScreenAd {

    public static final String logTag = "HT_AD_" + InterstitialAdManager.class.getSimpleName();

    public Activity activity;
    public AdType adType;
    public FullScreenAdListener callback;
    public InterstitialAd ad;
    public IInterstitialAdListener adListener;

    public String placementId;
    /**
     * Set by reportStatus from the show report's result; a click while it is "4" turns it into
     * "3", and load passes it to AdManager.
     */
    public String adStatus;
    /**
     * Starts at zero and gets its price from the ad's eCPM in onAdReady; click and show reports
     * send it.
     */
    public PriceInfo price = new PriceInfo(0.0d, 0.0d, "CNY", "");

    public boolean initialized;
    public boolean loaded;
    /**
     * Kept from the latest preload call; it decides whether onAdReady shows the ad and whether
     * onAdFailed calls onLoadError.
     */
    public boolean showWhenReady;

    /**
     * Set when a request starts and cleared only by onAdShow or onAdFailed, not onAdReady, so
     * preload between ready and show returns early.
     */
    public boolean loading;
    /** From onAdShow until the release of that show. */
    public boolean shown;

    public InterstitialAdManager(AdType type, Activity activity, String placementId, FullScreenAdListener callback){
        this.adType = type;
        this.placementId = placementId;
        this.activity = activity;
        this.callback = callback;
        initAdListener();
    }

    @Override
    public void load() {
        AdManager.getInstance().loadAd(HTLifecycle.getCurrActivity(), adType, adStatus);
    }

    @Override
    public void show() {
        AdLogger.log(logTag, "showInterAd mLoaded=" + loaded);
        if (!initialized) return;
        if (!loaded) {
            preload(true);
        } else {
            ad.showAd();
            // Clearing loaded makes the next show start a new request instead of showing this ad
            // again.
            loaded = false;
        }
    }

    @Override
    public void hide() {
        // N/A
    }

    @Override
    public void destroy() {
        activity = null;
        if (!initialized) return;
        if (ad != null) {
            ad.destroyAd();
        }
    }

    @Override
    public boolean isInitialized() {
        if (!initialized) return false;
        return true;
    }

    @Override
    public void preload(boolean showWhenReady) {
        // Stored before the early returns, so preload(true) during a running request still makes
        // that request show once ready.
        this.showWhenReady = showWhenReady;
        if (!initialized || loading) {
            return;
        }
        if (loaded) {
            return;
        }
        loading = true;
        // Each request replaces the previous ad reference, and all of them share the same
        // listener.
        ad = new InterstitialAd(activity, placementId);
        ad.setAdListener(adListener);
        ad.loadAd();
    }

    public void releaseAd() {
        // A click and then a close of the same show release it once.
        if (!shown) return;
        // Clearing the flag first means the monitor counter drops once per show, even when both
        // click and close arrive.
        shown = false;
        if (ad != null) {
            ad.destroyAd();
        }
        HTMonitor.fullScreenAdsShown.getAndDecrement();
        HTMonitor.lastCloseTime = System.currentTimeMillis();
        HTMonitor.setAdShowing(false);
    }

    /**
     * Final because the constructor calls it. An empty placementId leaves initialized false, and
     * then show, destroy's ad cleanup and preload do nothing.
     */
    public final void initAdListener() {
        if (TextUtils.isEmpty(placementId)) {
            initialized = false;
            return;
        }
        AdLogger.log(logTag, "initAdLoader");

        adListener = new IInterstitialAdListener() {

            @Override
            public void onAdClick() {
                AdLogger.log(logTag, "interstitialAd onAdClicked");

                // Runs before the callbacks, so a click destroys the ad and ends its show; the
                // close that follows finds shown false.
                releaseAd();

                callback.onClick();
                AdReporter.getInstance().reportClick(activity, adType, placementId, price);

                if ("4".equals(adStatus)) {
                    adStatus = "3";
                    // 41: interstitial, 42: full-screen video
                    HTHandler.getInstance().send(AdType.INSERT.equals(adType) ? 41 : 42, 0L);
                }
            }

            private void reportStatus(String status) {
                adStatus = status;
                // A null or "0" status stops here, with no lastShowTime update and no handler
                // message.
                if (adStatus == null || adStatus.equals("0")) {
                    return;
                }
                HTMonitor.lastShowTime = System.currentTimeMillis();

                // Status "3" sends heartBeatMax as the second argument and any other status
                // heartBeatMin; for example, "4" gives heartBeatMin.
                HTHandler.getInstance().send((AdType.INSERT.equals(adType) ? 41 : 42),
                        "3".equals(adStatus) ? AdConfigHolder.heartBeatMax : AdConfigHolder.heartBeatMin);
            }

            @Override
            public void onAdClose() {
                AdLogger.log(logTag, "interstitialAd onAdClosed");

                releaseAd();
                callback.onClosed();
            }

            @Override
            public void onAdFailed(int errorCode, String message) {
                // Clearing both flags lets a later preload start a new request.
                loaded = false;
                loading = false;

                // FULL_VIDEO gets one label and every other type gets the other.
                AdErrorToast.showErrorToast(activity, errorCode, adType == AdType.FULL_VIDEO ? "全屏" : "半屏");

                AdLogger.log(logTag, "interstitialAd onAdFailed" + " code:" + errorCode + " message:" + message);

                // Only a failed request that was meant to show is passed to onLoadError; failed
                // plain preloads are only toasted and reported.
                if (showWhenReady) {
                    callback.onLoadError();
                }

                if (adType == AdType.INSERT) {
                    AdReporter.getInstance().reportError(activity, "INSERT", "LoadFailed code=" + errorCode + ", msg=" + message);
                } else {
                    AdReporter.getInstance().reportError(activity, "FULL_VIDEO", "LoadFailed code=" + errorCode + ", msg=" + message);
                }
            }

            @Override
            public void onAdFailed(String msg) {
            }

            @Override
            public void onAdReady() {
                AdLogger.log(logTag, "interstitialAd load success.");

                loaded = true;
                // The price comes from the current ad, which preload sets before loadAd.
                if (ad != null) {
                    price.setPrice(PriceFormatter.format(ad.getECPM()));
                }
                if (showWhenReady) {
                    show();
                }
            }

            @Override
            public void onAdShow() {
                // Clears loading here because this is the point where the ad from the request is
                // finally used.
                loading = false;
                AdLogger.log(logTag, "interstitialShow, ecpm=" + price.getPrice());

                shown = true;
                HTMonitor.fullScreenAdsShown.getAndIncrement();
                HTMonitor.setAdShowing(true);
                callback.onShow();
                AdReporter.getInstance().reportShow(activity, adType, placementId, price, this::reportStatus);
            }
        };

        // Set only after the listener exists, because preload depends on adListener.
        initialized = true;
    }

}
