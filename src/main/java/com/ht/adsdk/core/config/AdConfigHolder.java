/*
 * Keeps the ad shell's configuration as process-wide static state. loadConfig reads the asset
 * CONFIG_ASSET, parses it as one JSON object and passes it to apply. apply copies the values into
 * the static fields, wraps the root and its "layout" object in two Config views and keeps the root
 * for the instance getters reached through INSTANCE. Every value is read with the JSON opt
 * methods, so a key that is missing or cannot be converted gives 0, false or "" instead of
 * failing. Until a load succeeds, config and layoutConfig stay null and the other fields keep
 * their initial values.
 */
package com.ht.adsdk.core.config;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ad.util.AdLogger;

/**
 * The ad shell's config, read by loadConfig from the assets file CONFIG_ASSET (a JSON object whose
 * keys are the names below; "layout" holds the self-rendered banners' layout). Values missing from
 * the file read as 0, false or "".
 */
public final class AdConfigHolder {
    public static final String TAG = "HT_AD_" + AdConfigHolder.class.getSimpleName();
    public static final String CONFIG_ASSET = "ht_ad_config.json";
    /**
     * The instance getters read only the static json, so every instance sees the same values;
     * INSTANCE is the shared way to reach them.
     */
    public static final AdConfigHolder INSTANCE = new AdConfigHolder();

    /** Null until the first load. */
    public static Config config;
    /**
     * After a load, this wraps either the "layout" object or an empty object when there is none,
     * so it is not null and its getters give defaults.
     */
    public static Config layoutConfig;
    /**
     * Root object of the last successful load. It is an empty object before that, so the instance
     * getters return their defaults instead of failing.
     */
    private static JSONObject json = new JSONObject();

    public static Integer unzipMode = 0;
    /** Set: the storage permission is not insisted on before the unzip. */
    public static boolean adInitialized;
    public static boolean gameSdkEnabled;
    public static boolean patchAdEnabled;
    public static boolean hideFloatingButtons;
    public static boolean rewardOnStatusChange;
    public static boolean greenChannel;
    public static boolean privacyAgreed;
    public static String copyrightOwner = "";
    public static String registrationNumber = "";
    public static String floatingButtonSide = "";
    public static String floatingButtonVertical = "";
    public static float floatingButtonOffset;
    /** Class name of the game's activity, which the launcher starts after the splash ad. */
    public static String gameActivity = "";
    public static String serviceContact = "";
    /**
     * The default 0 turns timed inserts off in HTMonitor.isInsertTimingEnabled. A positive value
     * is the minimum gap in seconds. For example, 30 requires 30000 ms since the latest of the
     * last ad event, close or hide.
     */
    public static int insertIntervalSeconds;
    // Delays in milliseconds of the status messages, for status "3" and for any other status.
    public static long heartBeatMax;
    public static long heartBeatMin;
    public static long clickedStatusDelay;
    public static long statusDelay;
    public static long ecpmStateThreeValue;
    public static long ecpmDefaultValue;
    public static long interactParamType3;
    public static long interactParamDefault;
    public static long secondaryReportDelay;
    public static long reportDelay;
    private static boolean reviewMode;
    private static boolean limitEnabled;
    private static boolean preloadDisabled;

