/*
 * Emits two output frames for every input after the first, putting a blended frame between
 * consecutive inputs. For each input, OooO0Oo first has the nested AlphaScaleOverlay draw the
 * cached previous frame with the new frame on top, using a LayerSettings alpha scale of 0.5, and
 * queues that at the midpoint time. It then redraws the new frame into the pendingFrame cache and
 * queues the cache at the new frame's own time. pendingFrame and lastInputTimeUs carry state from
 * one call to the next, so the blend must run before the cache is overwritten. resetState, b, c
 * and d release the cache.
 */
package app.render;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLES20;

import androidx.annotation.Nullable;

import com.oplus.tbl.exoplayer2.C;
import com.oplus.tbl.exoplayer2.effect.OooOo00_2;
import com.oplus.tbl.exoplayer2.o00O000_2;
import com.oplus.tbl.exoplayer2.o00OO_2;
import com.oplus.tbl.exoplayer2.oo0O_2;

import java.io.IOException;
import java.util.concurrent.Executor;

import effect.FrameShaderProgram;
import effect.InputListenerDefaults;
import effect.LayerSettings;
import effect.OverlayTransformer;

import util.FrameSize;
import util.GlProgram;
import util.GlUtils;
import util.MediaSourceUtil;

/**
 * 增加 alpha 透明度效果的视频渲染器
 */
public final class AlphaScaleVideoRenderer extends FrameShaderProgram {
    public final long frameIntervalUs; // 视频帧时间的间隔(微秒)
    /**
     * Listener registrations and the c and d lifecycle calls are mirrored onto this overlay, which
     * owns its own shader program and output buffers.
     */
    public final AlphaScaleOverlay alphaOverlay; // 透明度(alpha)  缩放(scale)

    public final boolean hdrEnabled;

    /**
     * Null until the first input arrives, and again after resetState or d. Once set, it holds the
     * most recent input drawn at that input's size, and it serves as the base layer of the next
     * blend.
     */
    public @Nullable o00OO_2 pendingFrame; // 缓存的上一个视频帧

    /**
     * Release time of the frame now held in pendingFrame, or C.TIME_UNSET after a reset. It is
     * written only after the frame has been drawn into the cache.
     */
    public long lastInputTimeUs;
    public long lastOutputTimeUs;

    /**
     * Counts inputs since the last reset and is incremented on every OooO0Oo call, whether or not
     * rendering succeeds.
     */
    public int frameCount;

    public AlphaScaleVideoRenderer(Context context, boolean hdrEnabled, float fps) throws o00O000_2 {
        super(context, 1, hdrEnabled);
        alphaOverlay = new AlphaScaleOverlay(context, hdrEnabled);
        this.hdrEnabled = hdrEnabled;
        // For 30f, 1E06F / 30 is 33333.33, which the cast truncates to 33333. An fps of 0 gives
        // infinity, which the cast turns into Long.MAX_VALUE.
        frameIntervalUs = (long) (1E06F / fps); // 视频帧时间的间隔(微秒)
        lastInputTimeUs = C.TIME_UNSET;
        lastOutputTimeUs = C.TIME_UNSET;
    }

    @Override
    public void OooO00o(o00OO_2 frame) {
        alphaOverlay.OooO00o(frame);
        super.OooO00o(frame);
    }

    @Override
    public void OooO0O0(Executor executor, OooOo00_2.OooO00o_2 listener) {
        super.OooO0O0(executor, listener);
        alphaOverlay.OooO0O0(executor, listener);
    }

    @Override
    public void OooO0OO(OooOo00_2.OooO0OO_2 listener) {
        super.OooO0OO(listener);
        alphaOverlay.OooO0OO(listener);
    }

