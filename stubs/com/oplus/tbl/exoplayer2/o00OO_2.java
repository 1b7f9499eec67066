/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2;

import util.GlUtils;

/** A GL texture (OooO00o) with its framebuffer (OooO0O0) and size (OooO0Oo x OooO0o0). */
public final class o00OO_2 {
    public final int OooO00o;
    public final int OooO0O0;
    public final int OooO0Oo;
    public final int OooO0o0;

    public o00OO_2(int texId, int fboId, int width, int height) {
        this.OooO00o = texId;
        this.OooO0O0 = fboId;
        this.OooO0Oo = width;
        this.OooO0o0 = height;
    }

    /** Deletes the texture and framebuffer. */
    public void OooO00o() {
        if (OooO00o != -1) {
            GlUtils.deleteTexture(OooO00o);
        }
        if (OooO0O0 != -1) {
            GlUtils.deleteFbo(OooO0O0);
        }
    }
}
