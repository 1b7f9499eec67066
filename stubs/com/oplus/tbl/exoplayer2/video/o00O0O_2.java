/* Stand-in for the forked player engine (com.oplus.tbl.exoplayer2 and its moved pieces), which is not rebuilt: plain, with the members its callers use. */
package com.oplus.tbl.exoplayer2.video;

import com.oplus.tbl.exoplayer2.Renderer;

/** The MediaCodec video renderer. */
public abstract class o00O0O_2 implements Renderer {
    @Override
    public int getTrackType() {
        return 2;
    }
}