    /**
     * Example at 30 fps: a frame at 33333 that follows one at 0 first emits the blend of both at 0
     * + 33333 / 2 = 16666, since integer division truncates, then emits frame 33333 itself at
     * 33333. The first input after a reset finds no pending frame, so only one output is produced
     * for it.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void OooO0Oo(oo0O_2 expectedAssetLoader, o00OO_2 frame, long releaseTimeUs) {
        frameCount++;

        // 有缓存帧时，先输出缓存帧与当前帧的混合帧，时间戳取两帧的中点
        if (hasPendingFrame(releaseTimeUs)) {
            renderAlphaFrame(
                    expectedAssetLoader,
                    frame,
                    lastInputTimeUs + (releaseTimeUs - lastInputTimeUs) / 2);
        }

        // 将当前帧缓存到 pendingFrame，再输出缓存的帧
        updatePendingFrame(expectedAssetLoader, frame, releaseTimeUs);
        // Must follow updatePendingFrame, because it draws whatever pendingFrame and
        // lastInputTimeUs hold, and that call has just set them to the current frame.
        renderPendingFrame(expectedAssetLoader);

        // The input frame is handed to OooOOOo().OooO00o only after both outputs have been queued
        // from it. OooOOOo().a() follows only while OooO00o.OooO0oO() is above zero.
        OooOOOo().OooO00o(frame);

        if (OooO00o.OooO0oO() > 0) {
            OooOOOo().a();
        }
    }

    @Override
    public void OooO0o0(OooOo00_2.OooO0O0_2 listener) {
        super.OooO0o0(listener);
        // The caller's listener is registered only with the parent. The overlay gets its own
        // listener whose three callbacks go to InputListenerDefaults instead of the caller's
        // listener.
        alphaOverlay.OooO0o0(
                new OooOo00_2.OooO0O0_2() {
                    @Override
                    public void OooO00o(o00OO_2 inputFrame) {
                        InputListenerDefaults.onFrameProcessed(this, inputFrame);
                    }
                    @Override
                    public void OooO0OO() {
                        InputListenerDefaults.onInputSignal(this);
                    }
                    @Override
                    public void a() {
                        InputListenerDefaults.onReadyForInput(this);
                    }
                });
    }



    /** 将当前帧绘制到 pendingFrame 缓存 */
    public final void updatePendingFrame(oo0O_2 assetLoader, o00OO_2 frame, long frameReleaseTimeUs) {
        try {
            // The first call allocates a texture of the frame's two dimensions, using hdrEnabled,
            // and wraps it through assetLoader.a. Later frames of the same size reuse that buffer.
            if (pendingFrame == null) {
                pendingFrame = assetLoader.a(GlUtils.createTexture(frame.OooO0Oo, frame.OooO0o0, hdrEnabled), frame.OooO0Oo, frame.OooO0o0); // 生成对应尺寸大小的帧buffer
            }
            // Works on a local copy so that a reallocation below can replace it. The field is
            // written back only at the end.
            o00OO_2 pendingFrame = MediaSourceUtil.checkNotNull(this.pendingFrame);
            // 帧的尺寸发生变化时，释放旧的缓存并按新尺寸重新生成
            if (pendingFrame.OooO0o0 != frame.OooO0o0 || pendingFrame.OooO0Oo != frame.OooO0Oo) {
                pendingFrame.OooO00o();
                pendingFrame = assetLoader.a(GlUtils.createTexture(frame.OooO0Oo, frame.OooO0o0, hdrEnabled), frame.OooO0Oo, frame.OooO0o0);
            }
            // Binds the cache as the render target and clears it, so nothing of the previous frame
            // remains before OooOO0 draws the input into it.
            GlUtils.focusFramebuffer(pendingFrame.OooO0O0, pendingFrame.OooO0Oo, pendingFrame.OooO0o0);
            GlUtils.clearFrame();
            // 将本次传入的帧纹理绘制到缓存上
            OooOO0(frame.OooO00o, frameReleaseTimeUs);
            // Updated only when the draw succeeded, so after an error it keeps the previous
            // frame's time.
            lastInputTimeUs = frameReleaseTimeUs;
            this.pendingFrame = pendingFrame;
        } catch (o00O000_2 | GlUtils.GlException e) {
            // Errors are reported through OooOO0o rather than thrown, so OooO0Oo still goes on to
            // renderPendingFrame.
            OooOO0o(e);
        }
    }

    /**
     * Draws the cached frame into an output buffer sized by OooO from the cache's dimensions,
     * queues it at lastInputTimeUs, and records that time as lastOutputTimeUs.
     */
    @SuppressLint("LongLogTag")
    public final void renderPendingFrame(oo0O_2 assetLoader) {
        try {
            o00OO_2 frame = MediaSourceUtil.checkNotNull(pendingFrame); // 缓存的上一帧
            FrameSize frameSize = OooO(frame.OooO0Oo, frame.OooO0o0);
            OooO00o.OooO00o(assetLoader, frameSize.getWidth(), frameSize.getHeight()); // 生成对应宽度 高度的纹理
            o00OO_2 outputFrame = OooO00o.OooO0oo();
            GlUtils.focusFramebuffer(outputFrame.OooO0O0, outputFrame.OooO0Oo, outputFrame.OooO0o0);
            GlUtils.clearFrame();
            // Draws the cache's OooO00o rather than the original input, so the emitted frame is
            // the copy held in pendingFrame.
            OooOO0(frame.OooO00o, lastInputTimeUs);
            OooOOo0().OooO0O0(outputFrame, lastInputTimeUs);
            lastOutputTimeUs = lastInputTimeUs;
        } catch (o00O000_2 | GlUtils.GlException e) {
            OooOO0o(e);
        }
    }

