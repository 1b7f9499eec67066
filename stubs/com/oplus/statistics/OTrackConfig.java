package com.oplus.statistics;

/**
 * Stand-in for the statistics SDK's config (outside, obfuscated code): OooO00o() gives the debug
 * switch, 1 for debug.
 */
public class OTrackConfig {
    private final int debug;

    public OTrackConfig(int debug) {
        this.debug = debug;
    }

    public int OooO00o() {
        return debug;
    }
}
