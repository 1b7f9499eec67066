/* Stand-in for the forked player engine (com.oplus.tbl.exoplayer2 and its moved pieces), which is not rebuilt: plain, with the members its callers use. */
package com.oplus.tbl.exoplayer2.extractor.amr;

import com.oplus.tbl.exoplayer2.extractor.Extractor;

public final class AmrExtractor implements Extractor {
    public static final int FLAG_ENABLE_CONSTANT_BITRATE_SEEKING = 1;
    public final int flags;

    public AmrExtractor(int flags) {
        this.flags = flags;
    }
}
