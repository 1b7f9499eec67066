/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package extractors;

import android.net.Uri;

import com.oplus.tbl.exoplayer2.extractor.Extractor;

import java.util.List;
import java.util.Map;

public interface ExtractorsFactory {
    Extractor[] createExtractors();

    Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders);
}