    /** Reads the config; onLoaded (may be null) runs once it is in. A file that cannot be read is logged and onLoaded does not run. */
    public static void loadConfig(Context context, Runnable onLoaded) {
        // try-with-resources closes the asset stream whether the read succeeds or throws.
        try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies only n bytes per read, so a short last chunk adds no stale bytes from the
            // buffer; the end of the stream (-1) ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The whole file is decoded as UTF-8 before parsing. Text that is not a JSON object
            // throws JSONException before apply runs, so the earlier values stay.
            apply(new JSONObject(out.toString("UTF-8")));
        } catch (IOException | JSONException e) {
            AdLogger.e(TAG, "loadConfig failed: " + e);
            // Returning here skips onLoaded, so onLoaded runs only after apply has stored a parsed
            // config.
            return;
        }
        if (onLoaded != null) {
            onLoaded.run();
        }
    }

    private static void apply(JSONObject j) {
        // Every field is overwritten from the new object, so a key absent from it resets its field
        // to the default instead of keeping an earlier value.
        json = j;
        config = new Config(j);
        // A "layout" value that is not a JSON object counts as absent and gives an empty Config.
        layoutConfig = new Config(j.optJSONObject("layout") != null ? j.optJSONObject("layout") : new JSONObject());
        // optInt is boxed into the Integer field, so unzipMode is never null after a load.
        unzipMode = j.optInt("unzipMode");
        adInitialized = j.optBoolean("adInitialized");
        gameSdkEnabled = j.optBoolean("gameSdkEnabled");
        patchAdEnabled = j.optBoolean("patchAdEnabled");
        hideFloatingButtons = j.optBoolean("hideFloatingButtons");
        rewardOnStatusChange = j.optBoolean("rewardOnStatusChange");
        greenChannel = j.optBoolean("greenChannel");
        reviewMode = j.optBoolean("reviewMode");
        limitEnabled = j.optBoolean("limitEnabled");
        preloadDisabled = j.optBoolean("preloadDisabled");
        // optString returns "" for a missing key and turns a number or boolean into its text.
        copyrightOwner = j.optString("copyrightOwner");
        registrationNumber = j.optString("registrationNumber");
        floatingButtonSide = j.optString("floatingButtonSide");
        floatingButtonVertical = j.optString("floatingButtonVertical");
        // The explicit default matters because optDouble without one returns NaN for a missing
        // key.
        floatingButtonOffset = (float) j.optDouble("floatingButtonOffset", 0);
        gameActivity = j.optString("gameActivity");
        serviceContact = j.optString("serviceContact");
        insertIntervalSeconds = j.optInt("insertIntervalSeconds");
        heartBeatMax = j.optLong("heartBeatMax");
        heartBeatMin = j.optLong("heartBeatMin");
        clickedStatusDelay = j.optLong("clickedStatusDelay");
        statusDelay = j.optLong("statusDelay");
        ecpmStateThreeValue = j.optLong("ecpmStateThreeValue");
        ecpmDefaultValue = j.optLong("ecpmDefaultValue");
        interactParamType3 = j.optLong("interactParamType3");
        interactParamDefault = j.optLong("interactParamDefault");
        secondaryReportDelay = j.optLong("secondaryReportDelay");
        reportDelay = j.optLong("reportDelay");
    }

    /**
     * Kept in memory only; apply does not touch it, so a later loadConfig keeps the player's
     * choice.
     */
    public static void setPrivacyAgreed(Context context, boolean agreed) {
        privacyAgreed = agreed;
    }

    /** Review mode: banners only, and a random ad for a scene. */
    public static boolean isReviewMode() {
        return reviewMode;
    }

    /** Limit: no banner after the player has closed one. */
    public static boolean isLimitEnabled() {
        return limitEnabled;
    }

    public static boolean isPreloadDisabled() {
        return preloadDisabled;
    }

    /**
     * Reads the root at call time, so the result follows the latest load even through an INSTANCE
     * taken earlier.
     */
    public String getSplashPlaceId() {
        return json.optString("splashPlaceId");
    }

    /** 1 is portrait. */
    public Integer getOrientation() {
        // Falls back to 1 when the key is missing or cannot be read as a number.
        return json.optInt("orientation", 1);
    }

    public Integer getNativeTemplateFixedMode() {
        return json.optInt("nativeTemplateFixedMode");
    }

    public String getNativeTemplatePosition() {
        return json.optString("nativeTemplatePosition");
    }

    public Integer getNativeTemplateOffset() {
        return json.optInt("nativeTemplateOffset");
    }

    public String getNativeTemplatePosId() {
        return json.optString("nativeTemplatePosId");
    }

    public boolean isNativeEnabled() {
        return json.optBoolean("nativeEnabled");
    }

    public String getNativeLayoutStyle() {
        return json.optString("nativeLayoutStyle");
    }

    public int getNativeLayoutWidth() {
        return json.optInt("nativeLayoutWidth");
    }

    public int getNativeLayoutHeight() {
        return json.optInt("nativeLayoutHeight");
    }

    /** The values of the config's root, or of its "layout" part. */
    public static final class Config {
        private final JSONObject j;

        /**
         * Wraps the given object as it is; each getter reads it again on every call.
         */
        Config(JSONObject j) {
            this.j = j;
        }

        public String getAppId() { return j.optString("appId"); }

        public String getGameAppId() { return j.optString("gameAppId"); }

        public String getBannerAdId() { return j.optString("bannerAdId"); }

        public boolean isBannerEnabled() { return j.optBoolean("bannerEnabled"); }

        /** LEFT, RIGHT or centred. */
        public String getBannerHorizontal() { return j.optString("bannerHorizontal"); }

        /** TOP, or else bottom. */
        public String getBannerVertical() { return j.optString("bannerVertical"); }

        public Integer getBannerOffset() { return j.optInt("bannerOffset"); }

        public String getExpressBannerPosId() { return j.optString("expressBannerPosId"); }

        public String getNativeBanner1PosId() { return j.optString("nativeBanner1PosId"); }

        public String getNativeBanner2PosId() { return j.optString("nativeBanner2PosId"); }

        public String getFullVideoPosId() { return j.optString("fullVideoPosId"); }

        public String getInsertPosId() { return j.optString("insertPosId"); }

        public String getRewardPosId() { return j.optString("rewardPosId"); }

        public String getNativePosId() { return j.optString("nativePosId"); }

        public String getGameRewardPosId() { return j.optString("gameRewardPosId"); }

        public int getBannerIntervalSeconds() { return j.optInt("bannerIntervalSeconds"); }

        public int getExpressBannerIntervalSeconds() { return j.optInt("expressBannerIntervalSeconds"); }

        public int getNativeBanner1IntervalSeconds() { return j.optInt("nativeBanner1IntervalSeconds"); }

        public int getNativeBanner2IntervalSeconds() { return j.optInt("nativeBanner2IntervalSeconds"); }

        public int getDelayedShowEnabled() { return j.optInt("delayedShowEnabled"); }

        public int getDelayedShowSeconds() { return j.optInt("delayedShowSeconds"); }

        /**
         * Unlike the other getters, this returns null when the key is absent, so a caller can tell
         * "not set" from 0; a present value that is not a number gives NaN.
         */
        public Double getDelayedRewardSeconds() { return j.has("delayedRewardSeconds") ? j.optDouble("delayedRewardSeconds") : null; }

        /** The ad type shown after a reward video closes (0: none). */
        public int getFullVideoAdType() { return j.optInt("fullVideoAdType"); }

        public int getRandomPercent() { return j.optInt("randomPercent"); }

        public int getPrimaryRandomPercent() { return j.optInt("primaryRandomPercent"); }

        public int getSecondaryRandomPercent() { return j.optInt("secondaryRandomPercent"); }

        public int getRewardCooldownSeconds() { return j.optInt("rewardCooldownSeconds"); }

        public int getRewardTimingInsert() { return j.optInt("rewardTimingInsert"); }

        /**
         * The return type is boxed, but optInt never yields null, so a missing key gives 0.
         */
        public Integer getDefaultPosition() { return j.optInt("defaultPosition"); }

        public Integer getRewardInsertPosition() { return j.optInt("rewardInsertPosition"); }

        /** Scene name to ad type (a case of AdManager.isAdAvailable), or null. */
        public JSONObject getSceneConfig() { return j.optJSONObject("sceneConfig"); }

        public String getBottomAlign() { return j.optString("bottomAlign"); }

        public String getTopAlign() { return j.optString("topAlign"); }

        public Integer getBottomOffsetX() { return j.optInt("bottomOffsetX"); }

        public Integer getTopOffsetX() { return j.optInt("topOffsetX"); }

        public String getBottomVertical() { return j.optString("bottomVertical"); }

        public String getTopVertical() { return j.optString("topVertical"); }

        /**
         * Never null here: a missing key or one that cannot be read as a boolean gives false.
         */
        public Boolean isBottomFullScreen() { return j.optBoolean("bottomFullScreen"); }

        public Boolean isTopFullScreen() { return j.optBoolean("topFullScreen"); }

        /**
         * The default 0 keeps a missing size from reading as NaN; the same holds for the three
         * size getters below.
         */
        public Double getBottomWidth() { return j.optDouble("bottomWidth", 0); }

        public Double getBottomHeight() { return j.optDouble("bottomHeight", 0); }

        public Double getTopWidth() { return j.optDouble("topWidth", 0); }

        public Double getTopHeight() { return j.optDouble("topHeight", 0); }
    }
}
