package com.ht.adsdk.core.config;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts and times of the ads on screen, kept for the heartbeat and the scene chains.
 */
public final class HTMonitor {
    /**
     * Full-screen ads on screen (interstitials, the template ad, the reward video), read by AdManager.
     */
    public static final AtomicInteger fullScreenAdsShown = new AtomicInteger();
    public static boolean adPending;
    public static long bannerEcpmTime;
    public static long lastAdEventTime;
    public static long lastCloseTime;
    public static long lastHideTime;
    public static long lastInteractTime;
    public static long lastReportTime;
    public static long lastShowTime;
    public static long lastStatusTime;
    public static int currentScene;
    public static int insertCounter;
    public static int tickCount;
    /** True while an activity with ads (not a splash) is in the foreground. */
    public static boolean monitorEnabled;
    /** True while a full-screen ad (interstitial, video or template) is up. */
    public static boolean adShowing;

    private HTMonitor() {
    }

    public static boolean isMonitorEnabled() {
        return monitorEnabled;
    }

    /**
     * Timed inserts run when the config sets insertIntervalSeconds, no full-screen ad is up and
     * that long has passed since the last ad closed or was hidden.
     */
    public static boolean isInsertTimingEnabled() {
        long last = Math.max(lastAdEventTime, Math.max(lastCloseTime, lastHideTime));
        return AdConfigHolder.insertIntervalSeconds > 0 && !adShowing
                && System.currentTimeMillis() - last >= AdConfigHolder.insertIntervalSeconds * 1000L;
    }

    public static void setAdShowing(boolean showing) {
        adShowing = showing;
    }
}
