/*
 * Audio renderer built on OooOO0_2 that adds bypass and offload switches, and may create a
 * TunnelSink when FormatUtil.getSpecialCodecType reports codec type 1 or 2. The format check in
 * OooOOOO consults these switches, licensing and direct-playback support before falling back to
 * the superclass. A sink is created in OooOoo, configured on the first output format, started and
 * stopped with the renderer, and discarded in onDisabled. Only a sink whose getType() is 2
 * receives output buffers, parameter changes, position resets, stream changes and tunnel-mode
 * messages. Message 10002 marks the tunnel ready and turns bypass on, which also makes
 * isSourceReady true.
 */
package audio.render;

import android.content.Context;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.tbl.exoplayer2.ExoPlaybackException;
import com.oplus.tbl.exoplayer2.audio.AudioSink;
import com.oplus.tbl.exoplayer2.audio.OooOOO_2;
import com.oplus.tbl.exoplayer2.o00000_2;
import com.oplus.tbl.exoplayer2.o0000_2;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import params.AudioParameters;

import app.media.DolbyCapability;
import app.media.source.TunnelSink;

import app.util2.AudioLicenseUtil;
import app.util2.FormatUtil;
import app.log.Logger;

import media.codec.CodecAdapter;
import media.codec.CodecSpec;
import media.codec.DecoderUtil;
import media.codec.ItemSource;

import common.MimeTypes;

public class MediaCodecAudioRenderer extends OooOOO_2 implements BypassControl, OutputFormatListener, OffloadControl {
    /**
     * The tag includes the id of the thread that constructed the renderer.
     */
    public String logTag = "TBLMediaCodecAudioRenderer_ins_" + Thread.currentThread().getId();

    /**
     * Set by setBypassEnabled or by message 10002 carrying true; while it is true, OooOOOO returns
     * o0000_2.OooO00o(0) for every audio format.
     */
    public AtomicBoolean bypassEnabled;

    /**
     * When false, offload-capable formats that pass supportsDirectPlayback are given
     * o0000_2.OooO00o(0) by OooOOOO.
     */
    public AtomicBoolean offloadEnabled;

    public Context appContext;

    /**
     * 当前音频源是否已就绪。
     */
    public boolean tunnelReady = false;

    /**
     * Null until OooOoo sees codec type 1 or 2; set back to null in onDisabled.
     */
    public TunnelSink tunnelRenderer = null;

    public MediaCodecAudioRenderer(Context context, ItemSource mediaCodecSelector,  boolean enableDecoderFallback, @Nullable Handler eventHandler, @Nullable com.oplus.tbl.exoplayer2.audio.OooO0O0_2 eventListener, AudioSink audioSink) {
        this(context, CodecSpec.Option.DEFAULT, mediaCodecSelector, enableDecoderFallback, eventHandler, eventListener, audioSink);
    }

    public MediaCodecAudioRenderer(Context context, CodecSpec.Option option, ItemSource mediaCodecSelector,  boolean enableDecoderFallback, @Nullable Handler eventHandler, @Nullable com.oplus.tbl.exoplayer2.audio.OooO0O0_2 eventListener, AudioSink audioSink) {
        super(context, option, mediaCodecSelector, enableDecoderFallback, eventHandler, eventListener, audioSink);

        this.appContext = context;
        bypassEnabled = new AtomicBoolean(false);
        offloadEnabled = new AtomicBoolean(false);
    }

