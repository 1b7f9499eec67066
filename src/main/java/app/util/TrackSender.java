/*
 * Forwards each LogEvent and its context to the EventRecorderDelegate singleton for recording.
 */
package app.util;

import android.content.Context;

import app.session.EventRecorderDelegate;

import app.event.LogEvent;

public class TrackSender extends TrackSenderBase {
    public static void sendEvent(Context context, LogEvent log) {
        EventRecorderDelegate.getInstance().record(context, log);
    }
}
