/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package common;

import glutil.Size;

public class RenderTarget extends Size {
    public RenderTarget(int width, int height) {
        super(width, height);
    }
}
