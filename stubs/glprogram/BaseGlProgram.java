/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package glprogram;

import android.content.Context;

import com.oplus.tbl.exoplayer2.effect.OooOo00_2;
import com.oplus.tbl.exoplayer2.effect.TexturePool;
import com.oplus.tbl.exoplayer2.o00O000_2;

import effect.FrameShaderProgram;
import glutil.Size;
import util.FrameSize;

/** The copy shader program under plain member names. */
public class BaseGlProgram extends FrameShaderProgram {
    public final TexturePool texturePool;

    public BaseGlProgram(Context context, int texturePoolCapacity, boolean useHighPrecisionColorComponents) throws o00O000_2 {
        super(context, texturePoolCapacity, useHighPrecisionColorComponents);
        texturePool = OooO00o;
    }

    public Size configure(int inputWidth, int inputHeight) throws o00O000_2 {
        FrameSize size = OooO(inputWidth, inputHeight);
        return new Size(size.getWidth(), size.getHeight());
    }

    public void drawFrame(int inputTexId, long presentationTimeUs) throws o00O000_2 {
        OooOO0(inputTexId, presentationTimeUs);
    }

    public OooOo00_2.OooO0O0_2 getInputListener() {
        return OooOOOo();
    }

    public OooOo00_2.OooO0OO_2 getOutputListener() {
        return OooOOo0();
    }

    public void onError(Exception e) {
        OooOO0o(e);
    }
}
