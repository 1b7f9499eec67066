/* Stand-in for the vendor player SDK (com.oplus.tblplayer), which is not rebuilt: plain, with the members its callers use. */
package com.oplus.tblplayer.ffmpeg;

import com.oplus.tbl.exoplayer2.Renderer;

/** The SDK's software (ffmpeg) video renderer. */
public abstract class SimpleDecoderVideoRenderer implements Renderer {
    @Override
    public int getTrackType() {
        return 2;
    }
}
