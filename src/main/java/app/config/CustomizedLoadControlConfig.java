/*
 * Holds an immutable set of buffering thresholds in milliseconds, plus an on/off switch.
 * LoadControlBuilder carries mutable public defaults, and build() copies its current values into a
 * new config. Because of that copy, the builder can be changed and built again without affecting
 * configs it produced earlier.
 */
package app.config;

public class CustomizedLoadControlConfig {

  public final boolean loadControlEnable;
  public final int maxBufferMs;
  public final int minBufferMs;
  public final int bufferForPlaybackMs;
  public final int bufferForPlaybackAfterRebufferMs;

  public CustomizedLoadControlConfig(boolean loadControlEnable, int maxBufferMs, int minBufferMs,
      int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
    this.loadControlEnable = loadControlEnable;
    this.maxBufferMs = maxBufferMs;
    this.minBufferMs = minBufferMs;
    this.bufferForPlaybackMs = bufferForPlaybackMs;
    this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
  }

  @Override
  public String toString() {
    return "CustomizedLoadControlConfig{" +
        "loadControlEnable=" + loadControlEnable +
        ", maxBufferMs=" + maxBufferMs +
        ", minBufferMs=" + minBufferMs +
        ", bufferForPlaybackMs=" + bufferForPlaybackMs +
        ", bufferForPlaybackAfterRebufferMs=" + bufferForPlaybackAfterRebufferMs +
        '}';
  }

  /**
   * Defaults are: switch off, max and min buffer both 50 * 1000 = 50000 ms, and both
   * playback-start thresholds 500 ms. Nothing checks that min does not exceed max.
   */
  public static final class LoadControlBuilder {
    public boolean loadControlEnable = false;
    public int maxBufferMs = 50 * 1000;
    public int minBufferMs = 50 * 1000;
    public int bufferForPlaybackMs = 500;
    public int bufferForPlaybackAfterRebufferMs = 500;

    public CustomizedLoadControlConfig build() {
      return new CustomizedLoadControlConfig(loadControlEnable, maxBufferMs, minBufferMs,
          bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs);
    }
  }

}
