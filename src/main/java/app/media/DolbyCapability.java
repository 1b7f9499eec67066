package app.media;

import media.codec.CodecUtil;

/**
 * What the device's decoders say about Dolby support.
 */
public final class DolbyCapability {

    /** Whether a Dolby audio (E-AC-3 or AC-4) decoder exists. */
    public static boolean isSupported() {
        return hasDecoder("audio/eac3") || hasDecoder("audio/ac4");
    }

    public static boolean isDolbyVisionSupported() {
        return hasDecoder("video/dolby-vision");
    }

    private static boolean hasDecoder(String mimeType) {
        try {
            return !CodecUtil.getCodecInfos(mimeType, false, false).isEmpty();
        } catch (CodecUtil.QueryException e) {
            return false;
        }
    }
}
