/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.extractor.ts;

import com.oplus.tbl.exoplayer2.extractor.Extractor;

public final class TsExtractor implements Extractor {
    public final int flags;
    public final int timestampSearchBytes;

    public TsExtractor(int mode, int flags, int timestampSearchBytes) {
        this.flags = flags;
        this.timestampSearchBytes = timestampSearchBytes;
    }
}
