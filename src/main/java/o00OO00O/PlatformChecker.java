package o00OO00O;

import android.os.SystemProperties;

/**
 * Tells a TV from a phone by the build's characteristics.
 */
public final class PlatformChecker {

    public static boolean isTvPlatform() {
        return SystemProperties.get("ro.build.characteristics", "").contains("tv");
    }

    public static boolean isPhonePlatform() {
        return !isTvPlatform();
    }
}
