/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.audio;

/** Where decoded audio goes. */
public interface AudioSink {
}
