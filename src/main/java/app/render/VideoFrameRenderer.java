/*
 * Copies each incoming video texture into a held frame (pendingFrame) and draws that frame into a
 * pooled output texture stamped with its presentation time. When a frame from the previous call is
 * still held, it first has backupRenderer emit an extra output at the midpoint between the
 * previous and current sample times, pairing the previous frame with the current input.
 * pendingFrame and lastSampleTimeUs carry state from one OooO0Oo call to the next, and that call
 * runs its steps in a fixed order: backup render, queue, then pending render. Lifecycle overrides
 * forward to backupRenderer and drop the held frame.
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
import com.oplus.tbl.exoplayer2.oo0O_2;

import java.util.concurrent.Executor;

import processor.BaseFrameProcessor;
import processor.InputListeners;

import util.MediaSourceUtil;
import common.RenderTarget;
import common.RenderUtil;

/**
 * 视频帧渲染器。
 *
 *  自定义视频帧渲染。
 */
public class VideoFrameRenderer extends BaseFrameProcessor {

    /**
     * 渲染器后备方案。
     */
    public final BackupVideoRenderer backupRenderer;

    /**
     * 帧间隔。单位：us
     */
    public final long frameIntervalUs;
    /**
     * Passed to RenderUtil.createTexture whenever queueFrame creates the held frame's texture.
     */
    public final boolean fallbackEnabled;

    // 状态变量

    public int frameCount;

    /**
     * 待渲染视频帧。
     */
    @Nullable
    public o00OO_2 pendingFrame;

    /**
     * Time of the last emitted output: the sample time after renderPendingFrame, or the midpoint
     * after renderBackupFrame; TIME_UNSET after a reset.
     */
    public long lastRenderTimeUs;

    /**
     * Presentation time of the frame now held in pendingFrame. It is only advanced after
     * queueFrame draws successfully, so it is the "previous frame" time used for the next
     * midpoint.
     */
    public long lastSampleTimeUs;

    public VideoFrameRenderer(
            Context context,
            boolean enableDecoderFallback,
            @FloatRange(from = 0) float playbackSpeed,
            float outputFrameRate) throws o00O000_2 {
        // Both this processor and its backup get the same decoder-fallback flag; only the backup
        // receives playbackSpeed.
        super(context, 1, enableDecoderFallback);
        backupRenderer = new BackupVideoRenderer(context, enableDecoderFallback, playbackSpeed, false);

        this.fallbackEnabled = enableDecoderFallback;
        // Example: 30 fps gives 1_000_000f / 30 = 33333.33, truncated to 33333 us; a rate of 0
        // gives Infinity, which the cast turns into Long.MAX_VALUE.
        frameIntervalUs = (long) (1_000_000f / outputFrameRate);
        lastRenderTimeUs = C.TIME_UNSET;
        lastSampleTimeUs = C.TIME_UNSET;
    }

    /**
     * The texture goes to the backup before this processor, so both see every texture passed in.
     */
    @Override
    public void OooO00o(@NonNull o00OO_2 texture) {
        backupRenderer.OooO00o(texture);
        super.OooO00o(texture);
    }

    @Override
    public void OooO0O0(@NonNull Executor executor, @NonNull OooOo00_2.OooO00o_2 listener) {
        super.OooO0O0(executor, listener);
        backupRenderer.OooO0O0(executor, listener);
    }

    @Override
    public void OooO0OO(@NonNull OooOo00_2.OooO0OO_2 listener) {
        super.OooO0OO(listener);
        backupRenderer.OooO0OO(listener);
    }


