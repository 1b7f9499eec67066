/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.extractor.ts;

import com.oplus.tbl.exoplayer2.extractor.Extractor;

public final class Ac3Extractor implements Extractor {
}
