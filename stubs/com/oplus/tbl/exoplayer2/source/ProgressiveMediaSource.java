/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.source;

import com.oplus.tbl.exoplayer2.MediaItem;
import com.oplus.tbl.exoplayer2.upstream.DataSource;

import extractors.ExtractorsFactory;

/** A single progressive stream; it keeps the extractors factory and check interval it was made with. */
public final class ProgressiveMediaSource implements MediaSource {
    public final ExtractorsFactory extractorsFactory;
    public final int continueLoadingCheckIntervalBytes;

    ProgressiveMediaSource(ExtractorsFactory extractorsFactory, int continueLoadingCheckIntervalBytes) {
        this.extractorsFactory = extractorsFactory;
        this.continueLoadingCheckIntervalBytes = continueLoadingCheckIntervalBytes;
    }

    public static final class Factory implements MediaSourceFactory {
        private final ExtractorsFactory extractorsFactory;
        private int continueLoadingCheckIntervalBytes = 1024 * 1024;

        public Factory(DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory) {
            this.extractorsFactory = extractorsFactory;
        }

        public Factory setContinueLoadingCheckIntervalBytes(int bytes) {
            this.continueLoadingCheckIntervalBytes = bytes;
            return this;
        }

        @Override
        public ProgressiveMediaSource createMediaSource(MediaItem mediaItem) {
            return new ProgressiveMediaSource(extractorsFactory, continueLoadingCheckIntervalBytes);
        }
    }
}