    public final boolean hasPendingFrame(long expectedRenderTimeUs) {
        return pendingFrame != null;
    }

    /** 将缓存帧与本次输入帧混合后输出 */
    @SuppressLint("LongLogTag")
    public final void renderAlphaFrame(oo0O_2 assetLoader, o00OO_2 inputFrame, long outputReleaseTimeUs) {
        try {
            o00OO_2 pendingFrame = MediaSourceUtil.checkNotNull(this.pendingFrame); // 缓存的上一帧
            FrameSize frameSize = alphaOverlay.OooO(pendingFrame.OooO0Oo, pendingFrame.OooO0o0);
            alphaOverlay.OooO00o.OooO00o(assetLoader, frameSize.getWidth(), frameSize.getHeight());
            o00OO_2 outputFrame = alphaOverlay.OooO00o.OooO0oo(); // 混合结果的纹理buffer

            GlUtils.focusFramebuffer(outputFrame.OooO0O0, outputFrame.OooO0Oo, outputFrame.OooO0o0);
            GlUtils.clearFrame();
            // pendingFrame is drawn first with normal settings, and inputFrame is drawn second on
            // top, so the previous frame forms the base of the blend.
            alphaOverlay.drawBlended(pendingFrame, inputFrame, outputFrame); // 上一帧与本次输入帧混合
            alphaOverlay.OooOOo0().OooO0O0(outputFrame, outputReleaseTimeUs);
            lastOutputTimeUs = outputReleaseTimeUs;
        } catch (o00O000_2 | GlUtils.GlException e) {
            // Failures are reported through the overlay's OooOO0o, not the parent's.
            alphaOverlay.OooOO0o(e);
        }
    }



    /**
     * Releases the cache and returns the timing and counting fields to their initial values. The
     * next input is then treated as the first: it produces no blend and allocates a new cache.
     */
    public final void resetState() {
        try {
            if (pendingFrame != null) {
                pendingFrame.OooO00o(); // 释放缓存帧
                pendingFrame = null;
            }
        } catch (GlUtils.GlException e) {
            OooOO0o(e);
        }
        lastInputTimeUs = C.TIME_UNSET;
        lastOutputTimeUs = C.TIME_UNSET;
        frameCount = 0;
    }

    @Override
    public void b() {
        // Resets this renderer's state but, unlike c, makes no call on alphaOverlay.
        super.b();
        resetState();
    }

    @Override
    public void c() {
        super.c();
        alphaOverlay.c();
        resetState();
    }

    @Override
    public void d() throws o00O000_2 {
        // Unlike resetState, a release failure here is thrown as o00O000_2 instead of reported,
        // and the timestamps are left unchanged.
        super.d();
        alphaOverlay.d();
        try {
            if (pendingFrame != null) {
                pendingFrame.OooO00o();
                pendingFrame = null;
            }
        } catch (GlUtils.GlException e) {
            throw new o00O000_2(e);
        }
    }

    /** Combines two frames to apply an alpha scale effect */
    public static final class AlphaScaleOverlay extends com.oplus.tbl.exoplayer2.effect.OooO00o_2 {
        public final OverlayTransformer transformer; // 变换矩阵
        public final LayerSettings normalSettings;  // 图像属性配置
        /**
         * Built with an alpha scale of 0.5 for the top layer, while normalSettings keeps every
         * builder default.
         */
        public final LayerSettings halfAlphaSettings;

        public final Context context;

        /**
         * Created in the constructor and deleted in d. drawBlended and drawTexture both require it
         * to be non-null.
         */
        public GlProgram shaderProgram;

        public AlphaScaleOverlay(Context context, boolean isHdr) throws o00O000_2 {
            super(isHdr, 1);
            this.context = context;
            transformer = new OverlayTransformer();
            normalSettings = new LayerSettings.Builder().build();
            halfAlphaSettings = new LayerSettings.Builder().setAlphaScale(0.5f).build();
            try {
                shaderProgram =
                        new GlProgram(
                                context,
                                "shaders/vertex_shader_transformation_es2.glsl",
                                "shaders/fragment_shader_alpha_scale_es2.glsl");
                // Each vertex takes 4 floats from the normalized coordinate bounds, which feed the
                // four-vertex triangle strip that drawTexture draws.
                shaderProgram.setBufferAttribute(
                        "aFramePosition", GlUtils.getNormalizedCoordinateBounds(), 4);
                // Set once to the identity and never changed afterwards. Per-layer placement goes
                // through uTransformationMatrix in drawTexture instead.
                shaderProgram.setFloatsUniform("uTexTransformationMatrix", GlUtils.createIdentityMatrix());
            } catch (IOException | GlUtils.GlException e) {
                throw new o00O000_2(e);
            }
        }

