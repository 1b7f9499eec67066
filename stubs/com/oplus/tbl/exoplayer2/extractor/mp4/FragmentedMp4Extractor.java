/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.extractor.mp4;

import com.oplus.tbl.exoplayer2.extractor.Extractor;

public final class FragmentedMp4Extractor implements Extractor {
    public final int flags;

    public FragmentedMp4Extractor(int flags) {
        this.flags = flags;
    }
}
