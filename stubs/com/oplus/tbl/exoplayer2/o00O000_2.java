/* Stand-in for the forked player engine (com.oplus.tbl.exoplayer2 and its moved pieces), which is not rebuilt: plain, with the members its callers use. */
package com.oplus.tbl.exoplayer2;

/** A video frame processing error. */
public final class o00O000_2 extends Exception {
    public o00O000_2(Throwable cause) {
        super(cause);
    }
}
