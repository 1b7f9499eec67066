/*
 * Contract for a sink that records one tracking event, given a Context.
 */
package app.session;

import android.content.Context;

import androidx.annotation.NonNull;

import app.event.TrackEvent;

public interface EventRecorder {
    /**
     * 记录一条事件
     *
     * @param event 埋点事件
     */
    void record(@NonNull Context context, @NonNull TrackEvent event);
}
