package com.heytap.nearx.taphttp.statitics;

/** Stand-in for the outside statistics SDK's settings: the callback that statistic events go through. */
public class HttpStatConfig {
    public final StatisticCallback statisticCaller;

    public HttpStatConfig(StatisticCallback statisticCaller) {
        this.statisticCaller = statisticCaller;
    }
}
