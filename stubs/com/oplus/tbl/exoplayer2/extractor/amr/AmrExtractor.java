/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.extractor.amr;

import com.oplus.tbl.exoplayer2.extractor.Extractor;

public final class AmrExtractor implements Extractor {
    public static final int FLAG_ENABLE_CONSTANT_BITRATE_SEEKING = 1;
    public final int flags;

    public AmrExtractor(int flags) {
        this.flags = flags;
    }
}
