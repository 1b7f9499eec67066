/*
 * Builds the ordered list of extractors a player tries when probing a media stream.
 * createExtractors puts the extractor for the type inferred from response headers first, then the
 * URI-inferred type if it differs, then the rest of DEFAULT_EXTRACTOR_ORDER, skipping types
 * already added. addExtractor maps each integer type code to concrete extractors configured from
 * this instance's flag fields. A static block chooses a reflective FLAC extension extractor when
 * its library reports itself available. The builder and the setters share one lock, so those flags
 * cannot change in the middle of a build.
 */
package app.extractor;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.oplus.tbl.exoplayer2.extractor.Extractor;
import com.oplus.tbl.exoplayer2.extractor.amr.AmrExtractor;
import com.oplus.tbl.exoplayer2.extractor.flac.FlacExtractor;
import com.oplus.tbl.exoplayer2.extractor.flv.FlvExtractor;
import com.oplus.tbl.exoplayer2.extractor.mkv.MatroskaExtractor;
import com.oplus.tbl.exoplayer2.extractor.mp3.Mp3Extractor;
import com.oplus.tbl.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.oplus.tbl.exoplayer2.extractor.mp4.Mp4Extractor;
import com.oplus.tbl.exoplayer2.extractor.ts.AdtsExtractor;
import com.oplus.tbl.exoplayer2.extractor.ts.Ac3Extractor;
import com.oplus.tbl.exoplayer2.extractor.ts.Ac4Extractor;
import com.oplus.tbl.exoplayer2.extractor.ts.TsExtractor;
import com.oplus.tbl.exoplayer2.extractor.ts.PsExtractor;
import com.oplus.tbl.exoplayer2.util.FileTypes;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import extractors.ExtractorsFactory;

import jpeg.JpegExtractor;

import wav.WavExtractor;

import ogg.OggExtractor;

public class DefaultExtractorsFactory implements ExtractorsFactory {
    /**
     * The codes as handled by addExtractor are FLV, FLAC, WAV, fragmented MP4 plus MP4, AMR, PS,
     * Ogg, TS, Matroska, ADTS, AC-3, AC-4, MP3 and JPEG. Fourteen codes give fifteen extractors,
     * because code 8 adds two.
     */
    public static final int[] DEFAULT_EXTRACTOR_ORDER = new int[]{5, 4, 12, 8, 3, 10, 9, 11, 6, 2, 0, 1, 7, 14};
    /**
     * Null when the FLAC extension is absent or not available; it is set once, by the static
     * block.
     */
    public static final @Nullable
    Constructor<? extends Extractor> flacExtractorConstructor;

    /**
     * When true, the constant-bitrate seeking flag is ORed into the ADTS, AMR and MP3 extractor
     * flags; other formats ignore it.
     */
    public boolean constantBitrateSeeking;
    public int adtsFlags;
    public int amrFlags;
    public int flacFlags;
    public int matroskaFlags;
    public int mp4Flags;
    public int fragmentedMp4Flags;
    public int tsMode = 1;

    public int flvFlags;
    public int mp3Flags;

    public int tsFlags;
    public int tsTimestampSearchBytes = 112800;

    // Prefer the FLAC extension extractor when its native library is available.
    static {
        Constructor flacExtensionExtractorConstructor;
        try {
            Class<?> flacLibraryClass = Class.forName("com.oplus.tbl.exoplayer2.ext.flac.FlacLibrary");
            Method isFlacAvailable = flacLibraryClass.getMethod("isAvailable");
            Object isAvailable = isFlacAvailable.invoke(null);
            if (Boolean.TRUE.equals(isAvailable)) {
                flacExtensionExtractorConstructor = Class.forName("com.oplus.tbl.exoplayer2.ext.flac.FlacExtractor")
                        .asSubclass(Extractor.class)
                        .getConstructor(Integer.TYPE);
            } else {
                flacExtensionExtractorConstructor = null;
            }
        } catch (ClassNotFoundException e) {
            // A missing extension class just means the built-in FLAC extractor is used.
            flacExtensionExtractorConstructor = null;
        } catch (Exception e) {
            // Any other reflection failure, such as no int constructor or an exception from
            // isAvailable, fails class initialisation.
            throw new RuntimeException("Error instantiating FLAC extension", e);
        }

        flacExtractorConstructor = flacExtensionExtractorConstructor;
    }

    public DefaultExtractorsFactory() {
    }

    /**
     * extractorMode (3: ffmpeg, used only when that library is present) changes nothing here: the
     * extractors made are the same in every mode.
     */
    public DefaultExtractorsFactory(int extractorMode, boolean constantBitrateSeeking) {
        this.constantBitrateSeeking = constantBitrateSeeking;
    }

