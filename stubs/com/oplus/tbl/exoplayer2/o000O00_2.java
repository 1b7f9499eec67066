/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2;

import androidx.annotation.Nullable;

/** A player message. */
public final class o000O00_2 {
    /** A message target. */
    public interface OooO0O0_2 {
        void handleMessage(int messageType, @Nullable Object message) throws ExoPlaybackException;
    }
}
