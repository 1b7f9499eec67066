/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2;

/** A buffering stall: when (OooO00o), how long (OooO0O0) and at what position (OooO0OO), in ms. */
public final class o00O0_2 {
    public final long OooO00o;
    public final long OooO0O0;
    public final long OooO0OO;

    public o00O0_2(long timestampMs, long durationMs, long positionMs) {
        this.OooO00o = timestampMs;
        this.OooO0O0 = durationMs;
        this.OooO0OO = positionMs;
    }
}