    @Override
    public int OooOOOO(ItemSource itemSource, o00000_2 format) throws DecoderUtil.DecoderQueryException {
        String mime = format.OooOoO;
        // The checks run in order: non-audio and bypass give 0, an unlicensed mime gives 5, and
        // otherwise the superclass decides.
        if (!MimeTypes.isAudio(mime)) {
            return o0000_2.OooO00o(0);
        }
        if (isBypassEnabled()) {
            return o0000_2.OooO00o(0);
        }
        if (AudioLicenseUtil.isUnlicensed(mime)) {
            // 该mime类型没有版权
            Logger.log(logTag, "Audio format has no copyright," + "mime type: " + mime);
            return o0000_2.OooO00o(5);
        }

        int supportResult = super.OooOOOO(itemSource, format);
        Logger.log(logTag, "Audio format support with mime type: " + mime + ", support: " + supportResult);
        boolean offloadFormatSupported = FormatUtil.supportsOffload(format);

        // Example: "audio/flac" with offload support while offload is disabled returns 0, whatever
        // the superclass reported.
        if (offloadFormatSupported && !isOffloadEnabled()) {
            if (supportsDirectPlayback(format)) {
                return o0000_2.OooO00o(0);
            }
        }
        return supportResult;
    }

    public boolean isBypassEnabled() {
        return bypassEnabled.get();
    }

    @Override
    public void setBypassEnabled(boolean bypass) {
        // The comparison only skips a write of an equal value; the resulting flag is the same as a
        // plain set.
        if (bypassEnabled.get() != bypass) {
            bypassEnabled.set(bypass);
        }
    }

    @Override
    public void setOffloadEnabled(boolean offload) {
        if (offloadEnabled.get() != offload) {
            offloadEnabled.set(offload);
        }
    }

    @Override
    public void onParametersChanged(@NonNull AudioParameters parameters) {
        // Only a type-2 sink receives parameters; other sinks and a null sink ignore them.
        if (tunnelRenderer != null && tunnelRenderer.getType() == 2) {
            tunnelRenderer.setParameters(parameters);
        }
    }

    @Override
    public boolean isOffloadEnabled() {
        return offloadEnabled.get();
    }


    @Override
    public void OooOo00() {
        super.OooOo00();
        if (tunnelRenderer != null && tunnelRenderer.getType() == 2) {
            tunnelRenderer.onStreamChange();
        }
    }

    @Override
    public void handleMessage(int messageType, @Nullable Object message) throws ExoPlaybackException {
        if (messageType == 10002) {
            if (message != null) {
                // A non-Boolean message throws ClassCastException here. False clears tunnelReady
                // but leaves bypassEnabled as it was.
                tunnelReady = (boolean) message;
                if (tunnelReady) {
                    bypassEnabled.set(true);
                }
                return;
            }
        } else if (messageType == 10005) {
            if (message != null) {
                setTunnelMode((Boolean) message);
                return;
            }
        }
        // Reached for other message types and for 10002 or 10005 with a null message.
        super.handleMessage(messageType, message);
    }

    @Override
    public boolean isSourceReady() {
        // A ready tunnel counts as ready even when the superclass would report otherwise.
        return tunnelReady || super.isSourceReady();
    }

    public void setTunnelMode(boolean tunnelMode) {
        if (tunnelRenderer != null && tunnelRenderer.getType() == 2) {
            tunnelRenderer.setTunnelMode(tunnelMode);
        }
    }

    @Override
    public void OooOo0o(@NonNull o00000_2 format, @Nullable MediaFormat mediaFormat) throws ExoPlaybackException {
        if (tunnelRenderer != null && tunnelRenderer.getType() == 2) {
            // For a type-2 sink the superclass gets the rewritten format, and the sink is compared
            // against it too.
            o00000_2 newFormat = FormatUtil.instantiateBcapExtension(format, true);
            super.OooOo0o(newFormat, mediaFormat);
            Logger.log(logTag, "onOutputFormatChanged: with altered encode delay [" + format.OoooO0O + " -> " + newFormat.OoooO0O + "], " + "format " + format + ", new " + newFormat );

            // Runs after the superclass has already taken the new format. A format equal to the
            // sink's own passes; a differing one throws.
            if (tunnelRenderer.getFormat() != null && !tunnelRenderer.getFormat().equals(newFormat)) {
                throw new IllegalStateException("Unsupported audio format change during playback.");
            }

            if (tunnelRenderer.getFormat() == null) {
                // The first output format sets up the sink in the order init, setFormat,
                // configure.
                tunnelRenderer.init();
                tunnelRenderer.setFormat(newFormat);
                tunnelRenderer.configure();
            }
        } else {
            super.OooOo0o(format, mediaFormat);
            Logger.log(logTag, "onOutputFormatChanged: format = " + format);
        }
    }

