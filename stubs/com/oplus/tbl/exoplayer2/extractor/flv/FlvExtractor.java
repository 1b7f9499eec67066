/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.extractor.flv;

import com.oplus.tbl.exoplayer2.extractor.Extractor;

public final class FlvExtractor implements Extractor {
    public final int flags;

    public FlvExtractor(int flags) {
        this.flags = flags;
    }
}
