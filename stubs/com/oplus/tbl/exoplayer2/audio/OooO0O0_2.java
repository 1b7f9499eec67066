/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.audio;

/** Audio renderer events. */
public interface OooO0O0_2 {
}
