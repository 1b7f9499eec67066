/*
 * Exposes a cache task's key, completion state and cancellation.
 */
package app.cache.task;

import androidx.annotation.NonNull;

public interface CacheTask {

    @NonNull
    String getUrl();

    boolean isFinished();

    void cancel();
}
