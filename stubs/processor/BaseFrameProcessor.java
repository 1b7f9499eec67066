/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package processor;

import android.content.Context;

import com.oplus.tbl.exoplayer2.effect.TexturePool;
import com.oplus.tbl.exoplayer2.o00O000_2;

import common.RenderTarget;
import glprogram.BaseGlProgram;
import util.FrameSize;

/** The copy shader program under plain member names, sizing into RenderTargets. */
public class BaseFrameProcessor extends BaseGlProgram {
    public final TexturePool outputTexturePool;

    public BaseFrameProcessor(Context context, int texturePoolCapacity, boolean useHighPrecisionColorComponents) throws o00O000_2 {
        super(context, texturePoolCapacity, useHighPrecisionColorComponents);
        outputTexturePool = texturePool;
    }

    @Override
    public RenderTarget configure(int inputWidth, int inputHeight) throws o00O000_2 {
        FrameSize size = OooO(inputWidth, inputHeight);
        return new RenderTarget(size.getWidth(), size.getHeight());
    }
}
