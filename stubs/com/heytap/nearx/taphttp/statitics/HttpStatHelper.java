package com.heytap.nearx.taphttp.statitics;

import cache.HttpLogger;

/**
 * Stand-in for the outside SDK's HTTP statistics helper: it writes each report to the log
 * instead of uploading it.
 */
public class HttpStatHelper {
    public static final int APP_CODE = 20214;

    private final HttpLogger logger;

    public HttpStatHelper(HttpLogger logger) {
        this.logger = logger;
    }

    public HttpLogger getLogger() {
        return logger;
    }

    public void reportHttpDns(boolean success, String path, String host, String region, String device,
                              String version, String msg) {
        logger.info("HttpStat", "httpdns " + (success ? "ok" : "failed") + " path:" + path + " host:" + host
                + " region:" + region + " device:" + device + " ver:" + version + " msg:" + msg, null);
    }
}
