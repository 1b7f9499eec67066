/* Stand-in for the vendor player SDK (not rebuilt): plain, called members only. */
package com.oplus.tblplayer.ffmpeg;

import com.oplus.tbl.exoplayer2.Renderer;

/** The SDK's software (ffmpeg) video renderer. */
public abstract class SimpleDecoderVideoRenderer implements Renderer {
    @Override
    public int getTrackType() {
        return 2;
    }
}
