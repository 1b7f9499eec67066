/*
 * Static helpers for media code. inferType maps a path or container extension to a stream kind.
 * getNetworkType maps the active connection to a small int code. The two duration methods convert
 * between media time and playout time at a speed. The rest are null checks and a rethrow that
 * keeps the original exception.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * General helpers of the media code: equality, content type and network type inference, playout
 * speed conversions and null checks.
 */
public final class MediaUtil {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    public static final String MANUFACTURER = Build.MANUFACTURER;

    /**
     * Matched against the lower-cased path: ".ism" or ".isml", optionally followed by "/manifest"
     * and a parenthesised suffix. For example, "/v/a.ism/manifest(format=x)" matches.
     */
    private static final Pattern SMOOTH_STREAMING_PATH = Pattern.compile("^.+\\.isml?(/manifest(\\(.+?\\))?)?$");

    public static boolean equalsSafe(@Nullable Object a, @Nullable Object b) {
        return Objects.equals(a, b);
    }

    @Nullable
    public static String toLowerInvariant(@Nullable String text) {
        // Locale.US keeps case mapping independent of the device language; a Turkish locale, for
        // example, lower-cases "I" differently.
        return text == null ? null : text.toLowerCase(Locale.US);
    }

    public static String normalize(String text) {
        return text.toLowerCase(Locale.US);
    }

    /**
     * 0 DASH (.mpd), 1 SmoothStreaming (.ism, .isml, .../manifest), 2 HLS (.m3u8), 3 other. A
     * container, when given, is read as the extension instead of the uri's path.
     */
    public static int inferType(Uri uri, @Nullable String container) {
        // A container "m3u8" becomes ".m3u8" and gives 2. A null or empty container falls back to
        // the uri's path.
        String path = TextUtils.isEmpty(container) ? uri.getPath() : "." + container;
        if (path == null) {
            // A uri with no path cannot be classified, so it counts as "other".
            return 3;
        }
        path = normalize(path);
        // The suffix checks run before the pattern. A path ending in ".mpd" or ".m3u8" is never
        // tested as SmoothStreaming.
        if (path.endsWith(".mpd")) {
            return 0;
        } else if (path.endsWith(".m3u8")) {
            return 2;
        } else if (SMOOTH_STREAMING_PATH.matcher(path).matches()) {
            return 1;
        }
        return 3;
    }

    public static long getMediaDurationForPlayoutDuration(long playoutDuration, float speed) {
        // At speed 2.0, 1000 ms of playout covers 2000 ms of media. At speed 1 the input comes
        // back exactly, with no rounding.
        return speed == 1f ? playoutDuration : Math.round((double) playoutDuration * speed);
    }

    public static long getPlayoutDurationForMediaDuration(long mediaDuration, float speed) {
        // At speed 2.0, 2000 ms of media plays in 1000 ms. A speed of 0 divides to Infinity, and
        // Math.round then gives Long.MAX_VALUE.
        return speed == 1f ? mediaDuration : Math.round((double) mediaDuration / speed);
    }

    /** 0 unknown, 1 offline, 2 Wi-Fi, 3 2G, 4 3G, 5 4G, 6 unknown cellular, 7 Ethernet, 8 other, 9 5G. */
    @SuppressWarnings("deprecation")
    public static int getNetworkType(@Nullable Context context) {
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null context or a missing connectivity service both give 0.
        if (manager == null) {
            return 0;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives 1.
        if (info == null || !info.isConnected()) {
            return 1;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            case ConnectivityManager.TYPE_ETHERNET:
                return 7;
            case ConnectivityManager.TYPE_MOBILE:
                // The listed 2G subtypes give 3, LTE 5, NR 9 and UNKNOWN 6. Every other mobile
                // subtype falls to 4.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        return 3;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return 5;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return 9;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        return 6;
                    default:
                        return 4;
                }
            default:
                // Any other transport, such as Bluetooth or VPN, gives 8.
                return 8;
        }
    }

    /**
     * Makes no check and returns null unchanged.
     */
    public static <T> T castNonNull(@Nullable T value) {
        return value;
    }

    public static <T> T checkNotNull(@Nullable T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T requireNonNull(@Nullable T reference) {
        return checkNotNull(reference);
    }

    /** Throws e, checked or not, without wrapping it. */
    public static void rethrow(Exception e) {
        // T is RuntimeException at this call site, so e needs no throws clause. The cast is erased
        // at run time, so the original exception object is thrown.
        MediaUtil.<RuntimeException>throwAs(e);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Exception> void throwAs(Exception e) throws T {
        throw (T) e;
    }
}
