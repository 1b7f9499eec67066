/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package jpeg;

import com.oplus.tbl.exoplayer2.extractor.Extractor;

public final class JpegExtractor implements Extractor {
}