        @Override
        public FrameSize OooO(int inputWidth, int inputHeight) throws o00O000_2 {
            // Output size equals input size, so blended frames keep the previous frame's
            // dimensions.
            return new FrameSize(inputWidth, inputHeight);
        }

        @Override
        public void OooO0Oo(oo0O_2 assetLoader, o00OO_2 frame, long presentationTimeUs) {
            // Do nothing.
        }

        @Override
        public void OooOO0(int inputWidth, long presentationTimeUs) throws o00O000_2 {
            // Only the drawBlended path draws with this overlay. Any caller reaching OooOO0 gets
            // an o00O000_2 wrapping UnsupportedOperationException.
            throw new o00O000_2(new UnsupportedOperationException());
        }

        /** 将两帧混合绘制到 outputFrame 上 */
        public void drawBlended(o00OO_2 firstFrame, o00OO_2 secondFrame, o00OO_2 outputFrame)
                throws GlUtils.GlException, o00O000_2 {
            // Draw both frames onto outputFrame.
            GlUtils.focusFramebuffer(
                    outputFrame.OooO0O0, outputFrame.OooO0Oo, outputFrame.OooO0o0);
            // drawTexture computes each layer's matrix from this output size together with the
            // layer's own size and settings, so the output size must be set before either draw.
            transformer.setOutputSize(new FrameSize(outputFrame.OooO0Oo, outputFrame.OooO0o0));
            GlUtils.clearFrame();

            MediaSourceUtil.checkNotNull(shaderProgram).use(); // 绘制前使用这个 shader 程序

            GLES20.glEnable(GLES20.GL_BLEND);
            // Colour becomes src*srcAlpha + dst*(1 - srcAlpha), and alpha becomes src + dst*(1 -
            // srcAlpha). If the top layer comes out with alpha 0.5 over an opaque base, a pixel
            // becomes 0.5*top + 0.5*base, with alpha 0.5 + 1*0.5 = 1.
            GLES20.glBlendFuncSeparate(
                    GLES20.GL_SRC_ALPHA,
                    GLES20.GL_ONE_MINUS_SRC_ALPHA,
                    /* srcAlpha= */ GLES20.GL_ONE,
                    /* dstAlpha= */ GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GlUtils.checkError();

            // The base layer is drawn over a cleared target whose colour and alpha are zero, so
            // blending leaves it exactly as drawn.
            drawTexture(firstFrame, normalSettings);

            // 第二帧以一半的透明度叠加在第一帧上面
            drawTexture(secondFrame, halfAlphaSettings);

            // Blending is GL context state, so it is switched off again before anything else draws
            // in the same context.
            GLES20.glDisable(GLES20.GL_BLEND);
            GlUtils.checkError();
        }

        /** 根据配置项 绘制纹理 */
        public final void drawTexture(o00OO_2 texture, LayerSettings settings)
                throws GlUtils.GlException {
            GlProgram shaderProgram = MediaSourceUtil.checkNotNull(this.shaderProgram);

            // Binds each layer's texture to unit 0 for uTexSampler on every call, which lets both
            // layers share one program.
            shaderProgram.setSamplerTexIdUniform("uTexSampler", texture.OooO00o, 0);
            // Transform.
            shaderProgram.setFloatsUniform(
                            "uTransformationMatrix",
                    transformer.getTransformationMatrix(new FrameSize(texture.OooO0Oo, texture.OooO0o0), settings));
            // 透明度
            shaderProgram.setFloatUniform("uAlphaScale", settings.alphaScale);
            shaderProgram.bindAttributesAndUniforms();

            // Draw two triangles to form a rectangle.
            GLES20.glDrawArrays(
                    GLES20.GL_TRIANGLE_STRIP, /* first= */ 0, /* count= */ 4);
            GlUtils.checkError();
        }

        @Override
        public void d() throws o00O000_2 {
            // The parent's resources are released first. The program is deleted only if the
            // constructor managed to create it.
            super.d();
            try {
                if (shaderProgram != null) {
                    shaderProgram.delete();
                }
            } catch (GlUtils.GlException e) {
                throw new o00O000_2(e);
            }
        }
    }
}
