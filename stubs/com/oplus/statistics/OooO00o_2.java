package com.oplus.statistics;

import android.content.Context;

/**
 * Stand-in for the statistics SDK core's start (outside, obfuscated code). The core's own upload
 * work is not part of this app; the call does nothing.
 */
public class OooO00o_2 {
    public static void OooO0o(String appCode, Context context, OTrackConfig config) {
    }
}
