/*
 * Renders each incoming video frame, and when an earlier frame is held, it first emits an extra
 * frame halfway between the two timestamps. The held frame lives in pendingFrame, a texture this
 * class owns. queueFrame copies each new frame into it, renderPendingFrame draws it into a pooled
 * output texture, and renderInterpolated blends it with the new frame through effectManager. The
 * timestamps of the held frame and the last emitted frame are state shared by these steps, and
 * resetState clears them along with the held texture. Listener registration and lifecycle calls
 * are forwarded to both this program and effectManager.
 */
package app.render;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.tbl.exoplayer2.C;
import com.oplus.tbl.exoplayer2.effect.OooOo00_2;
import com.oplus.tbl.exoplayer2.o00O000_2;
import com.oplus.tbl.exoplayer2.o00OO_2;

import java.util.concurrent.Executor;

import glprogram.BaseGlProgram;
import glprogram.InputListenerDefaults;

import glutil.GlHelper;
import util.MediaSourceUtil;
import glutil.Size;

/**
 * 视频帧渲染器
 */
public class FrameRenderer extends BaseGlProgram {
    /** 本地特效管理器 */
    public final InterpolationProgram effectManager;
    /**
     * Copy of the most recent input frame, kept between calls so the next frame can be
     * interpolated against it. It is null until the first frame is queued, and again after
     * resetState or d.
     */
    public @Nullable
    o00OO_2 pendingFrame;
    /**
     * Microseconds per frame. For a frameRate of 30, 1_000_000f / 30 = 33333.3, which truncates to
     * 33333.
     */
    public final long frameIntervalUs;
    /**
     * Timestamp of the last frame handed to an output listener, whether the held frame or an
     * interpolated one.
     */
    public long lastReleaseTimeUs;
    /**
     * Timestamp of the content currently in pendingFrame, or C.TIME_UNSET when nothing is held.
     */
    public long lastFrameTimeUs;
    /**
     * Counts the frames received since construction or the last resetState.
     */
    public int frameCount;
    public final boolean enabled;

    public FrameRenderer(Context context, boolean enabled, @FloatRange(from = 0f) float scaleX, float frameRate) throws o00O000_2 {
        super(context, 1, enabled);
        effectManager = new InterpolationProgram(context, enabled, scaleX);
        this.enabled = enabled;
        frameIntervalUs = (long) (1_000_000f / frameRate);
        lastReleaseTimeUs = C.TIME_UNSET;
        lastFrameTimeUs = C.TIME_UNSET;
    }

    @Override
    public void OooO00o(@NonNull o00OO_2 frame) {
        effectManager.OooO00o(frame);
        super.OooO00o(frame);
    }

    @Override
    public void OooO0O0(@NonNull Executor executor, @NonNull OooOo00_2.OooO00o_2 listener) {
        // Both programs register the same executor and listener, so interpolated and regular
        // output reach one listener.
        super.OooO0O0(executor, listener);
        effectManager.OooO0O0(executor, listener);
    }

