/*
 * Static helpers that inspect o00000_2 objects and derive new ones from them for playback choices.
 * Many checks are null-tolerant substring tests on the OooOOOo string, so a marker such as
 * "FfmpegExtractor" anywhere in it flips the answer; dropLastTrack depends on hasFfmpegTracks,
 * which depends on isFfmpegExtractor. Other methods query MediaMetadataRetriever, MediaExtractor,
 * AudioManager, DolbyCapability or, by reflection, an optional FFmpeg library.
 */
package app.util2;

import android.content.ContentResolver;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;

import com.oplus.tbl.exoplayer2.ColorInfo;
import com.oplus.tbl.exoplayer2.o00000_2;
import com.oplus.tbl.exoplayer2.util.UnstableApi;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.config.Globals;
import app.media.DolbyCapability;

import app.log.Logger;

public class FormatUtil {

    /**
     * Acts only on FFmpeg-extracted input with tracks: it copies the OooOoo0 list, drops the last
     * entry (three entries become two) and returns the result of the OooO00o/OooOOOo/OooOo00
     * chain. The passed object's own list is not modified, and any other input is returned
     * unchanged.
     */
    public static o00000_2 dropLastTrack(o00000_2 format) {
        if (hasFfmpegTracks(format)) {
            List tracks = new ArrayList<>(format.OooOoo0);
            tracks.remove(format.OooOoo0.size() - 1);
            return format.OooO00o().OooOOOo(tracks).OooOo00();
        }
        return format;
    }

    public static o00000_2 instantiateBcapExtension(o00000_2 format, boolean trackDecoderChange) {
        o00000_2.OooO0O0_2 builder;
        try {
            // The builder constructor that takes an o00000_2 is reached through setAccessible, and
            // any failure becomes an IllegalStateException that carries the cause.
            Constructor<o00000_2.OooO0O0_2> constructor =
                    o00000_2.OooO0O0_2.class.getDeclaredConstructor(o00000_2.class);
            Assertions.checkNotNull(constructor);
            constructor.setAccessible(true);
            builder = constructor.newInstance(format);
        } catch (Exception e) {
            throw new IllegalStateException("Error in instantiating bcap extension", e);
        }

        if (trackDecoderChange) {
            int defaultEncoderDelay = 2048;
            // Zero falls back to 2048, so 0 gives 2048 while 576 stays 576.
            int newEncoderDelay = format.OoooO0O != 0 ? format.OoooO0O : defaultEncoderDelay;
            Logger.w("FormatUtil", "newEncoderDelay " + newEncoderDelay);
            builder.OooooOO(newEncoderDelay);
        }
        Assertions.checkNotNull(builder);
        return builder.OooOo00();
    }

