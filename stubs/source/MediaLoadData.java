/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package source;

import androidx.annotation.Nullable;

import com.oplus.tbl.exoplayer2.o00000_2;

/** What was loaded: the track type (1 audio, 2 video) and its format. */
public final class MediaLoadData {
    public final int trackType;
    @Nullable
    public final o00000_2 trackFormat;

    public MediaLoadData(int trackType, @Nullable o00000_2 trackFormat) {
        this.trackType = trackType;
        this.trackFormat = trackFormat;
    }
}
