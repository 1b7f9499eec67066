/* Stand-in for the forked player engine (com.oplus.tbl.exoplayer2 and its moved pieces), which is not rebuilt: plain, with the members its callers use. */
package com.oplus.tbl.exoplayer2;

/** Makes the GL objects for a texture. */
public interface oo0O_2 {
    /** A texture with a framebuffer bound to it. */
    o00OO_2 a(int texId, int width, int height);
}
