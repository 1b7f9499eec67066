/*
 * Holds one stall event snapshot as three value groups. SrcInfo carries source and format details,
 * NetInfo carries network, cache and rebuffer figures, and BaseInfo carries device load plus the
 * stall's own timing and frame figures. A Builder collects the values through chained setters or
 * direct public field writes, and build() copies them positionally into fresh objects.
 * ReportDispatcher.getStuckReport hands these out through the stall monitor's buildReport while a
 * cycle is open. The nested types share names with NormalReport's but are separate classes with
 * different fields.
 */
package app.playback.analytics;

/**
 * Public, mutable fields with no copying. The constructor accepts null parts, and toString prints
 * them as null.
 */
public class StuckReport {
  public SrcInfo srcInfo;
  public NetInfo netInfo;
  public BaseInfo baseInfo;

  public StuckReport(SrcInfo srcInfo, NetInfo netInfo, BaseInfo baseInfo) {
    this.srcInfo = srcInfo;
    this.netInfo = netInfo;
    this.baseInfo = baseInfo;
  }

  /**
   * Same as new Builder(); every field starts at its default.
   */
  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Renders as StuckReport{srcInfo=SrcInfo{...}, netInfo=NetInfo{...}, baseInfo=BaseInfo{...}},
   * with each part printed by its own toString.
   */
  @Override
  public String toString() {
    return "StuckReport{" +
      "srcInfo=" + srcInfo +
      ", netInfo=" + netInfo +
      ", baseInfo=" + baseInfo +
      '}';
  }

  /**
   * Mutable, unsynchronized collection point. Each setter stores its argument unchanged and
   * returns this, and nothing is range-checked, so negative durations or counts pass straight into
   * the report.
   */
  public static final class Builder {
    /**
     * Strings default to the text "NULL", not null; setting null explicitly makes toString print
     * null instead.
     */
    public String mediaUrl = "NULL";
    public String containerMimeType = "NULL";
    /**
     * bitrate, wifiRssi, lteSignal and temperature are the only four fields with no setter. They
     * keep their zero defaults unless the public fields are written directly before build().
     */
    public int bitrate = 0;
    public long mediaDuration = 0L;
    public int width = 0;
    public int height = 0;
    public float fps = 0.0f;
    public int videoBitrate = 0;
    public String videoMimeType = "NULL";
    public String videoCodecs = "NULL";
    public int sampleRate = 0;
    public int audioBitrate = 0;
    public String audioMimeType = "NULL";
    public int contentType = 0;
    public boolean isLive = false;
    public String netType = "NULL";
    public long downloadSpeed = 0;
    public int wifiRssi = 0;
    public int lteSignal = 0;
    /**
     * networkState, signalLevel and linkSpeed have no counterpart in NormalReport's builder, and
     * here they go into NetInfo.
     */
    public int networkState = 0;
    public int signalLevel = 0;
    public int linkSpeed = 0;
    public boolean supportPreCache = false;
    public long maxCacheFileSize = 0L;
    public long maxCacheDirSize = 0L;
    public long alreadyPreCachedBytes = 0L;
    public long totalCachedBytes = 0L;
    public long totalBufferedDurationMs = 0L;
    public long totalBytesTransferred = 0L;
    /**
     * Rebuffer figures travel in NetInfo here. NormalReport instead keeps its differently named
     * reBuffering pair in PerformanceInfo.
     */
    public long reBufferCount = 0L;
    public long reBufferTimeMs = 0L;
    public int videoInputFps = 0;
    public int videoOutputFps = 0;
    public int videoRenderFps = 0;
    public int appCpuRatio = 0;
    public int totalCpuRatio = 0;
    /**
     * build() reads this.temperature directly, so without a field write it reaches BaseInfo as
     * 0.0.
     */
    public float temperature = 0.0f;
    public float memoryUsage = 0.0f;
    /**
     * decoderMode defaults to 0 here but to 2 in NormalReport's builder, so an unset value differs
     * between the two report kinds.
     */
    public int decoderMode = 0;

    /**
     * These stall values all go into BaseInfo, after the frame rate, CPU, temperature, memory and
     * decoder figures above.
     */
    public int stuckType = 0;
    public int stuckCode = 0;
    public long stuckDurationMs = 0L;
    public long stuckTimeMs = 0L;
    public long stuckPositionMs = 0L;
    public long videoFrameGap = 0L;
    public int videoDroppedFrames = 0;
    public long videoRenderDelay = 0L;

    public Builder() {
    }

    public Builder setMediaUrl(String val) {
      mediaUrl = val; 
      return this;
    }

    public Builder setContainerMimeType(String val) {
      containerMimeType = val; 
      return this;
    }

