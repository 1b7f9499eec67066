package app.util;

import android.content.Context;

import app.event.LogEvent;
import o00OOO0.Logger;

/**
 * The second channel of OplusTrack.doTrack (flag bit 2). The app has no second statistics service,
 * so the event is only logged.
 */
public final class TrackDispatcher {

    public static void dispatch(Context context, LogEvent log) {
        Logger.i("TrackDispatcher", () -> "dispatch" + log);
    }
}
