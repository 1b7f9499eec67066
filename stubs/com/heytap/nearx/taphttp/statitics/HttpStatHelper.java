package com.heytap.nearx.taphttp.statitics;

import cache.HttpLogger;
import com.heytap.nearx.taphttp.statitics.bean.CallStat;
import java.io.IOException;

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

    /** A record for a call to host and path, or null when the call is not followed. */
    public CallStat callStart(String host, String path, String networkType) {
        return new CallStat(host, path, networkType);
    }

    /** A connection was acquired: its protocol (set on the record) joins the record's protocols. */
    public void connAcquire(CallStat stat, String ip, String dnsType, String network) {
        stat.getCommonStat().getProtocols().add(stat.getCommonStat().getProtocol());
        report("connect " + ip + " " + dnsType + " " + network, stat);
    }

    public void connFailed(CallStat stat, String ip, String dnsType, IOException e) {
        report("connect failed " + ip + " " + dnsType + " " + e, stat);
    }

    public void callResponseHeadersEnd(CallStat stat, int code) {
        report("response " + code, stat);
    }

    public void callEnd(CallStat stat, boolean success) {
        report("end " + success, stat);
    }

    public void callException(CallStat stat, IOException e) {
        report("failed " + e, stat);
    }

    public void callHttpBody(CallStat stat, boolean success) {
        report("http body " + success, stat);
    }

    public void callQuicBody(CallStat stat, boolean success) {
        report("quic body " + success, stat);
    }

    public void callQuicEnd(CallStat stat, boolean success) {
        report("quic end " + success, stat);
    }

    private void report(String what, CallStat stat) {
        logger.info("HttpStat", "call " + what + " " + stat, null);
    }
}
