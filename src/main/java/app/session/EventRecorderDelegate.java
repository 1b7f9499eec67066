/*
 * Picks the event sink on first use and forwards every record call to it. initDelegate asks
 * ProviderSupportChecker once and installs ContentProviderRecorder or LegacyEventRecorder. Later
 * calls reuse that choice, and the singleton comes from the nested holder class.
 */
package app.session;

import android.content.Context;

import androidx.annotation.NonNull;

import app.event.TrackEvent;
import util.ProviderSupportChecker;

public class EventRecorderDelegate implements EventRecorder {

    public static class RecorderHolder {
        public static EventRecorderDelegate INSTANCE = new EventRecorderDelegate();

        public static EventRecorderDelegate getInstance() {
            return INSTANCE;
        }
    }

    public EventRecorderDelegate() {
    }

    public EventRecorder delegate;

    public static EventRecorderDelegate getInstance() {
        return RecorderHolder.getInstance();
    }

    @Override
    public void record(@NonNull Context context, @NonNull TrackEvent event) {
        // Must run first because delegate starts null and the forward would otherwise throw.
        initDelegate(context);
        delegate.record(context, event);
    }

    public final void initDelegate(Context context) {
        // Once chosen, the recorder is kept for the process, so later changes in provider support
        // are not picked up.
        if (delegate != null) {
            return;
        }
        boolean isSupported = ProviderSupportChecker.isSupported(context);
        if (isSupported) {
            delegate = new ContentProviderRecorder();
        } else {
            delegate = new LegacyEventRecorder();
        }
    }
}
