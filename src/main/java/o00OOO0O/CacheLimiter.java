package o00OOO0O;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Allows at most maxNum uses of a key in each window of durationMs, counted from the key's first use
 * in that window.
 */
public final class CacheLimiter {

    public final int maxNum;
    public final long durationMs;
    private final Map<String, long[]> windows = new HashMap<>();

    private CacheLimiter(int maxNum, long durationMs) {
        this.maxNum = maxNum;
        this.durationMs = durationMs;
    }

    public synchronized boolean isAllowed(String key) {
        long now = SystemClock.elapsedRealtime();
        long[] window = windows.get(key);
        // window[0] is the start of the window, window[1] the uses counted in it
        if (window == null || now - window[0] >= durationMs) {
            window = new long[]{now, 0};
            windows.put(key, window);
        }
        if (window[1] >= maxNum) {
            return false;
        }
        window[1]++;
        return true;
    }

    public static class Builder {
        private final int maxNum;
        private final long durationMs;

        public Builder(int maxNum, long durationMs) {
            this.maxNum = maxNum;
            this.durationMs = durationMs;
        }

        public CacheLimiter build() {
            return new CacheLimiter(maxNum, durationMs);
        }
    }
}