    @Override
    public void OooO0OO(@NonNull OooOo00_2.OooO0OO_2 listener) {
        super.OooO0OO(listener);
        effectManager.OooO0OO(listener);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void OooO0Oo(@NonNull com.oplus.tbl.exoplayer2.oo0O_2 frameRender, @NonNull o00OO_2 frame, long timeUs) {
        frameCount++;
        // With a held frame at 1000 us and a new frame at 1400 us, the extra frame gets 1000 + 400
        // / 2 = 1200 us. The first frame after a reset skips this step because nothing is held.
        if (hasPendingFrame(timeUs)) {
            // 有未渲染的视频帧，则在和当前帧中间位置，添加新一帧
            long averageTimeUs = lastFrameTimeUs + (timeUs - lastFrameTimeUs) / 2;
            // Order matters here: this must read pendingFrame before queueFrame overwrites it with
            // the new frame.
            renderInterpolated(frameRender, frame, averageTimeUs);
        }
        queueFrame(frameRender, frame, timeUs);
        // pendingFrame now holds the new frame and lastFrameTimeUs equals timeUs, so the new frame
        // is emitted at its own timestamp.
        renderPendingFrame(frameRender);

        getInputListener().OooO00o(frame);
        // The second call to the input listener is made only while the pool still has a free
        // texture.
        if (texturePool.freeTextureCount() > 0) {
            getInputListener().a();
        }
    }

    @Override
    public void OooO0o0(@NonNull OooOo00_2.OooO0O0_2 listener) {
        super.OooO0o0(listener);
        // 内部特效的输入回调只使用默认实现
        effectManager.OooO0o0(new OooOo00_2.OooO0O0_2() {
            @Override
            public void OooO00o(o00OO_2 canvas) {
                InputListenerDefaults.onInputFrameProcessed(this, canvas);
            }

            @Override
            public void OooO0OO() {
                InputListenerDefaults.onFlush(this);
            }

            @Override
            public void a() {
                InputListenerDefaults.onReadyToAcceptInputFrame(this);
            }
        });
    }

    /**
     * 渲染未处理的视频帧
     */
    @SuppressLint("LongLogTag")
    public final void renderPendingFrame(com.oplus.tbl.exoplayer2.oo0O_2 frameRender) {
        try {
            // Reads the held frame, not the frame passed to OooO0Oo; on the normal path queueFrame
            // has just filled it.
            o00OO_2 inputFrame = MediaSourceUtil.checkNotNull(pendingFrame);
            Size inputSize = configure(inputFrame.OooO0Oo, inputFrame.OooO0o0);
            texturePool.ensureConfigured(frameRender, inputSize.getWidth(), inputSize.getHeight());

            o00OO_2 outputFrame = texturePool.useTexture();
            GlHelper.focusFramebuffer(outputFrame.OooO0O0, outputFrame.OooO0Oo, outputFrame.OooO0o0);
            GlHelper.clearBuffers();

            drawFrame(inputFrame.OooO00o, lastFrameTimeUs);
            getOutputListener().OooO0O0(outputFrame, lastFrameTimeUs);
            lastReleaseTimeUs = lastFrameTimeUs;
        } catch (o00O000_2 | GlHelper.GlException e) {
            // Failures go to onError instead of being thrown, so a failed draw leaves
            // lastReleaseTimeUs unchanged.
            onError(e);
        }
    }

    public final boolean hasPendingFrame(long timeUs) {
        if (pendingFrame == null) {
            return false;
        }
        return true;
    }

    /**
     * 根据标准帧，渲染添加一帧
     */
    @SuppressLint("LongLogTag")
    public final void renderInterpolated(com.oplus.tbl.exoplayer2.oo0O_2 frameRender, o00OO_2 normalFrame, long timeUs) {
        try {
            o00OO_2 inputFrame = MediaSourceUtil.checkNotNull(pendingFrame);
            Size inputSize = effectManager.configure(inputFrame.OooO0Oo, inputFrame.OooO0o0);
            effectManager.texturePool.ensureConfigured(frameRender, inputSize.getWidth(), inputSize.getHeight());

            o00OO_2 outputFrame = effectManager.texturePool.useTexture();
            // Both buffers carry the same midpoint timestamp. The previous side wraps the held
            // frame and the current side wraps the incoming one.
            TimedBuffer previousTimedBitmap = new TimedBuffer(inputFrame, timeUs);
            TimedBuffer currentTimedBitmap = new TimedBuffer(normalFrame, timeUs);
            BufferPair framePair = new BufferPair(previousTimedBitmap, currentTimedBitmap);
            effectManager.drawInterpolated(framePair, outputFrame);
            effectManager.getOutputListener().OooO0O0(outputFrame, timeUs);
            lastReleaseTimeUs = timeUs;
        } catch (o00O000_2 | GlHelper.GlException e) {
            // Failures on this path are reported through effectManager, not through this program.
            effectManager.onError(e);
        }
    }

    /**
     * 本地排队一帧
     */
    @SuppressLint("LongLogTag")
    public final void queueFrame(com.oplus.tbl.exoplayer2.oo0O_2 frameRender, o00OO_2 normalFrame, long timeUs) {
        try {
            // The held texture is created lazily from the first frame's OooO0Oo and OooO0o0.
            if (pendingFrame == null) {
                int textureId = GlHelper.createTexture(normalFrame.OooO0Oo, normalFrame.OooO0o0, enabled);
                pendingFrame = frameRender.a(textureId, normalFrame.OooO0Oo, normalFrame.OooO0o0);
            }

            o00OO_2 inputFrame = MediaSourceUtil.checkNotNull(pendingFrame);
            // If the incoming frame's OooO0Oo or OooO0o0 differs from the held texture, the old
            // texture is released through OooO00o and a matching one is created.
            if (inputFrame.OooO0o0 != normalFrame.OooO0o0 || inputFrame.OooO0Oo != normalFrame.OooO0Oo) {
                inputFrame.OooO00o();
                int textureId = GlHelper.createTexture(normalFrame.OooO0Oo, normalFrame.OooO0o0, enabled);
                inputFrame = frameRender.a(textureId, normalFrame.OooO0Oo, normalFrame.OooO0o0);
            }

            GlHelper.focusFramebuffer(inputFrame.OooO0O0, inputFrame.OooO0Oo, inputFrame.OooO0o0);
            GlHelper.clearBuffers();

            // Draws the incoming texture into the held framebuffer, so pendingFrame becomes a copy
            // that lasts until the next call.
            drawFrame(normalFrame.OooO00o, timeUs);
            lastFrameTimeUs = timeUs;
            // Assigned last, so later calls see the replacement texture made by the size check.
            pendingFrame = inputFrame;
        } catch (o00O000_2 | GlHelper.GlException e) {
            onError(e);
        }
    }

    /**
     * Releases the held texture and forgets both timestamps, so the next frame is treated as the
     * first and gets no interpolated predecessor.
     */
    public final void resetState() {
        try {
            if (pendingFrame != null) {
                pendingFrame.OooO00o();
                pendingFrame = null;
            }
        } catch (GlHelper.GlException e) {
            onError(e);
        }
        lastReleaseTimeUs = C.TIME_UNSET;
        lastFrameTimeUs = C.TIME_UNSET;
        frameCount = 0;
    }

    // region 管道操作
    @Override
    public void b() {
        super.b();
        resetState();
    }

    @Override
    public void c() {
        super.c();
        // Unlike b, this also passes c on to effectManager before dropping local state.
        effectManager.c();
        resetState();
    }

    @Override
    public void d() throws o00O000_2 {
        // Releases both programs, then the held texture. A GL failure here is rethrown as
        // o00O000_2 instead of going to onError, and the timestamps are left as they are.
        super.d();
        effectManager.d();
        try {
            if (pendingFrame != null) {
                pendingFrame.OooO00o();
                pendingFrame = null;
            }
        } catch (GlHelper.GlException e) {
            throw new o00O000_2(e);
        }
    }
    // endregion
}
