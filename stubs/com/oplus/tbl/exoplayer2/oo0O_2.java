/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2;

/** Makes the GL objects for a texture. */
public interface oo0O_2 {
    /** A texture with a framebuffer bound to it. */
    o00OO_2 a(int texId, int width, int height);
}
