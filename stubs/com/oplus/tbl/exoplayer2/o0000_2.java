/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2;

/** Renderer capabilities. */
public interface o0000_2 {
    /** Capabilities from a format support value: 0 unsupported type, 1 unsupported subtype, 4 handled, 5 unsupported DRM. */
    static int OooO00o(int formatSupport) {
        return formatSupport;
    }
}
