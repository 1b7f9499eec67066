/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package wav;

import com.oplus.tbl.exoplayer2.extractor.Extractor;

public final class WavExtractor implements Extractor {
}
