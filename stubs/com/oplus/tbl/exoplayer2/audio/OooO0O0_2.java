/* Stand-in for the forked player engine (com.oplus.tbl.exoplayer2 and its moved pieces), which is not rebuilt: plain, with the members its callers use. */
package com.oplus.tbl.exoplayer2.audio;

/** Audio renderer events. */
public interface OooO0O0_2 {
}