    /**
     * Example: headers infer 7 and the URI infers 8, giving MP3, fragmented MP4 and MP4, then the
     * twelve remaining codes in order, fifteen extractors in all. When both inferences agree, that
     * type is added once. The capacity of 14 is only an initial size.
     */
    @Override
    public synchronized Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
        List<Extractor> extractors = new ArrayList(14);
        int responseHeadersInferredFileType = FileTypes.inferFileTypeFromResponseHeaders(responseHeaders);
        if (responseHeadersInferredFileType != -1) {
            this.addExtractor(responseHeadersInferredFileType, extractors);
        }

        int uriInferredFileType = FileTypes.inferFileTypeFromUri(uri);
        if (uriInferredFileType != -1 && uriInferredFileType != responseHeadersInferredFileType) {
            this.addExtractor(uriInferredFileType, extractors);
        }

        int[] order = DEFAULT_EXTRACTOR_ORDER;
        int count = order.length;

        for (int index = 0; index < count; ++index) {
            int fileType = order[index];
            if (fileType != responseHeadersInferredFileType && fileType != uriInferredFileType) {
                this.addExtractor(fileType, extractors);
            }
        }

        return extractors.toArray(new Extractor[extractors.size()]);
    }

    /**
     * Passes an empty URI and an empty header map, so the order rests on whatever FileTypes infers
     * from those.
     */
    @Override
    public synchronized Extractor[] createExtractors() {
        return this.createExtractors(Uri.EMPTY, new HashMap());
    }

    public synchronized DefaultExtractorsFactory setTsFlags(int flags) {
        this.tsFlags = flags;
        return this;
    }

    /**
     * A code with no case, such as -1 or 13, adds nothing, since the switch has no default.
     */
    public final void addExtractor(int fileType, List<Extractor> extractors) {
        switch (fileType) {
            case 0:
                extractors.add(new Ac3Extractor());
                break;
            case 1:
                extractors.add(new Ac4Extractor());
                break;
            case 2:
                extractors.add(new AdtsExtractor(this.adtsFlags | (this.constantBitrateSeeking ? 1 : 0)));
                break;
            case 3:
                extractors.add(new AmrExtractor(this.amrFlags | (this.constantBitrateSeeking ? AmrExtractor.FLAG_ENABLE_CONSTANT_BITRATE_SEEKING : 0)));
                break;
            case 4:
                // The extension is preferred; its constructor takes the flags as an int, which is
                // boxed here for the reflective call.
                if (flacExtractorConstructor != null) {
                    try {
                        extractors.add(flacExtractorConstructor.newInstance(this.flacFlags));
                    } catch (Exception e) {
                        throw new IllegalStateException("Unexpected error creating FLAC extractor" + e.getMessage());
                    }
                } else {
                    extractors.add(new FlacExtractor(this.flacFlags));
                }
                break;
            case 5:
                extractors.add(new FlvExtractor(this.flvFlags));
                break;
            case 6:
                extractors.add(new MatroskaExtractor(this.matroskaFlags));
                break;
            case 7:
                extractors.add(new Mp3Extractor(this.mp3Flags | (this.constantBitrateSeeking ? 1 : 0)));
                break;
            case 8:
                // Fragmented MP4 comes before plain MP4 in this slot, so it gets the first sniff
                // at MP4-family data.
                extractors.add(new FragmentedMp4Extractor(this.fragmentedMp4Flags));
                extractors.add(new Mp4Extractor(this.mp4Flags));
                break;
            case 9:
                extractors.add(new OggExtractor());
                break;
            case 10:
                extractors.add(new PsExtractor());
                break;
            case 11:
                // The last two arguments can be changed through setTsFlags and
                // setTsTimestampSearchBytes.
                extractors.add(new TsExtractor(this.tsMode, this.tsFlags, this.tsTimestampSearchBytes));
                break;
            case 12:
                extractors.add(new WavExtractor());
                break;
            case 14:
                extractors.add(new JpegExtractor());
        }

    }

    /**
     * Returns this so setters can chain. A new value applies to the next createExtractors call,
     * not to extractors already made.
     */
    public synchronized DefaultExtractorsFactory setFlvFlags(int flags) {
        this.flvFlags = flags;
        return this;
    }

    public synchronized DefaultExtractorsFactory setTsTimestampSearchBytes(int tsTimestampSearchBytes) {
        this.tsTimestampSearchBytes = tsTimestampSearchBytes;
        return this;
    }
}
