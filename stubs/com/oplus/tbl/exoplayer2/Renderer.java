/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2;

public interface Renderer {
    /** 1 audio, 2 video, 3 text, ... */
    int getTrackType();

    /** 0 disabled, 1 enabled, 2 started. */
    int getState();
}
