/*
 * Tells whether an audio MIME type from a fixed list of licensed formats has no usable decoder on
 * the device.
 */
package app.util2;

import androidx.annotation.Nullable;

import media.codec.CodecUtil;

/**
 * Licensed audio formats (Dolby and DTS) that the device cannot decode.
 */
public final class AudioLicenseUtil {

    public static boolean isUnlicensed(@Nullable String mimeType) {
        if (mimeType == null || !(mimeType.startsWith("audio/vnd.dts") || mimeType.equals("audio/ac3")
                || mimeType.startsWith("audio/eac3") || mimeType.equals("audio/ac4") || mimeType.equals("audio/true-hd"))) {
            // Types outside the list return false without any codec query.
            return false;
        }
        try {
            return CodecUtil.getCodecInfos(mimeType, false, false).isEmpty();
        } catch (CodecUtil.QueryException e) {
            // A failed codec query counts as unlicensed, the same as an empty decoder list.
            return true;
        }
    }
}
