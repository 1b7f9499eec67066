package com.ht.adsdk.core.boot;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ht.adsdk.core.config.AdConfigHolder;
import com.ht.adsdk.core.config.HTMonitor;

import ad.api.FullScreenAd;
import ad.api.AdController;
import ad.api.AdCountdown;
import ad.api.AdDisplay;
import ad.api.RewardVideo;
import ad.api.AdFloatingView;
import ad.api.SelfRenderBanner;
import ad.api.AdLoader;
import ad.api.AdSlot;
import ad.api.TemplateAd;
import ad.listener.NativePatchAdListener;
import ad.model.AdTypes.AdType;
import ad.util.AdLogger;
import loader.BaseAdLoader;

/**
 * The ad manager's frame: the controllers of the activity in the foreground (built by the subclass
 * in onActivityCreated), the app's start-up and the activity events.
 */
public abstract class BaseAdManager implements AdController {
    public String LOG_TAG = "HT_AD_" + getClass().getSimpleName();
    public Context appContext;

    public RewardVideo rewardVideoAd;
    public FullScreenAd fullVideoAd;
    public FullScreenAd insertAd;
    public TemplateAd nativeAd;
    public AdLoader bannerAd;
    public SelfRenderBanner nativeBannerAd1;
    public SelfRenderBanner nativeBannerAd2;
    public AdDisplay gameRewardAd;
    public AdDisplay gameRewardAdAlt;
    public AdCountdown placeholderAd;
    public AdFloatingView gameEntryButtons;
    public AdSlot adTypeRouter;
    public BaseAdLoader emptyBannerAd;

    /** Banner helper of the test screen: show() shows the banner, setVisible(false) closes it. */
    public final class BannerHelper {
        public void show() {
            bannerAd.show();
        }

        public void setVisible(boolean visible) {
            if (visible) bannerAd.show();
            else bannerAd.hide();
        }
    }

    public interface PatchAdHelper {
        void showPatchAd(NativePatchAdListener listener);
    }

    /**
     * From Application.onCreate, before any activity: reads the config (the launcher shows its
     * copyright line at once), then follows the activities and starts the heartbeat.
     */
    public void onAppCreate(Application application) {
        appContext = application;
        AdConfigHolder.loadConfig(application, null);
        HTLifecycle.register(application, getActivityCallback(), getActivityConsumer(), this::onHeartbeat);
    }

    /** From the launcher once consent is known (justAgreed: given in this run). */
    public void preInit(Context context, boolean justAgreed) {
        AdLogger.log(LOG_TAG, "preInit justAgreed=" + justAgreed);
    }

    /** The reward ad is preloaded, and the delayed show planned, outside review mode. */
    public boolean isAutoShowEnabled() {
        return !AdConfigHolder.isReviewMode();
    }

    /** The controllers of the previous activity go; the subclass builds new ones. */
    public void onActivityCreated(Activity activity) {
        for (BaseAdLoader ad : new BaseAdLoader[]{rewardVideoAd, fullVideoAd, insertAd, nativeAd, bannerAd,
                nativeBannerAd1, nativeBannerAd2, gameRewardAd, gameRewardAdAlt, placeholderAd, gameEntryButtons,
                adTypeRouter, emptyBannerAd}) {
            if (ad != null) ad.destroy();
        }
    }

    public void onActivityStarted(Activity activity) {
    }

    /** The heartbeat works while an activity with ads is in the foreground. */
    public void onActivityResumed(Activity activity) {
        HTMonitor.monitorEnabled = true;
    }

    public void onActivityPaused(Activity activity) {
        HTMonitor.monitorEnabled = false;
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Hands a status the server gave for a shown ad back to it, once its delay has passed. No
     * server is reached from this build, so it is logged.
     */
    public void loadAd(Activity activity, AdType type, String status) {
        AdLogger.log(LOG_TAG, "loadAd " + type + " status=" + status);
    }

    /** Index in the window at which banners are added: below a shown template ad, else on top (-1). */
    public int getBannerViewIndex() {
        return nativeAd != null ? nativeAd.getViewIndex() : -1;
    }

    public SelfRenderBanner getFirstSelfRenderAd() {
        return nativeBannerAd1;
    }

    public SelfRenderBanner getSecondSelfRenderAd() {
        return nativeBannerAd2;
    }

    public BannerHelper getBannerHelper() {
        return new BannerHelper();
    }

    public PatchAdHelper getPatchAdHelper() {
        return listener -> gameRewardAd.showForReward(listener);
    }
}
