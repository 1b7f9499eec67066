package app.cache.task;

import app.media.MediaItem;

public interface CacheJob {

    void onStart(MediaItem source);

    void onProgress(MediaItem source, long total, long cached, int percent);

    void addListener(CacheListener listener);

    void release();
}
