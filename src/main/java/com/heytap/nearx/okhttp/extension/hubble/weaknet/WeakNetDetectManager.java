package com.heytap.nearx.okhttp.extension.hubble.weaknet;

import cache.HttpLogger;

/** The switch of the Hubble network-quality collection, one for the process (on until turned off). */
public final class WeakNetDetectManager {
    private static volatile WeakNetDetectManager instance;

    private final HttpLogger logger;
    private volatile boolean hubbleOpen = true;

    private WeakNetDetectManager(HttpLogger logger) {
        this.logger = logger;
    }

    /** The one manager; the first caller's logger is kept. */
    public static WeakNetDetectManager getInstance(HttpLogger logger) {
        if (instance == null) {
            synchronized (WeakNetDetectManager.class) {
                if (instance == null) instance = new WeakNetDetectManager(logger);
            }
        }
        return instance;
    }

    public boolean isHubbleOpen() {
        return hubbleOpen;
    }

    public void setHubbleOpen(boolean open) {
        logger.info("HubbleLog", "hubble " + (open ? "on" : "off"), null);
        hubbleOpen = open;
    }
}
