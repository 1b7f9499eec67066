package com.heytap.nearx.tangramconfig;

import cache.HttpLogger;

/**
 * Stand-in for the cloud-config controller of the outside config SDK (not served by any registry).
 * It carries only what the project calls: the logger it was made with.
 */
public class g_2 {
    private final HttpLogger logger;

    public g_2(HttpLogger logger) {
        this.logger = logger;
    }

    public HttpLogger c() {
        return logger;
    }
}
