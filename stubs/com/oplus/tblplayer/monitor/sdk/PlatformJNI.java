/* Stand-in for the vendor player SDK (com.oplus.tblplayer), which is not rebuilt: plain, with the members its callers use. */
package com.oplus.tblplayer.monitor.sdk;

/** The SDK's native platform query; without the native library no super-resolution type (0) is reported. */
public final class PlatformJNI {
    public int getSrType() {
        return 0;
    }
}
