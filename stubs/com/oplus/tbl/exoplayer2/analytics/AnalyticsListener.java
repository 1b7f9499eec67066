/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.analytics;

import android.view.Surface;

import androidx.annotation.Nullable;

import com.oplus.tbl.exoplayer2.ExoPlaybackException;
import com.oplus.tbl.exoplayer2.o00O0_2;
import com.oplus.tbl.exoplayer2.upstream.DataSource;
import com.oplus.tbl.exoplayer2.upstream.DataSpec;
import com.oplus.tbl.exoplayer2.video.o000O000_2;

import source.MediaLoadData;

/** Player events; every method does nothing unless overridden. */
public interface AnalyticsListener {

    /**
     * This stub's EventTime carries only the realtime stamp; the library's EventTime also carries
     * the timeline, window index, media period and playback positions of the event.
     */
    final class EventTime {
        public final long realtimeMs;

        public EventTime(long realtimeMs) {
            this.realtimeMs = realtimeMs;
        }
    }

    default void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {
    }

    default void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
    }

    default void onRenderedFirstFrame(EventTime eventTime, @Nullable Surface surface) {
    }

    default void onBufferingStucked(EventTime eventTime, o00O0_2 bufferingStuckedInfo) {
    }

    default void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    default void onVideoStucked(EventTime eventTime, o000O000_2 videoStuckedInfo) {
    }

    default void onBandwidthSample(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
    }

    default void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
    }

    default void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
    }
}
