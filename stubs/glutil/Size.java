/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package glutil;

import util.FrameSize;

public class Size extends FrameSize {
    public Size(int width, int height) {
        super(width, height);
    }
}