    @SuppressLint("LongLogTag")
    @Override
    public void OooO0Oo(@NonNull oo0O_2 provider, @NonNull o00OO_2 inputTexture, long presentationTimeUs) {

        // Counts frames since the last releasePendingFrame, which resets it to 0.
        frameCount++;
        // Example: previous sample 1_000_000 us, current 1_033_333 us gives 1_000_000 + 33333 / 2
        // = 1_016_666 us (integer division).
        if (hasPendingFrame(presentationTimeUs)) {
            // 渲染前一帧到 0.5帧位置
            long backupFrameTime = (/*前一帧*/lastSampleTimeUs + ((/*当前帧时间*/presentationTimeUs - /*前一帧*/lastSampleTimeUs) / 2)) /*0.5帧*/;
            // Must run before queueFrame, which overwrites the held frame and lastSampleTimeUs
            // with the current frame.
            renderBackupFrame(provider, inputTexture,  backupFrameTime);
        }
        queueFrame(provider, inputTexture, presentationTimeUs);
        // By now lastSampleTimeUs equals presentationTimeUs, provided queueFrame succeeded, so the
        // output is stamped with the current frame's time.
        renderPendingFrame(provider);

        getInputListener().OooO00o(inputTexture);


        // One output texture was just taken from the pool, so a() is signalled only if another is
        // still free.
        if (outputTexturePool.freeTextureCount() > 0) {
            getInputListener().a();
        }
    }

    @Override
    public void OooO0o0(@NonNull OooOo00_2.OooO0O0_2 processorListener) {
        super.OooO0o0(processorListener);
        // Each callback forwards to an InputListeners helper with the anonymous listener itself as
        // its argument, not processorListener.
        backupRenderer.OooO0o0(new OooOo00_2.OooO0O0_2() {
            @Override
            public void OooO00o(o00OO_2 texture) {
                InputListeners.onFrameProcessed(this, texture);
            }

            @Override
            public void OooO0OO() {
                InputListeners.onFlush(this);
            }

            @Override
            public void a() {
                InputListeners.onReady(this);
            }
        });
    }


    @SuppressLint("LongLogTag")
    public final void renderPendingFrame(oo0O_2 provider) {
        try {
            // Requires a held frame; queueFrame has created it on the first call if it could.
            final o00OO_2 pendingFrame = MediaSourceUtil.checkNotNull(this.pendingFrame);
            // Output size comes from configure on the held frame's OooO0Oo and OooO0o0, which
            // queueFrame sets to the input's width and height.
            final RenderTarget target = configure(pendingFrame.OooO0Oo, pendingFrame.OooO0o0);
            outputTexturePool.ensureConfigured(provider, target.getWidth(), target.getHeight());
            o00OO_2 renderFrame = outputTexturePool.useTexture();
            RenderUtil.focusFramebuffer(renderFrame.OooO0O0, renderFrame.OooO0Oo, renderFrame.OooO0o0);
            RenderUtil.clearBuffers();

            drawFrame(pendingFrame.OooO00o, lastSampleTimeUs);

            getOutputListener().OooO0O0(renderFrame, lastSampleTimeUs);
            lastRenderTimeUs = lastSampleTimeUs;
        } catch (o00O000_2 | RenderUtil.RenderException e) {
            onError(e);
        }
    }

    public final boolean hasPendingFrame(long presentationTimeUs) {
        return pendingFrame != null;
    }

    @SuppressLint("LongLogTag")
    public final void renderBackupFrame(oo0O_2 provider, o00OO_2 inputTexture, long timeUs) {
        try {
            final o00OO_2 pendingFrame = MediaSourceUtil.checkNotNull(this.pendingFrame);
            // Sizing and the texture pool come from the backup renderer, based on the previous
            // frame held here.
            final RenderTarget target = backupRenderer.configure(pendingFrame.OooO0Oo, pendingFrame.OooO0o0);
            backupRenderer.outputTexturePool.ensureConfigured(provider, target.getWidth(), target.getHeight());
            o00OO_2 renderFrame = backupRenderer.outputTexturePool.useTexture();
            RenderUtil.focusFramebuffer(renderFrame.OooO0O0, renderFrame.OooO0Oo, renderFrame.OooO0o0);
            RenderUtil.clearBuffers();

            // Both halves of the pair, the previous held frame and the current input, carry the
            // same midpoint time.
            final TimedBuffer pendingTimedFrame = new TimedBuffer(pendingFrame, timeUs);// 前一帧（0.5帧）
            final TimedBuffer backupTimedFrame = new TimedBuffer(inputTexture, timeUs);
            BufferPair bufferPair = new BufferPair(pendingTimedFrame, backupTimedFrame);
            backupRenderer.setFramePair(bufferPair);
            backupRenderer.getOutputListener().OooO0O0(renderFrame, /*取前一帧（0.5帧）*/timeUs);
            lastRenderTimeUs = timeUs;
        } catch (o00O000_2 | RenderUtil.RenderException e) {
            // Errors here are reported through the backup's onError, not this processor's.
            backupRenderer.onError(e);
        }
    }