    public Builder setMediaDuration(long val) {
      mediaDuration = val; 
      return this;
    }

    public Builder setWidth(int val) {
      width = val; 
      return this;
    }

    public Builder setHeight(int val) {
      height = val; 
      return this;
    }

    public Builder setFps(float val) {
      fps = val; 
      return this;
    }

    public Builder setVideoBitrate(int val) {
      videoBitrate = val; 
      return this;
    }

    public Builder setVideoMimeType(String val) {
      videoMimeType = val; 
      return this;
    }

    public Builder setVideoCodecs(String val) {
      videoCodecs = val;
      return this;
    }

    public Builder setSampleRate(int val) {
      sampleRate = val; 
      return this;
    }

    public Builder setAudioBitrate(int val) {
      audioBitrate = val; 
      return this;
    }

    public Builder setAudioMimeType(String val) {
      audioMimeType = val; 
      return this;
    }

    public Builder setContentType(int val) {
      contentType = val; 
      return this;
    }

    public Builder setLive(boolean val) {
      isLive = val; 
      return this;
    }

    public Builder setNetworkState(int val) {
      networkState = val;
      return this;
    }

    public Builder setSignalLevel(int val) {
      signalLevel = val;
      return this;
    }

    public Builder setLinkSpeed(int val) {
      linkSpeed = val;
      return this;
    }

    public Builder setNetType(String val) {
      netType = val; 
      return this;
    }

    public Builder setDownloadSpeed(long val) {
      downloadSpeed = val; 
      return this;
    }

    public Builder setSupportPreCache(boolean val) {
      supportPreCache = val; 
      return this;
    }

    public Builder setMaxCacheFileSize(long val) {
      maxCacheFileSize = val; 
      return this;
    }

    public Builder setMaxCacheDirSize(long val) {
      maxCacheDirSize = val; 
      return this;
    }

    public Builder setAlreadyPreCachedBytes(long val) {
      alreadyPreCachedBytes = val; 
      return this;
    }

    public Builder setTotalCachedBytes(long val) {
      totalCachedBytes = val; 
      return this;
    }

    public Builder setTotalBufferedDurationMs(long val) {
      totalBufferedDurationMs = val; 
      return this;
    }

    public Builder setTotalBytesTransferred(long val) {
      totalBytesTransferred = val; 
      return this;
    }

    public Builder setReBufferCount(long val) {
      reBufferCount = val; 
      return this;
    }

    public Builder setReBufferTimeMs(long val) {
      reBufferTimeMs = val; 
      return this;
    }

    public Builder setVideoInputFps(int val) {
      videoInputFps = val; 
      return this;
    }

    public Builder setVideoOutputFps(int val) {
      videoOutputFps = val; 
      return this;
    }

    public Builder setVideoRenderFps(int val) {
      videoRenderFps = val; 
      return this;
    }

    public Builder setAppCpuRatio(int val) {
      appCpuRatio = val; 
      return this;
    }

    public Builder setTotalCpuRatio(int val) {
      totalCpuRatio = val; 
      return this;
    }

    public Builder setMemoryUsage(float val) {
      memoryUsage = val; 
      return this;
    }

    public Builder setDecoderMode(int val) {
      decoderMode = val; 
      return this;
    }

    public Builder setStuckType(int val) {
      stuckType = val; 
      return this;
    }

    public Builder setStuckCode(int val) {
      stuckCode = val; 
      return this;
    }

    public Builder setStuckDurationMs(long val) {
      stuckDurationMs = val; 
      return this;
    }

    public Builder setStuckPositionMs(long val) {
      stuckPositionMs = val;
      return this;
    }

    public Builder setVideoFrameGap(long val) {
      videoFrameGap = val;
      return this;
    }

    public Builder setVideoDroppedFrames(int val) {
      videoDroppedFrames = val;
      return this;
    }

    public Builder setVideoRenderDelay(long val) {
      videoRenderDelay = val;
      return this;
    }

    public Builder setStuckTimeMs(long val) {
      stuckTimeMs = val; 
      return this;
    }

    /**
     * Three long positional constructor calls. Neighbours of one type, such as stuckTimeMs and
     * stuckDurationMs or totalBufferedDurationMs and totalBytesTransferred, compile silently if
     * swapped, so match each constructor's order when adding a field. Every call makes new part
     * objects, so repeated builds give independent reports.
     */
    public StuckReport build() {
      return new StuckReport(new SrcInfo(mediaUrl, containerMimeType, bitrate, mediaDuration,
        width, height, fps, videoBitrate, videoMimeType, videoCodecs, sampleRate, audioBitrate, audioMimeType,
        contentType, isLive), new NetInfo(netType, downloadSpeed, wifiRssi, lteSignal, networkState, signalLevel,
        linkSpeed, supportPreCache,
        maxCacheFileSize, maxCacheDirSize, alreadyPreCachedBytes, totalCachedBytes, totalBufferedDurationMs,
        totalBytesTransferred, reBufferCount, reBufferTimeMs), new BaseInfo(videoInputFps, videoOutputFps,
        videoRenderFps, appCpuRatio, totalCpuRatio, this.temperature, memoryUsage, decoderMode,
        stuckType,stuckCode,stuckTimeMs,stuckDurationMs, stuckPositionMs, videoFrameGap, videoDroppedFrames,
        videoRenderDelay));
    }
  }

