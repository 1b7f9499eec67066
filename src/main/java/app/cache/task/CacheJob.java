/*
 * Declares a cache job that receives start and progress events, accepts listeners, and can be
 * released.
 */
package app.cache.task;

import app.media.MediaItem;

public interface CacheJob {

    void onStart(MediaItem source);

    void onProgress(MediaItem source, long position, long length, int priority);

    void addListener(CacheListener listener);

    void release();
}
