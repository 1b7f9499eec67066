/* Stand-in for the forked player engine (com.oplus.tbl.exoplayer2 and its moved pieces), which is not rebuilt: plain, with the members its callers use. */
package com.oplus.tbl.exoplayer2;

public interface Renderer {
    /** 1 audio, 2 video, 3 text, ... */
    int getTrackType();

    /** 0 disabled, 1 enabled, 2 started. */
    int getState();
}
