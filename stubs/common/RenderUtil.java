/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package common;

import util.GlUtils;

public class RenderUtil extends GlUtils {
    public static class RenderException extends GlUtils.GlException {
        public RenderException(String message) {
            super(message);
        }
    }
}
