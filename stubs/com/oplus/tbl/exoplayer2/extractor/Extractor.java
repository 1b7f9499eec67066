/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.extractor;

/** A container reader; the engine that drives it is not rebuilt. */
public interface Extractor {
}
