/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.video;

/**
 * A video stall: when (OooO00o), the renderer type (OooO0O0), how long (OooO0OO) and at what
 * position (OooO0Oo), in ms; the gap between frames (OooO0o0, ms), the frames dropped (OooO0o) and
 * the render delay (OooO0oO, ms).
 */
public final class o000O000_2 {
    public final long OooO00o;
    public final int OooO0O0;
    public final long OooO0OO;
    public final long OooO0Oo;
    public final long OooO0o0;
    public final int OooO0o;
    public final long OooO0oO;

    public o000O000_2(long timestampMs, int rendererType, long durationMs, long positionMs, long frameGapMs,
                      int droppedFrames, long renderDelayMs) {
        this.OooO00o = timestampMs;
        this.OooO0O0 = rendererType;
        this.OooO0OO = durationMs;
        this.OooO0Oo = positionMs;
        this.OooO0o0 = frameGapMs;
        this.OooO0o = droppedFrames;
        this.OooO0oO = renderDelayMs;
    }
}
