/*
 * Tests AsyncMediaCodec, which hands input-buffer queueing to its own handler thread.
 * Robolectric's codec is shadowed so secure queueing is logged, and a raw-audio decoder is
 * registered that copies input to output and records the thread it ran on. Each test queues
 * through the wrapper and uses waitUntilIdle to let the handler thread drain before checking the
 * codec's state. An error raised on that thread is kept and thrown to the caller on its next call,
 * once.
 */
package media.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.HandlerThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import crypto.SampleCryptoInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AsyncMediaCodecTest.SecureQueueLog.class)
public class AsyncMediaCodecTest {

    /** Robolectric's codec, which also records the secure queueing it leaves out. */
    @Implements(MediaCodec.class)
    public static class SecureQueueLog extends ShadowMediaCodec {
        /**
         * Static because the shadow is created by Robolectric, not by the test; setUp clears it so
         * each test starts empty.
         */
        static final List<String> queued = new ArrayList<>();

        @Implementation
        protected void native_queueSecureInputBuffer(int index, int offset, MediaCodec.CryptoInfo info, long presentationTimeUs, int flags) {
            // Logs the thread, timestamp, iv and encrypted byte counts, enough to show which
            // crypto info arrived and where.
            queued.add(Thread.currentThread().getName() + " " + presentationTimeUs + " " + Arrays.toString(info.iv)
                    + " " + Arrays.toString(info.numBytesOfEncryptedData));
        }
    }

    private final List<String> processedOn = new ArrayList<>();
    private MediaCodec codec;
    private AsyncMediaCodec asyncCodec;

    @Before
    public void setUp() throws Exception {
        SecureQueueLog.queued.clear();
        // Each buffer holds 16 bytes; the codec body copies input to output unchanged and notes
        // the calling thread.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(16, 16, (in, out) -> {
            processedOn.add(Thread.currentThread().getName());
            out.put(in);
        }));
        codec = MediaCodec.createDecoderByType("audio/raw");
        codec.configure(MediaFormat.createAudioFormat("audio/raw", 44100, 2), null, null, 0);
        codec.start();
        // The wrapper runs its queueing on this named thread, which the log entries check.
        asyncCodec = new AsyncMediaCodec(codec, new HandlerThread("codec-queue"), false);
        asyncCodec.start();
    }

    @After
    public void tearDown() {
        // The wrapper is shut down before the codec is released, so no queued work reaches a
        // released codec.
        asyncCodec.shutdown();
        codec.release();
    }

    @Test
    public void inputIsQueuedToTheCodecOnTheHandlerThread() throws Exception {
        int index = codec.dequeueInputBuffer(0);
        codec.getInputBuffer(index).put(new byte[] {1, 2, 3});
        asyncCodec.queueInputBufferAsync(index, 0, 3, 1234L, 0);
        // The queue call returns at once; waiting makes sure the handler thread has passed the
        // buffer to the codec.
        asyncCodec.waitUntilIdle();

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Robolectric's codec reports a format change before the first output buffer.
        assertEquals(MediaCodec.INFO_OUTPUT_FORMAT_CHANGED, codec.dequeueOutputBuffer(info, 0));
        int output = codec.dequeueOutputBuffer(info, 0);
        assertEquals(1234L, info.presentationTimeUs);
        byte[] bytes = new byte[info.size];
        codec.getOutputBuffer(output).get(bytes);
        assertArrayEquals(new byte[] {1, 2, 3}, bytes);
        // The codec body ran exactly once, on the handler thread rather than the test thread.
        assertEquals(Arrays.asList("codec-queue"), processedOn);
    }

    @Test
    public void secureInputIsQueuedWithACopyOfTheCryptoInfo() throws Exception {
        SampleCryptoInfo crypto = new SampleCryptoInfo();
        crypto.numSubSamples = 1;
        crypto.numBytesOfClearData = new int[] {4};
        crypto.numBytesOfEncryptedData = new int[] {16};
        crypto.key = new byte[16];
        crypto.iv = new byte[] {7, 7};
        crypto.mode = MediaCodec.CRYPTO_MODE_AES_CBC;
        asyncCodec.queueSecureInputBufferAsync(codec.dequeueInputBuffer(0), 0, crypto, 99L, 0);
        // The caller may reuse its crypto info at once.
        crypto.iv[0] = 0;
        crypto.numBytesOfEncryptedData[0] = 0;
        asyncCodec.waitUntilIdle();

        // The log holds the values from before the caller's changes, so the wrapper queued its own
        // copy.
        assertEquals(Arrays.asList("codec-queue 99 [7, 7] [16]"), SecureQueueLog.queued);
    }

    @Test
    public void aCodecErrorIsThrownOnceOnTheNextCall() throws Exception {
        // The codec still owns buffer 0: queueing it fails on the handler thread.
        asyncCodec.queueInputBufferAsync(0, 0, 0, 0L, 0);
        asyncCodec.waitUntilIdle();

        // The stored error comes out on the next call, whatever call it is.
        assertThrows(MediaCodec.CodecException.class, () -> asyncCodec.queueInputBufferAsync(0, 0, 0, 0L, 0));
        // This queue fails again on the handler thread; its error is then thrown by flush, and the
        // second flush shows each error is thrown once.
        asyncCodec.queueInputBufferAsync(0, 0, 0, 0L, 0);
        asyncCodec.waitUntilIdle();
        assertThrows(MediaCodec.CodecException.class, asyncCodec::flush);
        asyncCodec.flush();
    }
}
