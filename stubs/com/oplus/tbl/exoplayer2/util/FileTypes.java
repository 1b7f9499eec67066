/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.util;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Container types: -1 unknown, 0 AC3, 1 AC4, 2 ADTS, 3 AMR, 4 FLAC, 5 FLV, 6 Matroska, 7 MP3,
 * 8 MP4, 9 Ogg, 10 PS, 11 TS, 12 WAV, 14 JPEG.
 */
public final class FileTypes {

    public static int inferFileTypeFromResponseHeaders(Map<String, List<String>> responseHeaders) {
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            if ("content-type".equalsIgnoreCase(header.getKey()) && !header.getValue().isEmpty()) {
                return inferFileTypeFromMimeType(header.getValue().get(0));
            }
        }
        return -1;
    }

    public static int inferFileTypeFromMimeType(@Nullable String mimeType) {
        if (mimeType == null) {
            return -1;
        }
        int semicolon = mimeType.indexOf(';');
        switch ((semicolon == -1 ? mimeType : mimeType.substring(0, semicolon)).trim().toLowerCase(Locale.US)) {
            case "audio/ac3": case "audio/eac3": case "audio/eac3-joc": return 0;
            case "audio/ac4": return 1;
            case "audio/mp4a-latm": case "audio/aac": return 2;
            case "audio/amr": case "audio/3gpp": case "audio/amr-wb": return 3;
            case "audio/flac": return 4;
            case "video/x-flv": return 5;
            case "video/x-matroska": case "audio/x-matroska": case "video/webm": case "audio/webm": return 6;
            case "audio/mpeg": return 7;
            case "video/mp4": case "audio/mp4": case "application/mp4": return 8;
            case "audio/ogg": case "audio/opus": return 9;
            case "video/mp2p": return 10;
            case "video/mp2t": return 11;
            case "audio/wav": case "audio/x-wav": return 12;
            case "image/jpeg": return 14;
            // text/vtt gives -1 here, while ExoPlayer's FileTypes maps it to 13 (WebVTT).
            default: return -1;
        }
    }

    public static int inferFileTypeFromUri(Uri uri) {
        String path = uri.getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot == -1) {
            return -1;
        }
        String ext = path.substring(dot + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "ac3": case "ec3": return 0;
            case "ac4": return 1;
            case "adts": case "aac": return 2;
            case "amr": return 3;
            case "flac": return 4;
            case "flv": return 5;
            case "mkv": case "mka": case "mks": case "webm": return 6;
            case "mp3": return 7;
            case "mp4": case "m4a": case "m4v": case "mov": case "3gp": return 8;
            case "ogg": case "oga": case "opus": return 9;
            case "ps": case "mpeg": case "mpg": case "m2p": return 10;
            case "ts": return 11;
            case "wav": case "wave": return 12;
            case "jpg": case "jpeg": return 14;
            // The vtt and webvtt extensions give -1 here, while ExoPlayer's FileTypes gives 13
            // (WebVTT) for them.
            default: return -1;
        }
    }
}
