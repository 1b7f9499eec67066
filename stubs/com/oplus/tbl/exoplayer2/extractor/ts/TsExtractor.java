/* Stand-in for the forked player engine (com.oplus.tbl.exoplayer2 and its moved pieces), which is not rebuilt: plain, with the members its callers use. */
package com.oplus.tbl.exoplayer2.extractor.ts;

import com.oplus.tbl.exoplayer2.extractor.Extractor;

public final class TsExtractor implements Extractor {
    public final int mode;
    public final int flags;
    public final int timestampSearchBytes;

    public TsExtractor(int mode, int flags, int timestampSearchBytes) {
        this.mode = mode;
        this.flags = flags;
        this.timestampSearchBytes = timestampSearchBytes;
    }
}
