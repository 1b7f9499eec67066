package app.playback.analytics;

import com.oplus.tbl.exoplayer2.ExoPlaybackException;

/**
 * Turns a player error into a report code: the thousands give the error type plus one (1 source,
 * 2 renderer, 3 unexpected), the rest the track type of the failing renderer (0 when unknown).
 */
public final class PlaybackErrorMapper {

    public static int mapErrorCode(int rendererType, ExoPlaybackException error) {
        return (error.type + 1) * 1000 + Math.max(rendererType, 0);
    }
}
