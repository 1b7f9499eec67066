/* Stand-in for the vendor player SDK (not rebuilt): plain, called members only. */
package com.oplus.tblplayer.monitor.sdk;

/** The SDK's native platform query; without the native library no super-resolution type (0) is reported. */
public final class PlatformJNI {
    public int getSrType() {
        return 0;
    }
}
