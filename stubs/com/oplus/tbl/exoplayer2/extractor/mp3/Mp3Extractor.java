/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.extractor.mp3;

import com.oplus.tbl.exoplayer2.extractor.Extractor;

public final class Mp3Extractor implements Extractor {
    public final int flags;

    public Mp3Extractor(int flags) {
        this.flags = flags;
    }
}
