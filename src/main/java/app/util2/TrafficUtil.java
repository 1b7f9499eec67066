/*
 * Returns the bytes one app uid has received, reporting 0 where the device lacks per-uid
 * statistics.
 */
package app.util2;

import android.net.TrafficStats;

public class TrafficUtil {

    //计算网络流量

    public static long getRxBytes(int uid) {

        long receive = TrafficStats.getUidRxBytes(uid);
        // -1 means per-uid statistics are unsupported
        if (receive == TrafficStats.UNSUPPORTED) {
            receive = 0;
        }
        return receive;
    }
}
