/*
 * Captures pre-cache settings: whether pre-caching is on, a directory path that may be null, and
 * directory and per-file size limits in bytes. Each config gets its own PriorityTaskManager. The
 * builder supplies defaults, and build() copies them in.
 */
package app.config;

import androidx.annotation.Nullable;

import app.common.PriorityTaskManager;

public class PreCacheConfig {

  public final boolean preCacheEnable;
  public final String preCacheDirPath;
  public final long maxCacheDirSize;
  public final long maxCacheFileSize;
  public final PriorityTaskManager priorityTaskManager;

  public PreCacheConfig(boolean preCacheEnable, @Nullable String preCacheDirPath, long maxCacheDirSize,
      long maxCacheFileSize) {
    this.preCacheEnable = preCacheEnable;
    this.preCacheDirPath = preCacheDirPath;
    this.maxCacheDirSize = maxCacheDirSize;
    this.maxCacheFileSize = maxCacheFileSize;
    // Each instance gets its own fresh PriorityTaskManager, never shared between configs.
    priorityTaskManager = new PriorityTaskManager();
  }

  @Override
  public String toString() {
    return "PreCacheConfig{" +
        "preCacheEnable=" + preCacheEnable +
        ", preCacheDirPath=" + preCacheDirPath +
        ", maxCacheDirSize=" + maxCacheDirSize +
        ", maxCacheFileSize=" + maxCacheFileSize +
        '}';
  }

  public static final class PreCacheConfigBuilder {

    public boolean preCacheEnable = false;
    public String preCacheDirPath = null;
    /**
     * Defaults are 100 * 1024 * 1024 = 104857600 bytes for the directory and 2 * 1024 * 1024 =
     * 2097152 bytes per file. Both products fit in an int before widening to long.
     */
    public long maxCacheDirSize = 100 * 1024 * 1024;
    public long maxCacheFileSize = 2 * 1024 * 1024;

    public PreCacheConfig build() {
      return new PreCacheConfig(preCacheEnable, preCacheDirPath, maxCacheDirSize,
          maxCacheFileSize);
    }

  }

}
