/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.source;

/** Plays another source loopCount times. */
public final class LoopingMediaSource implements MediaSource {
    public final MediaSource mediaSource;
    public final int loopCount;

    public LoopingMediaSource(MediaSource mediaSource, int loopCount) {
        this.mediaSource = mediaSource;
        this.loopCount = loopCount;
    }
}