    @SuppressLint("LongLogTag")
    public final void queueFrame(oo0O_2 provider, o00OO_2 inputTexture, long timeUs) {
        try {
            if (pendingFrame == null) {
                int textureId = RenderUtil.createTexture(inputTexture.OooO0Oo, inputTexture.OooO0o0, fallbackEnabled);
                // This assigns the field directly, since the local of the same name is only
                // declared below.
                pendingFrame = provider.a(
                        textureId,
                        inputTexture.OooO0Oo,/*宽度和目标一致*/
                        inputTexture.OooO0o0 /*高度和目标一致*/
                );
            }
            o00OO_2 pendingFrame = MediaSourceUtil.checkNotNull(this.pendingFrame);
            // On a size change, OooO00o is called on the old frame and a new texture of the
            // input's size replaces it; the field is only updated at the end, after drawing.
            if (pendingFrame.OooO0o0 != inputTexture.OooO0o0 ||
                    pendingFrame.OooO0Oo != inputTexture.OooO0Oo) {
                pendingFrame.OooO00o();

                int textureId = RenderUtil.createTexture(inputTexture.OooO0Oo, inputTexture.OooO0o0, fallbackEnabled);
                pendingFrame = provider.a(
                        textureId,
                        inputTexture.OooO0Oo,/*宽度和目标一致*/
                        inputTexture.OooO0o0 /*高度和目标一致*/
                );
            }

            RenderUtil.focusFramebuffer(pendingFrame.OooO0O0, pendingFrame.OooO0Oo, pendingFrame.OooO0o0);
            RenderUtil.clearBuffers();

            drawFrame(inputTexture.OooO00o, timeUs);

            // The timestamp and the field only change if the draw completed without an exception.
            lastSampleTimeUs = timeUs;
            this.pendingFrame = pendingFrame;
        } catch (o00O000_2 | RenderUtil.RenderException e) {
            // onRendererError
            onError(e);
        }
    }

    public final void releasePendingFrame() {
        try {
            if (pendingFrame != null) {
                pendingFrame.OooO00o();
                pendingFrame = null;
            }
        } catch (RenderUtil.RenderException e) {
            // onRendererError
            onError(e);
        }
        // These resets run even when OooO00o throws, so timing state always starts from TIME_UNSET
        // afterwards.
        lastRenderTimeUs = C.TIME_UNSET;
        lastSampleTimeUs = C.TIME_UNSET;
        frameCount = 0;
    }


    @Override
    public void b() {
        super.b();
        releasePendingFrame();
    }

    @Override
    public void c() {
        // Unlike b(), this also forwards to the backup renderer.
        super.c();
        backupRenderer.c();
        releasePendingFrame();
    }

    @Override
    public void d() throws o00O000_2 {
        // Only the held frame is dropped here; timestamps and frameCount keep their values, unlike
        // releasePendingFrame.
        super.d();
        backupRenderer.d();
        try {
            if (pendingFrame != null) {
                pendingFrame.OooO00o();
                pendingFrame = null;
            }
        } catch (RenderUtil.RenderException e) {
            // RenderException is wrapped so callers see only the o00O000_2 declared by this
            // method.
            throw new o00O000_2(e);
        }
    }

}
