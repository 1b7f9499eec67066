/* Stand-in for the forked player engine (com.oplus.tbl.exoplayer2 and its moved pieces), which is not rebuilt: plain, with the members its callers use. */
package common;

import glutil.Size;

public class RenderTarget extends Size {
    public RenderTarget(int width, int height) {
        super(width, height);
    }
}
