package com.heytap.nearx.taphttp.statitics;

/**
 * Stand-in for the outside statistics SDK's callback type; the project only fetches it and passes it on.
 */
public interface StatisticCallback {
}
