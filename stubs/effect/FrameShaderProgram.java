/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package effect;

import android.content.Context;
import android.opengl.GLES20;

import com.oplus.tbl.exoplayer2.o00O000_2;

import java.io.IOException;

import util.FrameSize;
import util.GlProgram;
import util.GlUtils;

/** Draws each input frame unchanged, at its own size, through the copy shaders in the assets. */
public class FrameShaderProgram extends com.oplus.tbl.exoplayer2.effect.OooO00o_2 {

    private final GlProgram copyProgram;

    public FrameShaderProgram(Context context, int texturePoolCapacity, boolean useHighPrecisionColorComponents) throws o00O000_2 {
        super(useHighPrecisionColorComponents, texturePoolCapacity);
        try {
            copyProgram = new GlProgram(context, "shaders/vertex_shader_transformation_es2.glsl",
                    "shaders/fragment_shader_alpha_scale_es2.glsl");
        } catch (IOException | GlUtils.GlException e) {
            throw new o00O000_2(e);
        }
        copyProgram.setBufferAttribute("aFramePosition", GlUtils.getNormalizedCoordinateBounds(), 4);
        copyProgram.setFloatsUniform("uTransformationMatrix", GlUtils.createIdentityMatrix());
        copyProgram.setFloatsUniform("uTexTransformationMatrix", GlUtils.createIdentityMatrix());
        copyProgram.setFloatUniform("uAlphaScale", 1f);
    }

    @Override
    public FrameSize OooO(int inputWidth, int inputHeight) throws o00O000_2 {
        return new FrameSize(inputWidth, inputHeight);
    }

    @Override
    public void OooOO0(int inputTexId, long presentationTimeUs) throws o00O000_2 {
        try {
            copyProgram.use();
            copyProgram.setSamplerTexIdUniform("uTexSampler", inputTexId, 0);
            copyProgram.bindAttributesAndUniforms();
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GlUtils.checkError();
        } catch (GlUtils.GlException e) {
            throw new o00O000_2(e);
        }
    }

    @Override
    public void d() throws o00O000_2 {
        super.d();
        try {
            copyProgram.delete();
        } catch (GlUtils.GlException e) {
            throw new o00O000_2(e);
        }
    }
}
