/*
 * Emits two output frames for each input after the first by repeating the previous frame. On each
 * OooO0Oo call, delegateRenderer, a separate FrameShaderProgram built from FrameShaderEffect(1),
 * draws the cached previous frame and queues it at the midpoint time. The current frame is then
 * drawn into the pendingFrame cache and queued at its own time. pendingFrame and lastInputTimeUs
 * carry state between calls, so the delegate must draw before the cache is overwritten. Listener
 * registrations and the c and d calls are mirrored onto the delegate.
 */
package app.render;

import android.content.Context;

import androidx.annotation.Nullable;

import com.oplus.tbl.exoplayer2.C;
import com.oplus.tbl.exoplayer2.effect.OooOo00_2;
import com.oplus.tbl.exoplayer2.o00O000_2;
import com.oplus.tbl.exoplayer2.o00OO_2;
import com.oplus.tbl.exoplayer2.oo0O_2;

import java.util.concurrent.Executor;

import effect.FrameShaderEffect;
import effect.FrameShaderProgram;
import effect.InputListenerDefaults;

import util.FrameSize;
import util.GlUtils;
import util.MediaSourceUtil;

/** 将视频融合的处理 交给代理 */
public final class DelegatingVideoRenderer extends FrameShaderProgram {
    public final long frameIntervalUs; // 视频帧时间的间隔(微秒)
    /**
     * Owns its own output buffers, and its errors are reported through its own OooOO0o.
     */
    public final FrameShaderProgram delegateRenderer;

    public final boolean hdrEnabled;

    /**
     * Null until the first input and again after a reset. Otherwise it holds the most recent
     * input, copied at that input's size.
     */
    public @Nullable o00OO_2 pendingFrame; // 缓存的上一个视频帧

    public long lastInputTimeUs;
    public long lastOutputTimeUs;

    public int frameCount;

    public DelegatingVideoRenderer(Context context, boolean isHdr, float fps) throws o00O000_2 {
        super(context, 1, isHdr);
        delegateRenderer = (FrameShaderProgram) new FrameShaderEffect(1).toShaderProgram(context, isHdr);
        hdrEnabled = isHdr;
        // For example, fps 25f gives 1E06F / 25 = 40000; the cast truncates any fraction.
        frameIntervalUs = (long) (1E06F / fps); // 视频帧时间的间隔(微秒)
        lastInputTimeUs = C.TIME_UNSET;
        lastOutputTimeUs = C.TIME_UNSET;
    }

    @Override
    public void OooO00o(o00OO_2 frame) {
        delegateRenderer.OooO00o(frame);
        super.OooO00o(frame);
    }

    @Override
    public void OooO0O0(Executor executor, OooOo00_2.OooO00o_2 listener) {
        super.OooO0O0(executor, listener);
        delegateRenderer.OooO0O0(executor, listener);
    }

    @Override
    public void OooO0OO(OooOo00_2.OooO0OO_2 listener) {
        super.OooO0OO(listener);
        delegateRenderer.OooO0OO(listener);
    }

    /**
     * Example: after a frame at 0, an input at 40000 emits the frame from 0 again through the
     * delegate at 0 + 40000 / 2 = 20000, then emits the frame at 40000. With no pending frame, as
     * on the first input after a reset, only the second output is produced.
     */
    @Override
    public void OooO0Oo(oo0O_2 expectedAssetLoader, o00OO_2 frame, long releaseTimeUs) {
        frameCount++;
        // 有缓存帧时，先由代理输出缓存帧，时间戳取两帧的中点
        if (hasPendingFrame(releaseTimeUs)) {
            renderDelegateFrame(
                    expectedAssetLoader,
                    lastInputTimeUs + (releaseTimeUs - lastInputTimeUs) / 2);
        }
        // 将当前帧缓存到 pendingFrame，再输出缓存的帧
        updatePendingFrame(expectedAssetLoader, frame, releaseTimeUs);
        // Reads the cache and lastInputTimeUs that updatePendingFrame has just written.
        renderPendingFrame(expectedAssetLoader);

        // OooOOOo().OooO00o receives the input only after both outputs have been queued.
        OooOOOo().OooO00o(frame);

        if (OooO00o.OooO0oO() > 0) {
            OooOOOo().a();
        }
    }

