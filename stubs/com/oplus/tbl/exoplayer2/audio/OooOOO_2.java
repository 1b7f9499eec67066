/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.audio;

import android.content.Context;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.oplus.tbl.exoplayer2.ExoPlaybackException;
import com.oplus.tbl.exoplayer2.Renderer;
import com.oplus.tbl.exoplayer2.o00000_2;
import com.oplus.tbl.exoplayer2.o0000_2;
import com.oplus.tbl.exoplayer2.o000O00_2;

import java.nio.ByteBuffer;

import media.codec.CodecAdapter;
import media.codec.CodecSpec;
import media.codec.DecoderUtil;
import media.codec.ItemSource;

/** The MediaCodec audio renderer: it keeps its output format and state; the codec loop that drives it is not rebuilt. */
public class OooOOO_2 implements Renderer, o000O00_2.OooO0O0_2 {
    private int state;
    @Nullable
    public o00000_2 outputFormat;

    public OooOOO_2(Context context, CodecSpec.Option codecAdapterFactory, ItemSource codecSelector,
                    boolean enableDecoderFallback, @Nullable Handler eventHandler,
                    @Nullable OooO0O0_2 eventListener, AudioSink audioSink) {
    }

    /** Format support: 4 (handled) when a decoder exists for the MIME type, else 1. */
    public int OooOOOO(ItemSource codecSelector, o00000_2 format) throws DecoderUtil.DecoderQueryException {
        return o0000_2.OooO00o(codecSelector.loadItems(format.OooOoO, false, false).isEmpty() ? 1 : 4);
    }

    /** The stream changed. */
    public void OooOo00() {
    }

    @Override
    public void handleMessage(int messageType, @Nullable Object message) throws ExoPlaybackException {
    }

    public boolean isSourceReady() {
        return false;
    }

    /** The output format changed. */
    public void OooOo0o(o00000_2 format, @Nullable MediaFormat mediaFormat) throws ExoPlaybackException {
        outputFormat = format;
    }

    /** Configures the codec for a format. */
    public void OooOoo(CodecAdapter codecInfo, CodecSpec codec, o00000_2 format, @Nullable MediaCrypto crypto, float operatingRate) {
    }

    /** Processes one output buffer; true when it was consumed. */
    public boolean OooOooo(long positionUs, long elapsedRealtimeUs, @Nullable CodecSpec codec, @Nullable ByteBuffer buffer,
                           int bufferIndex, int bufferFlags, int sampleCount, long bufferPresentationTimeUs,
                           boolean isDecodeOnlyBuffer, boolean isLastBuffer, o00000_2 format) throws ExoPlaybackException {
        return true;
    }

    /** The output stream offset in microseconds (0: the stream loop that moves it is not rebuilt). */
    public long o000000() {
        return 0;
    }

    public void onPositionReset(long positionUs, boolean joining) throws ExoPlaybackException {
    }

    public void onStarted() {
        state = 2;
    }

    public void onStopped() {
        state = 1;
    }

    public void onDisabled() {
        state = 0;
    }

    @Override
    public int getTrackType() {
        return 1;
    }

    @Override
    public int getState() {
        return state;
    }
}
