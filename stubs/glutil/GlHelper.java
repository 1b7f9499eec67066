/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package glutil;

import util.GlUtils;

public class GlHelper extends GlUtils {
}
