package com.ht.adsdk.core.api;

import ad.util.AdLogger;

/**
 * Client of the HT server. This build reaches no server: the config comes from the assets
 * (AdConfigHolder) and the reports go to the log (AdReporter).
 */
public class HTApiClient {
    public static final String TAG = "HT_AD_" + HTApiClient.class.getSimpleName();
    private static final HTApiClient INSTANCE = new HTApiClient();

    public static HTApiClient getInstance() {
        return INSTANCE;
    }

    public void init() {
        AdLogger.log(TAG, "init: config from assets, reports to the log");
    }
}
