/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.video;

/** A video stall: when (OooO00o), the renderer type (OooO0O0) and how long (OooO0OO), in ms. */
public final class o000O000_2 {
    public final long OooO00o;
    public final int OooO0O0;
    public final long OooO0OO;

    public o000O000_2(long timestampMs, int rendererType, long durationMs) {
        this.OooO00o = timestampMs;
        this.OooO0O0 = rendererType;
        this.OooO0OO = durationMs;
    }
}
