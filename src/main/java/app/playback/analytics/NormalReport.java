/*
 * Holds one playback analytics snapshot as three plain value groups: source and format details,
 * playback performance figures, and network and cache figures. Callers fill a Builder through
 * chained setters or by writing its public fields. build() then copies every Builder field, in
 * fixed positional order, into fresh SrcInfo, PerformanceInfo and NetInfo objects and wraps them
 * in a NormalReport. Nothing is validated, and a built report keeps no link to its Builder. The
 * Builder can be changed and built again to get another independent report. The toString methods
 * nest, so printing a report prints all three groups inline.
 */
package app.playback.analytics;

/**
 * Plain holder with public, mutable fields. The constructor does not check for null, so a part
 * passed as null stays null and toString prints it as null.
 */
public class NormalReport {

  public SrcInfo srcInfo;
  public PerformanceInfo performanceInfo;
  public NetInfo netInfo;

  /**
   * Stores the three references exactly as given, without copies, so later changes to a passed-in
   * part show through this report.
   */
  public NormalReport(SrcInfo srcInfo, PerformanceInfo performanceInfo, NetInfo netInfo) {
    this.srcInfo = srcInfo;
    this.performanceInfo = performanceInfo;
    this.netInfo = netInfo;
  }

  /**
   * Returns a Builder with every field at its default, the same as calling the Builder
   * constructor.
   */
  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Each part renders through its own toString. A report built with no setters called prints as
   * NormalReport{srcInfo=SrcInfo{mediaUrl='NULL', ...},
   * performanceInfo=PerformanceInfo{errorCode=0, ...}, netInfo=NetInfo{netType='NULL', ...}}.
   */
  @Override
  public String toString() {
    return "NormalReport{" +
      "srcInfo=" + srcInfo +
      ", performanceInfo=" + performanceInfo +
      ", netInfo=" + netInfo +
      '}';
  }

  /**
   * Mutable staging area for every report value. Each setter stores its argument unchanged and
   * returns this for chaining, and no value is range-checked. Nothing here is synchronized.
   */
  public static final class Builder {
    /**
     * String fields start as the literal text "NULL" rather than null, so an unset string prints
     * as 'NULL'. Passing null to a setter stores a real null, which toString prints as 'null'.
     */
    public String mediaUrl = "NULL";
    public String containerMimeType = "NULL";
    /**
     * bitrate has no setter, so it reaches SrcInfo as 0 unless the public field is assigned
     * directly before build().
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
    public int errorCode = 0;
    public long loadTimeMs = 0L;
    public long aliveDurationMs = 0L;
    public long curPositionMs = 0L;
    public long reBufferingCount = 0L;
    public long reBufferingTimeMs = 0L;
    public float videoFLR = 0.0f;
    /**
     * decoderMode is the only numeric default here that is not zero. A report built without
     * setDecoderMode therefore carries 2, while StuckReport's builder starts the same field at 0.
     */
    public int decoderMode = 2;
    public String netType = "NULL";
    public long downloadSpeed = 0L;
    /**
     * Like bitrate, wifiRssi and lteSignal have no setter; they reach NetInfo as 0 unless the
     * public fields are written directly.
     */
    public int wifiRssi = 0;
    public int lteSignal = 0;
    public boolean supportPreCache = false;
    public long maxCacheFileSize = 0L;
    public long maxCacheDirSize = 0L;
    public long alreadyPreCachedBytes = 0L;
    public long totalCachedBytes = 0L;
    public long totalBytesTransferred = 0L;
    public long totalBufferedDurationMs = 0L;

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

    public Builder setErrorCode(int val) {
      errorCode = val; 
      return this;
    }

    public Builder setLoadTimeMs(long val) {
      loadTimeMs = val; 
      return this;
    }

    public Builder setAliveDurationMs(long val) {
      aliveDurationMs = val; 
      return this;
    }

    public Builder setCurPositionMs(long val) {
      curPositionMs = val; 
      return this;
    }

    public Builder setReBufferingCount(long val) {
      reBufferingCount = val; 
      return this;
    }

    public Builder setReBufferingTimeMs(long val) {
      reBufferingTimeMs = val; 
      return this;
    }

    public Builder setVideoFLR(float val) {
      videoFLR = val; 
      return this;
    }

    public Builder setDecoderMode(int val) {
      decoderMode = val; 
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

    public Builder setTotalBytesTransferred(long val) {
      totalBytesTransferred = val; 
      return this;
    }

    public Builder setTotalBufferedDurationMs(long val) {
      totalBufferedDurationMs = val; 
      return this;
    }

    /**
     * Arguments are positional, and several neighbours share a type, such as the long cache and
     * byte totals or width and height. Swapping two of them compiles silently and files the values
     * under the wrong names, so keep this order in step with each constructor. Each call creates
     * new part objects, so two builds give separate reports with equal values.
     */
    public NormalReport build() {
      return new NormalReport(new SrcInfo(mediaUrl, containerMimeType, bitrate, mediaDuration, 
        width, height, fps, videoBitrate, videoMimeType, videoCodecs, sampleRate, audioBitrate, audioMimeType, 
        contentType, isLive), new PerformanceInfo(errorCode, loadTimeMs, aliveDurationMs, 
        curPositionMs, reBufferingCount, reBufferingTimeMs, videoFLR, decoderMode), 
        new NetInfo(netType, downloadSpeed, wifiRssi, lteSignal, supportPreCache, maxCacheFileSize, 
        maxCacheDirSize, alreadyPreCachedBytes, totalCachedBytes, totalBytesTransferred, 
        totalBufferedDurationMs));
    }
  }

