/* Stand-in for the forked player engine (com.oplus.tbl.exoplayer2 and its moved pieces), which is not rebuilt: plain, with the members its callers use. */
package com.oplus.tbl.exoplayer2;

public final class ColorInfo {
    /** The color transfer; 6 and 7 are PQ and HLG. */
    public final int OooOOo0;

    public ColorInfo(int colorTransfer) {
        this.OooOOo0 = colorTransfer;
    }
}
