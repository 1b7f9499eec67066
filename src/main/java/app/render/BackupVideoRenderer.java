package app.render;

import android.content.Context;
import android.opengl.GLES20;

import com.oplus.tbl.exoplayer2.o00O000_2;
import com.oplus.tbl.exoplayer2.o00OO_2;

import processor.BaseFrameProcessor;

/**
 * Draws the in-between frame of a pair into the bound framebuffer: the first frame, with the
 * second at half alpha over it (playbackSpeed and secondaryOutput change nothing in that blend).
 */
public final class BackupVideoRenderer extends BaseFrameProcessor {

    public final AlphaScaleVideoRenderer.AlphaScaleOverlay blender;

    public BackupVideoRenderer(Context context, boolean useHighPrecisionColorComponents, float playbackSpeed,
                               boolean secondaryOutput) throws o00O000_2 {
        super(context, 1, useHighPrecisionColorComponents);
        blender = new AlphaScaleVideoRenderer.AlphaScaleOverlay(context, useHighPrecisionColorComponents);
    }

    public void setFramePair(BufferPair pair) throws o00O000_2 {
        int[] framebuffer = new int[1];
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, framebuffer, 0);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        blender.drawBlended(pair.first.buffer, pair.second.buffer, new o00OO_2(-1, framebuffer[0], viewport[2], viewport[3]));
    }

    @Override
    public void d() throws o00O000_2 {
        super.d();
        blender.d();
    }
}
