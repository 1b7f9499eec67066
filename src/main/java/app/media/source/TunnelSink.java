/*
 * The calls go in this order: init, configure, then start or stop, write and the reset hooks. init
 * releases any old track, configure builds a new one from format, and write pushes PCM into it.
 * started is shared state: start and stop set it even when there is no track, and configure and
 * onPositionReset read it, so a track built or flushed after start plays at once. With no track,
 * write returns true without writing.
 */
package app.media.source;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import androidx.annotation.Nullable;

import com.oplus.tbl.exoplayer2.o00000_2;

import java.nio.ByteBuffer;

import params.AudioParameters;

/**
 * Plays decoded 16-bit stereo PCM of a special codec (1 binaural, 2 bcap2) on an AudioTrack of
 * its own, at the sample rate of its format.
 */
public final class TunnelSink {

    public final Context context;
    public final int type;
    @Nullable
    public o00000_2 format;
    @Nullable
    public AudioParameters parameters;
    public boolean tunnelMode;
    /**
     * Remembers a start even when no track exists yet.
     */
    public boolean started;
    @Nullable
    public AudioTrack audioTrack;

    public TunnelSink(Context context, int codecType) {
        this.context = context;
        this.type = codecType;
    }

    public int getType() {
        return type;
    }

    @Nullable
    public o00000_2 getFormat() {
        return format;
    }

    public void setFormat(@Nullable o00000_2 format) {
        this.format = format;
    }

    public void setParameters(AudioParameters parameters) {
        this.parameters = parameters;
    }

    public void setTunnelMode(boolean tunnelMode) {
        this.tunnelMode = tunnelMode;
    }

    /** Drops any previous track. */
    public void init() {
        // Call this before configure whenever a track exists, because configure replaces the field
        // without releasing the old track.
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }

    public void configure() {
        // format.OoooO00 is used as the rate when it is positive. A null format, or a value of 0,
        // gives 48000.
        int sampleRate = format != null && format.OoooO00 > 0 ? format.OoooO00 : 48000;
        AudioFormat audioFormat = new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setSampleRate(sampleRate).setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build();
        // Example: a minimum of 3840 bytes is raised to 4096 and doubled to 8192. A negative error
        // code from getMinBufferSize also ends at 8192.
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                .setAudioFormat(audioFormat).setBufferSizeInBytes(Math.max(bufferSize, 4096) * 2).build();
        // A start that came before configure takes effect here.
        if (started) {
            audioTrack.play();
        }
    }

    public void start() {
        started = true;
        if (audioTrack != null) {
            audioTrack.play();
        }
    }

    public void stop() {
        started = false;
        if (audioTrack != null) {
            audioTrack.pause();
        }
    }

    /** A new stream starts: what is queued of the old one is dropped. */
    public void onStreamChange() {
        if (audioTrack != null) {
            audioTrack.flush();
        }
    }

    public void onPositionReset(long positionUs, boolean joining) {
        if (audioTrack != null) {
            // The track is paused first because AudioTrack flushes only a paused or stopped track.
            // play resumes only if a start is still in force.
            audioTrack.pause();
            audioTrack.flush();
            if (started) {
                audioTrack.play();
            }
        }
    }

    /** Writes the buffer's remaining bytes, leaving its position; false when the track refused them. */
    public boolean write(long presentationTimeUs, @Nullable ByteBuffer buffer, long outputStreamOffsetUs) {
        // With no track or no buffer this reports success, so the caller moves on.
        if (audioTrack == null || buffer == null) {
            return true;
        }
        // The blocking write waits until the bytes are queued. A negative result is an AudioTrack
        // error code and gives false.
        return audioTrack.write(buffer.duplicate(), buffer.remaining(), AudioTrack.WRITE_BLOCKING) >= 0;
    }
}
