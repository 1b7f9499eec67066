/*
 * Pairs a buffer with a time in microseconds, and records the buffer's two dimensions into size
 * once, when constructed.
 */
package app.render;

import com.oplus.tbl.exoplayer2.o00OO_2;

import util.FrameSize;

/**
 * 带渲染时间的 buffer
 */
public class TimedBuffer {
    public o00OO_2 buffer;
    public FrameSize size; // 尺寸信息
    public long timeUs;  // 渲染时间点

    public TimedBuffer(o00OO_2 buffer, long timeUs) {
        this.buffer = buffer;
        this.timeUs = timeUs;
        this.size = new FrameSize(buffer.OooO0Oo, buffer.OooO0o0);
    }
}
