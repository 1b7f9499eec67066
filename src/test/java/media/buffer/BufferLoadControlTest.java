/*
 * Tests the buffering load control and its LoadConfig. The builder checks that the minimum buffer
 * is not below the playback-start buffer and refuses changes after build. The control decides
 * whether to keep loading and whether playback may start from the buffered duration, reports
 * buffering progress to a listener on a handler, and changes behaviour through numbered messages.
 */
package media.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.oplus.tbl.exoplayer2.C;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import allocation.DefaultAllocator;
import media.config.LoadConfig;

@RunWith(RobolectricTestRunner.class)
public class BufferLoadControlTest {

    @Test
    public void loadConfigRefusesAShortMinBufferAndChangesAfterBuild() {
        LoadConfig.Builder builder = new LoadConfig.Builder();
        // A minimum of 1 s against a playback-start buffer of 3 s breaks the rule that the minimum
        // is not shorter.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> builder.setBufferDurationsMs(1000, 20_000, 3000, 3000));
        assertEquals("minBufferMs cannot be less than bufferForPlaybackMs", e.getMessage());
        builder.build();
        // After build the builder is frozen; any further setter throws.
        assertThrows(IllegalStateException.class, () -> builder.setTargetBufferBytes(65536));
    }

    @Test
    public void decisionsFollowTheBufferedAmount() throws Exception {
        DefaultAllocator allocator = new DefaultAllocator(true, 65536);
        BufferLoadControl control = new BufferLoadControl(allocator,
                new LoadConfig.Builder().setBufferDurationsMs(10_000, 20_000, 2_500, 5_000).build());
        List<String> events = new ArrayList<>();
        control.setEventListener(new Handler(Looper.getMainLooper()), new BufferLoadControl.BufferingListener() {
            @Override
            public void onBufferingStarted(int seqId) {
                events.add("started");
            }

            @Override
            public void onBufferingPercentChanged(int percent) {
                events.add(percent + "%");
            }
        });

        // Loads below the minimum, stops at the maximum, and stays stopped until below the minimum.
        assertTrue(control.OooO0O0(0, 5_000_000, 1f));
        assertFalse(control.OooO0O0(0, 20_000_000, 1f));
        assertFalse(control.OooO0O0(0, 15_000_000, 1f));
        // Starts with 2.5 s buffered, or 5 s after a rebuffer.
        assertFalse(control.OooO0OO(1_200_000, 1f, false, C.TIME_UNSET));
        assertTrue(control.OooO0OO(2_500_000, 1f, false, C.TIME_UNSET));
        assertFalse(control.OooO0OO(2_500_000, 1f, true, C.TIME_UNSET));
        shadowOf(Looper.getMainLooper()).idle();
        // Percent is buffered over the needed amount: 1.2/2.5 = 48%, 2.5/2.5 = 100%, then 2.5/5 =
        // 50% after a rebuffer; the listener is posted to the main looper, hence the idle first.
        assertEquals("[started, 48%, 100%, 50%]", events.toString());

        // 10002: while playWhenReady is set, loading goes on past the maximum.
        control.handleMessage(10002, true);
        // 30 s is past the 20 s maximum, yet loading continues.
        assertTrue(control.OooO0O0(0, 30_000_000, 1f));
        control.handleMessage(10002, false);
        // 10001: a new config whose byte target one allocation meets.
        control.handleMessage(10001, new LoadConfig.Builder().setTargetBufferBytes(65536).build());
        allocator.allocate();
        // The single 65536-byte allocation meets the new byte target, so loading stops even at 3
        // s.
        assertFalse(control.OooO0O0(0, 3_000_000, 1f));
        // With the byte target met, 0.1 s buffered is enough to start playback.
        assertTrue(control.OooO0OO(100_000, 1f, false, C.TIME_UNSET));
        // 10004: the mini view's byte target.
        control.handleMessage(10004, true);
        assertEquals(13_107_200, control.getTargetBufferSize());
    }
}
