package com.heytap.mspsdk.event;

import android.os.SystemClock;

/**
 * Makes the event record of each call made through a proxy.
 */
public interface EventCallback {

    EventData createEventData();

    /**
     * The record used when no callback is given: it keeps the call's start time.
     */
    class DefaultEventData implements EventData {
        public long startTime;

        @Override
        public void start() {
            startTime = SystemClock.elapsedRealtime();
        }
    }
}