  /**
   * Same fields as NormalReport.SrcInfo but a separate type, so values must be copied field by
   * field rather than the object passed across.
   */
  public static class SrcInfo {
    public String mediaUrl;         //视频地址
    public String containerMimeType;//容器ctype
    public int bitrate;
    public long mediaDuration;      //时长
    public int width;
    public int height;
    public float fps;
    public int videoBitrate;
    public String videoMimeType;    //容器V ctype
    public String videoCodecs;
    public int sampleRate;
    public int audioBitrate;
    public String audioMimeType;    //容器A ctype
    public int contentType;
    public boolean isLive;

    public SrcInfo(String mediaUrl, String containerMimeType, int bitrate, long mediaDuration, int width,
                   int height, float fps, int videoBitrate, String videoMimeType, String videoCodecs, int sampleRate,
                   int audioBitrate, String audioMimeType, int contentType, boolean isLive) {
      this.mediaUrl = mediaUrl;
      this.containerMimeType = containerMimeType;
      this.bitrate = bitrate;
      this.mediaDuration = mediaDuration;
      this.width = width;
      this.height = height;
      this.fps = fps;
      this.videoBitrate = videoBitrate;
      this.videoMimeType = videoMimeType;
      this.videoCodecs = videoCodecs;
      this.sampleRate = sampleRate;
      this.audioBitrate = audioBitrate;
      this.audioMimeType = audioMimeType;
      this.contentType = contentType;
      this.isLive = isLive;
    }

    /**
     * Strings appear in single quotes and numbers bare, so an untouched builder shows
     * mediaUrl='NULL', mediaDuration=0 and fps=0.0.
     */
    @Override
    public String toString() {
      return "SrcInfo{" +
        "mediaUrl='" + mediaUrl + '\'' +
        ", containerMimeType='" + containerMimeType + '\'' +
        ", bitrate=" + bitrate +
        ", mediaDuration=" + mediaDuration +
        ", width=" + width +
        ", height=" + height +
        ", fps=" + fps +
        ", videoBitrate=" + videoBitrate +
        ", videoMimeType='" + videoMimeType + '\'' +
        ", videoCodecs='" + videoCodecs + '\'' +
        ", sampleRate=" + sampleRate +
        ", audioBitrate=" + audioBitrate +
        ", audioMimeType='" + audioMimeType + '\'' +
        ", contentType=" + contentType +
        ", isLive=" + isLive +
        '}';
    }
  }

  /**
   * Network group. Compared with NormalReport.NetInfo it adds networkState, signalLevel, linkSpeed
   * and the rebuffer count and time, and it orders totalBufferedDurationMs before
   * totalBytesTransferred.
   */
  public static class NetInfo {
    public String netType;
    public long downloadSpeed;
    public int wifiRssi;
    public int lteSignal;
    public int networkState;
    public int signalLevel;
    public int linkSpeed;
    public boolean supportPreCache;
    public long maxCacheFileSize;
    public long maxCacheDirSize;
    public long alreadyPreCachedBytes;
    public long totalCachedBytes;
    public long totalBufferedDurationMs;
    public long totalBytesTransferred;
    public long reBufferCount;
    public long reBufferTimeMs;

    /**
     * Sixteen parameters, assigned one to one without checks; the argument order in build() must
     * match this list exactly.
     */
    public NetInfo(String netType, long downloadSpeed, int wifiRssi, int lteSignal, int networkState, int signalLevel,
                   int linkSpeed, boolean supportPreCache, long maxCacheFileSize,
                   long maxCacheDirSize, long alreadyPreCachedBytes, long totalCachedBytes, long totalBufferedDurationMs,
                   long totalBytesTransferred, long reBufferCount, long reBufferTimeMs) {
      this.netType = netType;
      this.downloadSpeed = downloadSpeed;
      this.wifiRssi = wifiRssi;
      this.lteSignal = lteSignal;
      this.networkState = networkState;
      this.signalLevel = signalLevel;
      this.linkSpeed = linkSpeed;
      this.supportPreCache = supportPreCache;
      this.maxCacheFileSize = maxCacheFileSize;
      this.maxCacheDirSize = maxCacheDirSize;
      this.alreadyPreCachedBytes = alreadyPreCachedBytes;
      this.totalCachedBytes = totalCachedBytes;
      this.totalBufferedDurationMs = totalBufferedDurationMs;
      this.totalBytesTransferred = totalBytesTransferred;
      this.reBufferCount = reBufferCount;
      this.reBufferTimeMs = reBufferTimeMs;
    }

