package com.oplus.statistics;

/**
 * Stand-in for the statistics SDK core's record table (outside, obfuscated code). It holds no
 * records, so parse gives null and events take their header from the app itself.
 */
public class StatisticsRecord {
    private Header header;

    public static StatisticsRecord parse(String appId) {
        return null;
    }

    public Header getHeader() {
        return header;
    }

    public static class Header {
        private int flag;
        private String appVersion;
        private String appPackage;
        private String appName;

        public int getFlag() {
            return flag;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getAppPackage() {
            return appPackage;
        }

        public String getAppName() {
            return appName;
        }
    }
}
