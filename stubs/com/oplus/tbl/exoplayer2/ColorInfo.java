/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2;

public final class ColorInfo {
    /** The color transfer; 6 and 7 are PQ and HLG. */
    public final int OooOOo0;

    public ColorInfo(int colorTransfer) {
        this.OooOOo0 = colorTransfer;
    }
}
