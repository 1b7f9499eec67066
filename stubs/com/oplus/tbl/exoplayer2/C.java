/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2;

public final class C {
    /** The end of a source. */
    public static final long TIME_END_OF_SOURCE = Long.MIN_VALUE;
    /** An unset time. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** Milliseconds to microseconds; the two special values are kept. */
    public static long OooO0Oo(long timeMs) {
        return timeMs == TIME_UNSET || timeMs == TIME_END_OF_SOURCE ? timeMs : timeMs * 1000;
    }
}
