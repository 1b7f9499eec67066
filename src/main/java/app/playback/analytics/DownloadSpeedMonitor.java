/*
 * Measures this app's receive rate per second from TrafficUtil.getRxBytes for its own uid. reset
 * and refresh take a baseline, and each getDownloadSpeed returns the change since the previous
 * sample, then moves the baseline forward.
 */
package app.playback.analytics;

import app.util2.TrafficUtil;

public class DownloadSpeedMonitor {
    public long lastRxBytes = 0;
    public long lastSampleTime = 0;

    public DownloadSpeedMonitor() {
        // Takes the first baseline, so the first reading covers the time since construction.
        reset();
    }

    /**
     * Same as reset: the time elapsed so far is discarded.
     */
    public void refresh() {
        reset();
    }

    public long getDownloadSpeed() {
        long rxBytes = TrafficUtil.getRxBytes(android.os.Process.myUid());
        long currTime = System.currentTimeMillis();
        long timeDelta = currTime - lastSampleTime;
        // Same-millisecond or backward clock samples return 0 and keep the old baseline.
        if (timeDelta <= 0) {
            return 0;
        }
        // E.g. 5000 more units over 500 ms gives 5000 * 1000 / 500 = 10000 per second.
        long rate = (rxBytes - lastRxBytes) * 1000 / timeDelta;
        lastSampleTime = currTime;
        lastRxBytes = rxBytes;
        return rate;
    }

    public final void reset() {
        lastSampleTime = System.currentTimeMillis();
        lastRxBytes = TrafficUtil.getRxBytes(android.os.Process.myUid());
    }
}
