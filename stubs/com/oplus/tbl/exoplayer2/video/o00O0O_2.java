/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.video;

import com.oplus.tbl.exoplayer2.Renderer;

/** The MediaCodec video renderer. */
public abstract class o00O0O_2 implements Renderer {
    @Override
    public int getTrackType() {
        return 2;
    }
}
