/* Stand-in for the forked player engine (com.oplus.tbl.exoplayer2 and its moved pieces), which is not rebuilt: plain, with the members its callers use. */
package com.oplus.tbl.exoplayer2;

import androidx.annotation.Nullable;

public final class ExoPlaybackException extends Exception {
    /** 0 source, 1 renderer, 2 unexpected. */
    public final int type;
    public final int rendererIndex;

    public ExoPlaybackException(int type, int rendererIndex, @Nullable Throwable cause) {
        super(cause);
        this.type = type;
        this.rendererIndex = rendererIndex;
    }
}
