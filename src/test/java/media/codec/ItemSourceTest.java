/*
 * Checks that ItemSource.DEFAULT_SOURCE lists decoder names for a MIME type from the device's
 * codec list. Codecs are registered in Robolectric's codec list with a 1080p video format,
 * flexible YUV color and optional features; queries then filter by type, encoder flag and secure
 * playback.
 */
package media.codec;

import static org.junit.Assert.assertEquals;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class ItemSourceTest {

    /**
     * Registers one codec; each feature given is turned on in its format, which is how
     * secure-playback support is declared.
     */
    private static void addCodec(String name, boolean encoder, String mimeType, String... features) {
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, 1920, 1080);
        for (String feature : features) {
            format.setFeatureEnabled(feature, true);
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(encoder)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
    }

    @Test
    public void defaultSourceListsTheDecodersOfAMimeType() throws Exception {
        addCodec("avc.decoder", false, "video/avc");
        addCodec("avc.secure.decoder", false, "video/avc", MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback);
        addCodec("avc.encoder", true, "video/avc");
        addCodec("hevc.decoder", false, "video/hevc");

        // Names come out in registration order; the encoder and the HEVC decoder are left out.
        assertEquals("[avc.decoder, avc.secure.decoder]", ItemSource.DEFAULT_SOURCE.loadItems("video/avc", false, false).toString());
        // Asking for secure decoding keeps only the codec with FEATURE_SecurePlayback.
        assertEquals("[avc.secure.decoder]", ItemSource.DEFAULT_SOURCE.loadItems("video/avc", true, false).toString());
        // A type no codec supports gives an empty list, not an error.
        assertEquals("[]", ItemSource.DEFAULT_SOURCE.loadItems("video/av01", false, false).toString());
    }
}
