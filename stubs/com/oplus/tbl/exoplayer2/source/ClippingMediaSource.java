/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.source;

/** Plays [startPositionUs, endPositionUs) of another source. */
public final class ClippingMediaSource implements MediaSource {
    public final MediaSource mediaSource;
    public final long startPositionUs;
    public final long endPositionUs;

    public ClippingMediaSource(MediaSource mediaSource, long startPositionUs, long endPositionUs) {
        this.mediaSource = mediaSource;
        this.startPositionUs = startPositionUs;
        this.endPositionUs = endPositionUs;
    }
}
