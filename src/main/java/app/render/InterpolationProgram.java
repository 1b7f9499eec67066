package app.render;

import android.content.Context;

import com.oplus.tbl.exoplayer2.o00O000_2;
import com.oplus.tbl.exoplayer2.o00OO_2;

import glprogram.BaseGlProgram;

/**
 * Draws the in-between frame of a pair: the first frame, with the second at half alpha over it
 * (scaleX changes nothing in that blend).
 */
public final class InterpolationProgram extends BaseGlProgram {

    public final AlphaScaleVideoRenderer.AlphaScaleOverlay blender;

    public InterpolationProgram(Context context, boolean useHighPrecisionColorComponents, float scaleX) throws o00O000_2 {
        super(context, 1, useHighPrecisionColorComponents);
        blender = new AlphaScaleVideoRenderer.AlphaScaleOverlay(context, useHighPrecisionColorComponents);
    }

    public void drawInterpolated(BufferPair pair, o00OO_2 outputFrame) throws o00O000_2 {
        blender.drawBlended(pair.first.buffer, pair.second.buffer, outputFrame);
    }

    @Override
    public void d() throws o00O000_2 {
        super.d();
        blender.d();
    }
}
