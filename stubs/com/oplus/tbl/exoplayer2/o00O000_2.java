/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2;

/** A video frame processing error. */
public final class o00O000_2 extends Exception {
    public o00O000_2(Throwable cause) {
        super(cause);
    }
}
