/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2;

import androidx.annotation.Nullable;

import app.playback.analytics.DecoderCounters;

/** The player: only the state its callers read, which the host (or a test) sets. */
public class SimpleExoPlayer {
    public Renderer[] renderers = new Renderer[0];
    public long duration = C.TIME_UNSET;
    public boolean currentWindowDynamic;
    public long totalBufferedDuration;
    public long contentPosition;
    @Nullable
    public DecoderCounters videoDecoderCounters;

    public long getDuration() {
        return duration;
    }

    public boolean isCurrentWindowDynamic() {
        return currentWindowDynamic;
    }

    public long getTotalBufferedDuration() {
        return totalBufferedDuration;
    }

    public int getRendererCount() {
        return renderers.length;
    }

    public int getRendererType(int index) {
        return renderers[index].getTrackType();
    }

    @Nullable
    public DecoderCounters getVideoDecoderCounters() {
        return videoDecoderCounters;
    }

    public long getContentPosition() {
        return contentPosition;
    }
}
