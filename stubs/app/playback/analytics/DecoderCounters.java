/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package app.playback.analytics;

/** The engine's decoder counters: rendered (OooO0oO) and dropped (OooO0o0) output buffers. */
public final class DecoderCounters {
    public int OooO0oO;
    public int OooO0o0;

    /** Makes the counts written on the playback thread visible to the caller. */
    public synchronized void OooO00o() {
    }
}
