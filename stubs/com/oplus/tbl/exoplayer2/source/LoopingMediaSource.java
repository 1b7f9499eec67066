/* Stand-in for the forked player engine (com.oplus.tbl.exoplayer2 and its moved pieces), which is not rebuilt: plain, with the members its callers use. */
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
