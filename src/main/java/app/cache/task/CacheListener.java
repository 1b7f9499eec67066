/*
 * Callbacks about one media item: start, progress with byte counts and elapsed milliseconds, error
 * with a code and optional message, and cancel.
 */
package app.cache.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.media.MediaItem;

public interface CacheListener {

    void onStart(@NonNull MediaItem source);

    void onProgress(@NonNull MediaItem source, long contentLength, long bytesCached,
                    long newlyCached, long costMillis);

    void onError(@NonNull MediaItem source, int errorCode, @Nullable String msg);

    void onCancel(@NonNull MediaItem source);
}