    public static String getMetadataTitle(@NonNull Uri uri) {
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                    if (Globals.getContext() == null) {
                        throw new IOException("The global context is null.");
                    }
                    mediaMetadataRetriever.setDataSource(Globals.getContext(), uri);
                } else {
                    mediaMetadataRetriever.setDataSource(uri.getPath());
                }
                return mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            } catch (Exception e) {
                Logger.e("FormatUtil", "Use MediaRetriever parse binaural failed." + e.getMessage());
                return null;
            } finally {
                mediaMetadataRetriever.release();
            }
        } catch (Throwable t) {
            // release() may declare a checked IOException; pass it on unchecked
            throw sneakyThrow(t);
        }
    }

    /**
     * Only IOException, including the null-context case, yields null; other runtime exceptions
     * from the extractor propagate after finally releases it.
     */
    public static String getTrackMimeType(@NonNull Uri uri, int trackIndex) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                if (Globals.getContext() == null) {
                    throw new IOException("The global context is null.");
                }
                extractor.setDataSource(Globals.getContext(), uri, null);
            } else {
                extractor.setDataSource(uri.getPath());
            }
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            return format.getString(MediaFormat.KEY_MIME);
        } catch (IOException e) {
            Logger.e("FormatUtil", "Use MediaExtractor parse binaural failed." + e.getMessage());
            return null;
        } finally {
            extractor.release();
        }
    }

    /**
     * The class is loaded by name so the library stays optional. A missing class gives a quiet
     * false, other failures are logged, and Boolean.TRUE.equals maps a null or non-Boolean result
     * to false.
     */
    public static boolean isFfmpegAvailable() {
        try {
            Class<?> libraryClass = Class.forName("com.oplus.tblplayer.ffmpeg.FfmpegLibrary");
            Method method = libraryClass.getMethod("isAvailable");
            Object invoke = method.invoke(null);
            return Boolean.TRUE.equals(invoke);
        } catch (ClassNotFoundException e) {
            return false;
        } catch (Exception e) {
            Logger.e("FormatUtil", "There is some exception " + e.getMessage());
            return false;
        }
    }

    /**
     * Whether the device can play the format's compressed audio (MP3, AAC, Opus) by offload, at
     * its sample rate in stereo.
     */
    public static boolean supportsOffload(o00000_2 format) {
        // isOffloadedPlaybackSupported exists from API 29, so earlier releases answer false.
        if (format == null || format.OooOoO == null || Build.VERSION.SDK_INT < 29) {
            return false;
        }
        int encoding;
        // Only these three strings are queried; every other value, including other audio types,
        // returns false.
        switch (format.OooOoO) {
            case "audio/mpeg":
                encoding = AudioFormat.ENCODING_MP3;
                break;
            case "audio/mp4a-latm":
                encoding = AudioFormat.ENCODING_AAC_LC;
                break;
            case "audio/opus":
                encoding = AudioFormat.ENCODING_OPUS;
                break;
            default:
                return false;
        }
        // A non-positive OoooO00 is queried as 48000, so 44100 stays 44100 while 0 or -1 becomes
        // 48000.
        AudioFormat audioFormat = new AudioFormat.Builder().setEncoding(encoding)
                .setSampleRate(format.OoooO00 > 0 ? format.OoooO00 : 48000)
                .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build();
        return AudioManager.isOffloadedPlaybackSupported(audioFormat, new AudioAttributes.Builder().build());
    }

    public static boolean isDolbyVisionPlayable(o00000_2 format) {
        boolean result = false;
        if (format != null && format.OooOoO != null && format.OooOoO.equals("video/dolby-vision")) {
            if (DolbyCapability.isDolbyVisionSupported()) {
                result = true;
            }
        }
        return result;
    }


    @UnstableApi
    public static boolean isHdrColorInfo(ColorInfo colorInfo) {
        if (colorInfo != null) {
            return colorInfo.OooOOo0 == 7 || colorInfo.OooOOo0 == 6;
        }
        return false;
    }

    public static boolean isFfmpegExtractor(o00000_2 format) {
        return format != null && format.OooOOOo != null && format.OooOOOo.contains("FfmpegExtractor");
    }

    /**
     * The size check keeps dropLastTrack's remove from ever running on an empty list.
     */
    public static boolean hasFfmpegTracks(o00000_2 format) {
        return isFfmpegExtractor(format) && format.OooOoo0.size() > 0;
    }

    public static boolean hasSpecialVideoCodec(o00000_2 format) {
        return format != null && format.OooOOOo != null && format.OooOOOo.contains("specialVideoCodec");
    }

    public static boolean hasUnsupportedAvc1Brand(o00000_2 format) {
        return format != null && format.OooOOOo != null && format.OooOOOo.contains("UnsupportedAvc1Brand");
    }

    public static boolean hasVideoPixelFormatHwNotSupported(o00000_2 format) {
        return format != null && format.OooOOOo != null && format.OooOOOo.contains("VideoPixelFormatHwNotSupported");
    }

    /**
     * The markers are checked in order, so a string containing both "binaural" and "bcap2" returns
     * 1.
     */
    public static int getSpecialCodecType(o00000_2 format) {
        if (format != null && format.OooOOOo != null && format.OooOOOo.contains("binaural")) {
            return 1;
        }

        if (format != null && format.OooOOOo != null && format.OooOOOo.contains("bcap2")) {
            return 2;
        }

        return 0;
    }

    public static boolean hasUnsupportedDolbyProfile(o00000_2 format) {
        // The match includes the leading comma, so a string that only starts with
        // "UnsupportedDolbyProfile" gives false.
        return format != null && format.OooOOOo != null && format.OooOOOo.contains(",UnsupportedDolbyProfile");
    }

    /**
     * The unchecked cast to T is erased, so any Throwable leaves without a throws clause. The
     * RuntimeException return type lets callers write throw sneakyThrow(t), so the compiler sees
     * the path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
