/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.source;

import com.oplus.tbl.exoplayer2.MediaItem;
import com.oplus.tbl.exoplayer2.extractor.Extractor;
import com.oplus.tbl.exoplayer2.upstream.DataSource;
import com.oplus.tbl.exoplayer2.upstream.DataSpec;

import java.io.IOException;

import extractors.ExtractorsFactory;

/** A single progressive stream read through a data source and split by one of the factory's extractors. */
public final class ProgressiveMediaSource implements MediaSource {
    public final MediaItem mediaItem;
    public final DataSource.Factory dataSourceFactory;
    public final ExtractorsFactory extractorsFactory;
    public final int continueLoadingCheckIntervalBytes;

    ProgressiveMediaSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory,
                           ExtractorsFactory extractorsFactory, int continueLoadingCheckIntervalBytes) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
        this.continueLoadingCheckIntervalBytes = continueLoadingCheckIntervalBytes;
    }

    /** Opens the stream and returns the extractors to try on it, in order, from its uri and response headers. */
    public Extractor[] selectExtractors() throws IOException {
        DataSource dataSource = dataSourceFactory.OooO00o();
        try {
            dataSource.open(new DataSpec.Builder().OooO0OO(mediaItem.uri).OooO0oO());
            return extractorsFactory.createExtractors(mediaItem.uri, dataSource.getResponseHeaders());
        } finally {
            dataSource.close();
        }
    }

    public static final class Factory implements MediaSourceFactory {
        private final DataSource.Factory dataSourceFactory;
        private final ExtractorsFactory extractorsFactory;
        private int continueLoadingCheckIntervalBytes = 1024 * 1024;

        public Factory(DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory) {
            this.dataSourceFactory = dataSourceFactory;
            this.extractorsFactory = extractorsFactory;
        }

        public Factory setContinueLoadingCheckIntervalBytes(int bytes) {
            this.continueLoadingCheckIntervalBytes = bytes;
            return this;
        }

        @Override
        public ProgressiveMediaSource createMediaSource(MediaItem mediaItem) {
            return new ProgressiveMediaSource(mediaItem, dataSourceFactory, extractorsFactory, continueLoadingCheckIntervalBytes);
        }
    }
}
