/*
 * Checks that four video frame renderers insert an extra frame halfway between two queued input
 * frames, and records which GL draws made each output. A GL shadow logs every draw as the pair of
 * bound texture and framebuffer. A texture provider names newly made textures t1, t2 and so on,
 * and the output listener turns each output's draw log into a line and clears it. All four
 * renderers get the same input sequence and must produce the same lines, except that the
 * delegating one draws the midpoint frame from the earlier frame alone.
 */
package app.render;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.opengl.GLES20;

import com.oplus.tbl.exoplayer2.effect.OooOo00_2;
import com.oplus.tbl.exoplayer2.o00OO_2;
import com.oplus.tbl.exoplayer2.oo0O_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrameRenderersTest.DrawLog.class)
public class FrameRenderersTest {

    /** Robolectric's GL, which also logs each draw as "sampled texture>framebuffer drawn into". */
    @Implements(GLES20.class)
    public static class DrawLog extends ShadowGLES20 {
        /**
         * Static so the shadow methods can fill it; setUp clears it so that draws from one test
         * never reach the next.
         */
        static final List<int[]> draws = new ArrayList<>();
        static int texture;
        static int framebuffer;

        @Implementation
        protected static void glBindTexture(int target, int id) {
            texture = id;
        }

        @Implementation
        protected static void glBindFramebuffer(int target, int id) {
            framebuffer = id;
        }

        @Implementation
        protected static void glGetIntegerv(int name, int[] params, int offset) {
            // Answers the framebuffer query with the id last bound through glBindFramebuffer; any
            // other query leaves params untouched.
            if (name == GLES20.GL_FRAMEBUFFER_BINDING) {
                params[offset] = framebuffer;
            }
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            draws.add(new int[] {texture, framebuffer});
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /** Input frames are A, B, C; the textures the renderer asks for are t1, t2, ... in order. */
    private final Map<Integer, String> names = new HashMap<>();
    private final oo0O_2 provider = (texId, width, height) -> {
        // setUp has already put three names in the map, so the first new texture gets t1 (3 - 2),
        // the next t2, and so on.
        names.put(texId, "t" + (names.size() - 2));
        return new o00OO_2(texId, texId, width, height);
    };

    @Before
    public void setUp() {
        DrawLog.draws.clear();
        names.put(901, "A");
        names.put(902, "B");
        names.put(903, "C");
    }

    /**
     * Read as output texture @ time: draws. A is copied through t1 into t2 at 0. At 20000, the
     * midpoint of 0 and 40000, t1 and B are both drawn into t3. After the flush no midpoint
     * between 40000 and 100000 appears, and C goes through a new t4.
     */
    private static final String COPY_AND_MID_BLEND = "[t2@0: A>t1 t1>t2, t3@20000: t1>t3 B>t3, t2@40000: B>t1 t1>t2, t2@100000: C>t4 t4>t2]";

    /**
     * Queues A at 0 and B at 40 ms, flushes, then queues C at 100 ms. Each output lists the draws that made it.
     */
    private String outputs(OooOo00_2 renderer) {
        List<String> outputs = new ArrayList<>();
        renderer.OooO0OO((texture, timeUs) -> {
            StringBuilder line = new StringBuilder(names.get(texture.OooO00o) + "@" + timeUs + ":");
            for (int[] draw : DrawLog.draws) {
                line.append(' ').append(names.get(draw[0])).append('>').append(names.get(draw[1]));
            }
            DrawLog.draws.clear();
            outputs.add(line.toString());
            // Handing each output texture to OooO00o before the next frame is what lets t2 serve
            // again as the output at 40000 and 100000.
            renderer.OooO00o(texture);
        });
        renderer.OooO0Oo(provider, new o00OO_2(901, -1, 64, 32), 0);
        renderer.OooO0Oo(provider, new o00OO_2(902, -1, 64, 32), 40_000);
        renderer.c();
        renderer.OooO0Oo(provider, new o00OO_2(903, -1, 64, 32), 100_000);
        return outputs.toString();
    }

    @Test
    public void frameRendererAddsTheBlendOfEachPairAtItsMidpoint() throws Exception {
        assertEquals(COPY_AND_MID_BLEND, outputs(new FrameRenderer(context, false, 0.5f, 30f)));
    }

    @Test
    public void videoFrameRendererAddsTheBlendOfEachPairAtItsMidpoint() throws Exception {
        assertEquals(COPY_AND_MID_BLEND, outputs(new VideoFrameRenderer(context, false, 1f, 30f)));
    }

    @Test
    public void alphaScaleRendererAddsTheBlendOfEachPairAtItsMidpoint() throws Exception {
        assertEquals(COPY_AND_MID_BLEND, outputs(new AlphaScaleVideoRenderer(context, false, 30f)));
    }

    @Test
    public void delegatingRendererRepeatsThePreviousFrameAtTheMidpoint() throws Exception {
        // Dropping B's draw leaves t3 drawn from t1 alone, so the midpoint frame repeats the
        // earlier frame.
        assertEquals(COPY_AND_MID_BLEND.replace(" B>t3", ""), outputs(new DelegatingVideoRenderer(context, false, 30f)));
    }
}
