/*
 * A static start-event helper whose notifyStart body is empty, so calling it has no effect.
 */
package app.cache.task;

import androidx.annotation.Nullable;

import app.media.MediaItem;

public final class CacheEvents {

    public static void notifyStart(@Nullable CacheListener listener, MediaItem source) {

    }

}
