/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.effect;

import com.oplus.tbl.exoplayer2.o00O000_2;
import com.oplus.tbl.exoplayer2.o00OO_2;
import com.oplus.tbl.exoplayer2.oo0O_2;

import java.util.concurrent.Executor;

import util.FrameSize;
import util.GlUtils;

/** A shader program that draws each input frame into a texture of its pool (OooO00o). */
public abstract class OooO00o_2 implements OooOo00_2 {

    private static final OooOo00_2.OooO0O0_2 NO_INPUT_LISTENER = new OooOo00_2.OooO0O0_2() {
        @Override
        public void OooO00o(o00OO_2 inputTexture) {
        }

        @Override
        public void OooO0OO() {
        }

        @Override
        public void a() {
        }
    };

    public final TexturePool OooO00o;
    private OooOo00_2.OooO0O0_2 inputListener = NO_INPUT_LISTENER;
    private OooOo00_2.OooO0OO_2 outputListener = (texture, timeUs) -> { };
    private OooOo00_2.OooO00o_2 errorListener = e -> { };
    private Executor errorListenerExecutor = Runnable::run;

    public OooO00o_2(boolean useHighPrecisionColorComponents, int texturePoolCapacity) {
        OooO00o = new TexturePool(useHighPrecisionColorComponents, texturePoolCapacity);
    }

    /** The output size for an input size. */
    public abstract FrameSize OooO(int inputWidth, int inputHeight) throws o00O000_2;

    /** Draws the input texture into the focused framebuffer. */
    public abstract void OooOO0(int inputTexId, long presentationTimeUs) throws o00O000_2;

    @Override
    public void OooO0o0(OooOo00_2.OooO0O0_2 inputListener) {
        this.inputListener = inputListener;
        for (int i = 0; i < OooO00o.OooO0oO(); i++) {
            inputListener.a();
        }
    }

    @Override
    public void OooO0OO(OooOo00_2.OooO0OO_2 outputListener) {
        this.outputListener = outputListener;
    }

    @Override
    public void OooO0O0(Executor executor, OooOo00_2.OooO00o_2 errorListener) {
        this.errorListenerExecutor = executor;
        this.errorListener = errorListener;
    }

    @Override
    public void OooO0Oo(oo0O_2 glObjectsProvider, o00OO_2 inputTexture, long presentationTimeUs) {
        try {
            FrameSize size = OooO(inputTexture.OooO0Oo, inputTexture.OooO0o0);
            OooO00o.OooO00o(glObjectsProvider, size.getWidth(), size.getHeight());
            o00OO_2 outputTexture = OooO00o.OooO0oo();
            GlUtils.focusFramebuffer(outputTexture.OooO0O0, outputTexture.OooO0Oo, outputTexture.OooO0o0);
            GlUtils.clearFrame();
            OooOO0(inputTexture.OooO00o, presentationTimeUs);
            inputListener.OooO00o(inputTexture);
            outputListener.OooO0O0(outputTexture, presentationTimeUs);
        } catch (o00O000_2 | GlUtils.GlException e) {
            OooOO0o(e);
        }
    }

    @Override
    public void OooO00o(o00OO_2 outputTexture) {
        // A texture that is not in use here is ignored and no readiness is signalled; the
        // library's pool instead rejects such a texture with an IllegalStateException.
        if (OooO00o.freeTexture(outputTexture)) {
            inputListener.a();
        }
    }

    /**
     * Does nothing here; the library's base shader program tells its output listener that the
     * current output stream ended, a call this stub's output listener type lacks.
     */
    @Override
    public void b() {
    }

    @Override
    public void c() {
        OooO00o.freeAllTextures();
        inputListener.OooO0OO();
        for (int i = 0; i < OooO00o.OooO0oO(); i++) {
            inputListener.a();
        }
    }

    @Override
    public void d() throws o00O000_2 {
        try {
            OooO00o.deleteAllTextures();
        } catch (GlUtils.GlException e) {
            throw new o00O000_2(e);
        }
    }

    /** Reports an error on the error listener's executor. */
    public final void OooOO0o(Exception e) {
        o00O000_2 error = e instanceof o00O000_2 ? (o00O000_2) e : new o00O000_2(e);
        errorListenerExecutor.execute(() -> errorListener.OooO00o(error));
    }

    /** The output listener. */
    public final OooOo00_2.OooO0OO_2 OooOOo0() {
        return outputListener;
    }

    /** The input listener. */
    public final OooOo00_2.OooO0O0_2 OooOOOo() {
        return inputListener;
    }
}