    @Override
    public void OooO0o0(OooOo00_2.OooO0O0_2 listener) {
        super.OooO0o0(listener);
        // The delegate gets its own listener that forwards to InputListenerDefaults, rather than
        // the caller's listener.
        delegateRenderer.OooO0o0(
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

    public final void renderPendingFrame(oo0O_2 assetLoader) {
        try {
            o00OO_2 frame = MediaSourceUtil.checkNotNull(pendingFrame); // 缓存的上一帧
            FrameSize frameSize = OooO(frame.OooO0Oo, frame.OooO0o0);
            OooO00o.OooO00o(assetLoader, frameSize.getWidth(), frameSize.getHeight()); // 生成对应宽度 高度的纹理
            o00OO_2 outputFrame = OooO00o.OooO0oo();
            GlUtils.focusFramebuffer(outputFrame.OooO0O0, outputFrame.OooO0Oo, outputFrame.OooO0o0);
            GlUtils.clearFrame();
            OooOO0(frame.OooO00o, lastInputTimeUs);
            OooOOo0().OooO0O0(outputFrame, lastInputTimeUs);
            lastOutputTimeUs = lastInputTimeUs;
        } catch (o00O000_2 | GlUtils.GlException e) {
            OooOO0o(e);
        }
    }

    /** 由代理将缓存帧绘制后输出 */
    public final void renderDelegateFrame(oo0O_2 assetLoader, long outputReleaseTimeUs) {
        try {
            o00OO_2 frame = MediaSourceUtil.checkNotNull(pendingFrame); // 缓存的上一帧
            FrameSize size = delegateRenderer.OooO(frame.OooO0Oo, frame.OooO0o0);
            delegateRenderer.OooO00o.OooO00o(assetLoader, size.getWidth(), size.getHeight());
            o00OO_2 outputFrame = delegateRenderer.OooO00o.OooO0oo();
            GlUtils.focusFramebuffer(outputFrame.OooO0O0, outputFrame.OooO0Oo, outputFrame.OooO0o0);
            GlUtils.clearFrame();
            delegateRenderer.OooOO0(frame.OooO00o, outputReleaseTimeUs);
            delegateRenderer.OooOOo0().OooO0O0(outputFrame, outputReleaseTimeUs);
            lastOutputTimeUs = outputReleaseTimeUs;
        } catch (o00O000_2 | GlUtils.GlException e) {
            delegateRenderer.OooOO0o(e);
        }
    }

    /** 将当前帧绘制到 pendingFrame 缓存 */
    public final void updatePendingFrame(oo0O_2 assetLoader, o00OO_2 frame, long frameReleaseTimeUs) {
        try {
            if (pendingFrame == null) {
                pendingFrame = assetLoader.a(GlUtils.createTexture(frame.OooO0Oo, frame.OooO0o0, hdrEnabled), frame.OooO0Oo, frame.OooO0o0); // 生成对应尺寸大小的帧buffer
            }
            o00OO_2 pendingFrame = MediaSourceUtil.checkNotNull(this.pendingFrame);
            // 帧的尺寸发生变化时，释放旧的缓存并按新尺寸重新生成
            if (pendingFrame.OooO0o0 != frame.OooO0o0 || pendingFrame.OooO0Oo != frame.OooO0Oo) {
                pendingFrame.OooO00o();
                pendingFrame = assetLoader.a(GlUtils.createTexture(frame.OooO0Oo, frame.OooO0o0, hdrEnabled), frame.OooO0Oo, frame.OooO0o0);
            }
            GlUtils.focusFramebuffer(pendingFrame.OooO0O0, pendingFrame.OooO0Oo, pendingFrame.OooO0o0);
            GlUtils.clearFrame();
            // 将本次传入的帧纹理绘制到缓存上
            OooOO0(frame.OooO00o, frameReleaseTimeUs);
            // Set only after the draw succeeded. The field is then written back so that a
            // reallocated buffer replaces the released one.
            lastInputTimeUs = frameReleaseTimeUs;
            this.pendingFrame = pendingFrame;
        } catch (o00O000_2 | GlUtils.GlException e) {
            OooOO0o(e);
        }
    }

    public final boolean hasPendingFrame(long expectedRenderTimeUs) {
        return pendingFrame != null;
    }

    /**
     * After this, the next input counts as the first: it gets no delegate frame and a new cache
     * allocation.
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
        super.b();
        resetState();
    }

    @Override
    public void c() {
        super.c();
        delegateRenderer.c();
        resetState();
    }

    @Override
    public void d() throws o00O000_2 {
        // Release errors here are thrown wrapped in o00O000_2, whereas resetState reports them via
        // OooOO0o. The timestamps are not reset.
        super.d();
        delegateRenderer.d();
        try {
            if (pendingFrame != null) {
                pendingFrame.OooO00o();
                pendingFrame = null;
            }
        } catch (GlUtils.GlException e) {
            throw new o00O000_2(e);
        }
    }
}
