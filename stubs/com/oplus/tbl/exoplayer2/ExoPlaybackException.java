/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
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
