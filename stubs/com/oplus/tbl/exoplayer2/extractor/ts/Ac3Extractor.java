/* Stand-in for the forked player engine (com.oplus.tbl.exoplayer2 and its moved pieces), which is not rebuilt: plain, with the members its callers use. */
package com.oplus.tbl.exoplayer2.extractor.ts;

import com.oplus.tbl.exoplayer2.extractor.Extractor;

public final class Ac3Extractor implements Extractor {
}