    @Override
    public void OooOoo(CodecAdapter codecAdapter, CodecSpec codecSpec, o00000_2 format, @Nullable MediaCrypto mediaCrypto, float operatingRate) {
        // The codec type is read from the original format, while the superclass is configured with
        // the format returned by dropLastTrack.
        o00000_2 newFormat = FormatUtil.dropLastTrack(format);
        int codecType = FormatUtil.getSpecialCodecType(format);
        // Other codec types leave any existing sink in place.
        if (codecType == 1 || codecType == 2) {
            if (tunnelRenderer != null) {
                // An existing sink is stopped and init is called on it before the new sink
                // replaces it.
                tunnelRenderer.stop();
                tunnelRenderer.init();
            }
            tunnelRenderer = new TunnelSink(appContext, codecType);
            tunnelRenderer.start();
        }
        super.OooOoo(codecAdapter, codecSpec, newFormat, mediaCrypto, operatingRate);
    }

    @Override
    public boolean OooOooo(long positionUs, long elapsedUs, @Nullable CodecSpec codecSpec, @Nullable ByteBuffer byteBuffer, int bufferIndex, int bufferFlags, int sampleCount, long bufferTimeUs, boolean decodeOnly, boolean lastBuffer, @NonNull o00000_2 format) throws ExoPlaybackException {
        if (tunnelRenderer != null && tunnelRenderer.getType() == 2) {
            // When the type-2 sink rejects the buffer, false is returned and the superclass does
            // not process the buffer in this call.
            if (!tunnelRenderer.write(bufferTimeUs, byteBuffer, o000000())) {
                return false;
            }
        }
        return super.OooOooo(positionUs, elapsedUs, codecSpec, byteBuffer, bufferIndex, bufferFlags, sampleCount, bufferTimeUs, decodeOnly, lastBuffer, format);
    }

    // 判断是否可以原声播放
    public final boolean supportsDirectPlayback(o00000_2 format) {
        // Mime decides: mp4a-latm is accepted unless its codec type is 1, mpeg and flac always,
        // opus and vorbis only when DolbyCapability.isSupported(). Any other mime, a null format
        // or a null mime gives false.
        if (format != null && format.OooOoO != null) {
            switch (format.OooOoO) {
                case "audio/mp4a-latm":{
                    int profile = FormatUtil.getSpecialCodecType(format);
                    return profile != 1;
                }
                case "audio/mpeg":
                case "audio/flac":{
                    return true;
                }
                case "audio/opus":
                case "audio/vorbis":{
                    return DolbyCapability.isSupported();
                }
            }
        }
        return false;
    }

    @Override
    public void onPositionReset(long positionUs, boolean joining) throws ExoPlaybackException {
        super.onPositionReset(positionUs, joining);
        // The superclass resets first, then the type-2 sink gets the same position and joining
        // flag.
        if (tunnelRenderer != null && tunnelRenderer.getType() == 2) {
            tunnelRenderer.onPositionReset(positionUs, joining);
        }
    }

    @Override
    public void onStarted() {
        // Any existing sink, whatever its type, starts before the superclass.
        if (tunnelRenderer != null ) {
            tunnelRenderer.start();
        }
        super.onStarted();
    }

    @Override
    public void onStopped() {
        // The sink is stopped before the superclass stops.
        if (tunnelRenderer != null ) {
            tunnelRenderer.stop();
        }
        super.onStopped();
    }

    @Override
    public void onDisabled() {
        if (tunnelRenderer != null ) {
            // The sink is stopped and its track released. The next OooOoo call with codec type 1 or
            // 2 creates a new sink.
            tunnelRenderer.stop();
            tunnelRenderer.init();
            tunnelRenderer = null;
        }

        super.onDisabled();
    }
}
