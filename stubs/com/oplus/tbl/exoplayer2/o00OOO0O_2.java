/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2;

import allocation.Allocator;
import selection.TrackSelection;
import tracks.TrackGroupArray;

/** Load control. */
public interface o00OOO0O_2 {
    /** Tracks were selected. */
    void OooO00o(Renderer[] renderers, TrackGroupArray trackGroups, TrackSelection[] trackSelections);

    /** Prepared. */
    void a();

    /** Stopped. */
    void b();

    /** Released. */
    void c();

    Allocator d();

    /** Back buffer duration in microseconds. */
    long e();

    /** Whether the back buffer is kept from a keyframe. */
    boolean f();

    /** Whether loading should continue. */
    boolean OooO0O0(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed);

    /** Whether playback should start. */
    boolean OooO0OO(long bufferedDurationUs, float playbackSpeed, boolean rebuffering, long targetLiveOffsetUs);
}