    @Override
    public String toString() {
      return "NetInfo{" +
        "netType='" + netType + '\'' +
        ", downloadSpeed=" + downloadSpeed +
        ", wifiRssi=" + wifiRssi +
        ", lteSignal=" + lteSignal +
        ", networkState=" + networkState +
        ", signalLevel=" + signalLevel +
        ", linkSpeed=" + linkSpeed +
        ", supportPreCache=" + supportPreCache +
        ", maxCacheFileSize=" + maxCacheFileSize +
        ", maxCacheDirSize=" + maxCacheDirSize +
        ", alreadyPreCachedBytes=" + alreadyPreCachedBytes +
        ", totalCachedBytes=" + totalCachedBytes +
        ", totalBufferedDurationMs=" + totalBufferedDurationMs +
        ", totalBytesTransferred=" + totalBytesTransferred +
        ", reBufferCount=" + reBufferCount +
        ", reBufferTimeMs=" + reBufferTimeMs +
        '}';
    }
  }

  /**
   * Device load and stall details. It holds the frame rates, CPU shares, temperature, memory use
   * and decoder mode, then the stall's type, code, times, position and frame figures, all copied
   * unchanged from the Builder.
   */
  public static class BaseInfo {
    public int videoInputFps;
    public int videoOutputFps;
    public int videoRenderFps;
    public int appCpuRatio;
    public int totalCpuRatio;
    public float temperature;
    public float memoryUsage;
    public int decoderMode;
    public int stuckType;
    public int stuckCode;
    public long stuckTimeMs;
    public long stuckDurationMs;
    public long stuckPositionMs;
    public long videoFrameGap;
    public int videoDroppedFrames;
    public long videoRenderDelay;

    /**
     * Sixteen parameters. stuckTimeMs comes before stuckDurationMs here while the Builder declares
     * them the other way round, so follow this signature rather than the field order when calling.
     */
    public BaseInfo(int videoInputFps, int videoOutputFps, int videoRenderFps,
                    int appCpuRatio, int totalCpuRatio, float temperature, float memoryUsage, int decoderMode,
                    int stuckType, int stuckCode, long stuckTimeMs, long stuckDurationMs, long stuckPositionMs,
                    long videoFrameGap, int videoDroppedFrames, long videoRenderDelay) {
      this.videoInputFps = videoInputFps;
      this.videoOutputFps = videoOutputFps;
      this.videoRenderFps = videoRenderFps;
      this.appCpuRatio = appCpuRatio;
      this.totalCpuRatio = totalCpuRatio;
      this.temperature = temperature;
      this.memoryUsage = memoryUsage;
      this.decoderMode = decoderMode;
      this.stuckType = stuckType;
      this.stuckCode = stuckCode;
      this.stuckTimeMs = stuckTimeMs;
      this.stuckDurationMs = stuckDurationMs;
      this.stuckPositionMs = stuckPositionMs;
      this.videoFrameGap = videoFrameGap;
      this.videoDroppedFrames = videoDroppedFrames;
      this.videoRenderDelay = videoRenderDelay;
    }

    /**
     * Fields print in constructor order. A report with no stall values set therefore ends with
     * stuckType=0, stuckCode=0, stuckTimeMs=0 and so on through videoRenderDelay=0.
     */
    @Override
    public String toString() {
      return "BaseInfo{" +
        "videoInputFps=" + videoInputFps +
        ", videoOutputFps=" + videoOutputFps +
        ", videoRenderFps=" + videoRenderFps +
        ", appCpuRatio=" + appCpuRatio +
        ", totalCpuRatio=" + totalCpuRatio +
        ", temperature=" + temperature +
        ", memoryUsage=" + memoryUsage +
        ", decoderMode=" + decoderMode +
        ", stuckType=" + stuckType +
        ", stuckCode=" + stuckCode +
        ", stuckTimeMs=" + stuckTimeMs +
        ", stuckDurationMs=" + stuckDurationMs +
        ", stuckPositionMs=" + stuckPositionMs +
        ", videoFrameGap=" + videoFrameGap +
        ", videoDroppedFrames=" + videoDroppedFrames +
        ", videoRenderDelay=" + videoRenderDelay +
        '}';
    }
  }
}