  /**
   * Performance group of a report. build() fills it from the Builder's errorCode, loadTimeMs,
   * aliveDurationMs, curPositionMs, reBuffering pair, videoFLR and decoderMode.
   */
  public static class PerformanceInfo {
    public int errorCode;
    public long loadTimeMs;
    public long aliveDurationMs;
    public long curPositionMs;
    public long reBufferingCount;
    public long reBufferingTimeMs;
    public float videoFLR;
    public int decoderMode;

    public PerformanceInfo(int errorCode, long loadTimeMs, long aliveDurationMs, long curPositionMs,
                           long reBufferingCount, long reBufferingTimeMs, float videoFLR, int decoderMode) {
      this.errorCode = errorCode;
      this.loadTimeMs = loadTimeMs;
      this.aliveDurationMs = aliveDurationMs;
      this.curPositionMs = curPositionMs;
      this.reBufferingCount = reBufferingCount;
      this.reBufferingTimeMs = reBufferingTimeMs;
      this.videoFLR = videoFLR;
      this.decoderMode = decoderMode;
    }

    /**
     * Values use Java's default number formatting, so an unset videoFLR prints as 0.0 and the Ms
     * fields print as bare longs with no unit.
     */
    @Override
    public String toString() {
      return "PerformanceInfo{" +
        "errorCode=" + errorCode +
        ", loadTimeMs=" + loadTimeMs +
        ", aliveDurationMs=" + aliveDurationMs +
        ", curPositionMs=" + curPositionMs +
        ", reBufferingCount=" + reBufferingCount +
        ", reBufferingTimeMs=" + reBufferingTimeMs +
        ", videoFLR=" + videoFLR +
        ", decoderMode=" + decoderMode +
        '}';
    }
  }

  /**
   * Source and format group. It is a separate type from StuckReport.SrcInfo even though the fields
   * match, so one cannot be passed where the other is expected.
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
                   int height, float fps, int videoBitrate, String videoMimeType, String videoCodecs,
                   int sampleRate, int audioBitrate, String audioMimeType, int contentType, boolean isLive) {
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
     * Strings are wrapped in single quotes and numbers are printed bare. An unset mediaUrl shows
     * as mediaUrl='NULL', while one set to null shows as mediaUrl='null'.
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
   * Network and cache group. It has fewer fields than StuckReport.NetInfo, with no networkState,
   * signalLevel, linkSpeed or rebuffer figures.
   */
  public static class NetInfo {
    public String netType;
    public long downloadSpeed;
    public int wifiRssi;
    public int lteSignal;
    public boolean supportPreCache;
    public long maxCacheFileSize;
    public long maxCacheDirSize;
    public long alreadyPreCachedBytes;
    public long totalCachedBytes;
    public long totalBytesTransferred;
    public long totalBufferedDurationMs;

    /**
     * This parameter list puts totalBytesTransferred before totalBufferedDurationMs, the reverse
     * of StuckReport.NetInfo. Argument lists therefore cannot be copied between the two
     * constructors unchanged.
     */
    public NetInfo(String netType, long downloadSpeed, int wifiRssi, int lteSignal, boolean supportPreCache,
                   long maxCacheFileSize, long maxCacheDirSize, long alreadyPreCachedBytes,
                   long totalCachedBytes, long totalBytesTransferred, long totalBufferedDurationMs) {
      this.netType = netType;
      this.downloadSpeed = downloadSpeed;
      this.wifiRssi = wifiRssi;
      this.lteSignal = lteSignal;
      this.supportPreCache = supportPreCache;
      this.maxCacheFileSize = maxCacheFileSize;
      this.maxCacheDirSize = maxCacheDirSize;
      this.alreadyPreCachedBytes = alreadyPreCachedBytes;
      this.totalCachedBytes = totalCachedBytes;
      this.totalBytesTransferred = totalBytesTransferred;
      this.totalBufferedDurationMs = totalBufferedDurationMs;
    }

    @Override
    public String toString() {
      return "NetInfo{" +
        "netType='" + netType + '\'' +
        ", downloadSpeed=" + downloadSpeed +
        ", wifiRssi=" + wifiRssi +
        ", lteSignal=" + lteSignal +
        ", supportPreCache=" + supportPreCache +
        ", maxCacheFileSize=" + maxCacheFileSize +
        ", maxCacheDirSize=" + maxCacheDirSize +
        ", alreadyPreCachedBytes=" + alreadyPreCachedBytes +
        ", totalCachedBytes=" + totalCachedBytes +
        ", totalBytesTransferred=" + totalBytesTransferred +
        ", totalBufferedDurationMs=" + totalBufferedDurationMs +
        '}';
    }
  }
}
