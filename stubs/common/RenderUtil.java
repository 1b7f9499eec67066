/* Stand-in for the forked player engine (com.oplus.tbl.exoplayer2 and its moved pieces), which is not rebuilt: plain, with the members its callers use. */
package common;

import util.GlUtils;

public class RenderUtil extends GlUtils {
    public static class RenderException extends GlUtils.GlException {
        public RenderException(String message) {
            super(message);
        }
    }
}
