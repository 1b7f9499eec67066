/*
 * Tests MediaCodecAudioRenderer's format support answers and the second sink it uses for formats
 * labelled bcap2. The decoder source serves every MIME type except audio/ac3, which lets the
 * support checks tell a missing decoder apart from an unsupported type. The bcap2 tests configure
 * the codec with OooOoo, set the output format with OooOo0o and write with OooOooo. They watch the
 * tunnelRenderer that this sequence creates, feeds and releases.
 */
package audio.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.oplus.tbl.exoplayer2.o00000_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioSystem;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import media.codec.CodecInfo;
import media.codec.ItemSource;

@RunWith(RobolectricTestRunner.class)
public class MediaCodecAudioRendererTest {

    /** A decoder for every MIME type but AC-3. */
    private final ItemSource decoders = (mimeType, secure, tunneling) -> mimeType.equals("audio/ac3")
            ? Collections.emptyList() : Collections.singletonList(new CodecInfo("decoder"));
    private final MediaCodecAudioRenderer renderer =
            new MediaCodecAudioRenderer(RuntimeEnvironment.getApplication(), decoders, false, null, null, null);

    private static o00000_2 format(String mimeType, String label) {
        o00000_2 format = new o00000_2();
        format.OooOoO = mimeType;
        format.OooOOOo = label;
        // 44100 matches the offload format registered in the first test, so the mp3 format built
        // here counts as offloadable.
        format.OoooO00 = 44100;
        return format;
    }

    @Test
    public void formatSupportFollowsBypassLicenceAndOffload() throws Exception {
        ShadowAudioSystem.setOffloadPlaybackSupport(new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_MP3)
                        .setSampleRate(44100).setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build(),
                new AudioAttributes.Builder().build(), AudioManager.PLAYBACK_OFFLOAD_SUPPORTED);
        o00000_2 mp3 = format("audio/mpeg", null);
        o00000_2 flac = format("audio/flac", null);

        // A video type gets 0 even though the decoder source returns a decoder for it.
        assertEquals(0, renderer.OooOOOO(decoders, format("video/avc", null)));
        // A licensed format the device has no decoder for.
        assertEquals(5, renderer.OooOOOO(decoders, format("audio/ac3", null)));
        assertEquals(4, renderer.OooOOOO(decoders, flac));
        // Offloadable and playable directly: left to the offload path while offload is off.
        assertEquals(0, renderer.OooOOOO(decoders, mp3));
        // With offload on, the same mp3 format is answered with 4, like flac.
        renderer.setOffloadEnabled(true);
        assertEquals(4, renderer.OooOOOO(decoders, mp3));

        assertFalse(renderer.isSourceReady());
        // After this message the source is ready and bypass is on, and flac drops from 4 to 0.
        renderer.handleMessage(10002, true);
        assertTrue(renderer.isSourceReady());
        assertTrue(renderer.isBypassEnabled());
        assertEquals(0, renderer.OooOOOO(decoders, flac));
    }

    @Test
    public void bcap2OutputAlsoGoesToTheTunnelSink() throws Exception {
        List<Integer> written = new ArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.add(data.length);
        // The listener is global to ShadowAudioTrack, so it is removed in finally to keep it from
        // seeing later tests' writes.
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            o00000_2 format = format("audio/mp4a-latm", "bcap2");
            renderer.OooOoo(null, null, format, null, 1f);
            assertEquals(2, renderer.tunnelRenderer.getType());

            renderer.OooOo0o(format, null);
            // The renderer's own sink and the tunnel sink get the format with the default encoder delay.
            assertEquals(2048, renderer.outputFormat.OoooO0O);
            assertEquals(renderer.outputFormat, renderer.tunnelRenderer.getFormat());

            ByteBuffer pcm = ByteBuffer.allocateDirect(256);
            // The single 256-byte write the listener sees goes to the tunnel sink, and the buffer
            // still has 256 bytes remaining, so that copy leaves its position unchanged.
            assertTrue(renderer.OooOooo(0, 0, null, pcm, 0, 0, 1, 0, false, false, format));
            assertEquals(Collections.singletonList(256), written);
            assertEquals(256, pcm.remaining());

            format.OoooO00 = 48000;
            // Once the tunnel sink is set up, changing the sample field to 48000 makes a new
            // output format fail with IllegalStateException.
            assertThrows(IllegalStateException.class, () -> renderer.OooOo0o(format, null));
            renderer.onDisabled();
            assertNull(renderer.tunnelRenderer);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void aReconfiguredCodecReleasesTheEarlierTunnelSink() throws Exception {
        o00000_2 format = format("audio/mp4a-latm", "bcap2");
        renderer.OooOoo(null, null, format, null, 1f);
        renderer.OooOo0o(format, null);
        // The first configuration's track is kept so that its state can be checked after the
        // second OooOoo call.
        AudioTrack track = renderer.tunnelRenderer.audioTrack;
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());

        renderer.OooOoo(null, null, format, null, 1f);

        // Configuring again released that earlier track, leaving it uninitialized.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
    }
}
