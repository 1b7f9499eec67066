package app.session;

import android.content.Context;

import androidx.annotation.NonNull;

import app.event.TrackEvent;
import o00OOO0.Logger;

/**
 * The sink used when the statistics provider is missing: the event goes to the log.
 */
public class LegacyEventRecorder implements EventRecorder {

    @Override
    public void record(@NonNull Context context, @NonNull TrackEvent event) {
        Logger.i("LegacyEventRecorder", () -> "record " + event.getParams());
    }
}
