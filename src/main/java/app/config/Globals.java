/*
 * Holds the process-wide SDK configuration and the shared media cache as static state. init builds
 * or accepts an SdkConfig once, sets up log printers through applyConfig, and only then sets the
 * initialized flag. Every getter goes through getConfig, so each one depends on init having run
 * first. getOrCreateCache lazily creates a single SimpleCache when pre-caching is enabled, placing
 * it in the configured folder or a fallback storage directory.
 */
package app.config;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.tbl.exoplayer2.upstream.cache.Cache;
import com.oplus.tbl.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import app.log.AndroidLogPrinter;

import precache.PreCacheEvictor;

import app.util2.FileUtil;
import app.log.Logger;

import app.common.PriorityTaskManager;
import util.MediaSourceUtil;

import okhttp3.CacheControl;
import okhttp3.Call;

public class Globals {

  /**
   * Set only by init and read through getConfig, which checks the initialized flag first.
   */
  public static SdkConfig config = null;

  public static AtomicBoolean initialized = new AtomicBoolean(false);

  /**
   * Copied from config.preload during init, and read back as the default preload of each new
   * SdkConfig.Builder.
   */
  public static boolean debugEnabled = false;

  /**
   * Copied from config.verbose during init, and used as the default verbose of each new
   * SdkConfig.Builder.
   */
  public static boolean threadCheckEnabled = true;

  public static HashSet<String> ignoredVerifyThreads = new HashSet<>();

  /**
   * Never assigned here, so it stays false unless set elsewhere; SdkConfig.Builder uses it as its
   * default threadCheck.
   */
  public static boolean preloadEnabled;

  /**
   * Volatile, so the unsynchronized first read in getOrCreateCache sees a cache that was published
   * under the class lock.
   */
  public static volatile Cache cache;

  public static synchronized void init(@NonNull Context context,
                                       @Nullable SdkConfig cfg) {
    // A second call is ignored entirely, including its cfg argument, so the first configuration
    // wins.
    if (isInitialized()) {
      return;
    }
    // If config was assigned directly beforehand, this block is skipped and isInitialized keeps
    // returning false.
    if (config == null) {
      if (cfg == null) {
        // Without a caller config, a default one is built from the context, and every Builder
        // field keeps its default.
        cfg = new SdkConfig.Builder(context).build();
      }
      config = cfg;
      debugEnabled = config.preload;
      threadCheckEnabled = config.verbose;
      applyConfig(cfg);
      logIgnoredThreads();
      // Set last, so isInitialized turns true only after config and the log printers are in place.
      initialized.set(true);
    }
  }

  public static void applyConfig(@NonNull SdkConfig cfg) {
    // Clearing first means a repeated call replaces the printer set instead of adding to it.
    Logger.clearPrinters();
    if (cfg.sources == null || cfg.sources.isEmpty()) {
      // Integer.MIN_VALUE lets every level through when preload is set; otherwise a fixed
      // threshold of Log.INFO applies.
      Logger.addPrinter(new AndroidLogPrinter(cfg.preload ? Integer.MIN_VALUE : Log.INFO));
    } else {
      Logger.addPrinters(cfg.sources);
    }
  }

  public static synchronized boolean isInitialized() {
    return initialized.get();
  }

  public static SdkConfig getConfig() {
    // Every getter below goes through here, so calling any of them before init trips this state
    // check.
    MediaSourceUtil.checkState(isInitialized());
    return config;
  }

  public static boolean isThreadIgnored(String threadName) {
    return getConfig().ignoredThreads.contains(threadName);
  }

  public static Context getContext() {
    return getConfig().appContext;
  }

  public static String getUserAgent() {
    return getConfig().httpConfig.userAgent;
  }

  public static long getMaxCacheFileSize() {
    return getConfig().cacheConfig.maxCacheFileSize;
  }

  public static long getMaxCacheDirSize() {
    return getConfig().cacheConfig.maxCacheDirSize;
  }

  /**
   * 缓存目录名
   */
  public static String getCacheFolderName() {
    return getConfig().cacheConfig.preCacheDirPath;
  }

  public static int getMinBufferMs() {
    return getConfig().analyticsConfig.minBufferMs;
  }

  public static int getMaxBufferMs() {
    return getConfig().analyticsConfig.maxBufferMs;
  }

  public static boolean isCacheEnabled() {
    return getConfig().cacheConfig.preCacheEnable;
  }

  public static Cache getOrCreateCache() {
    // Returns null without creating anything when pre-caching is off. If createPreCache returns
    // null, cache stays null and the next call tries again.
    if (isCacheEnabled() && cache == null) {
      synchronized (Globals.class) {
        // The second check under the lock keeps two threads that both saw null from building two
        // caches on the same folder.
        if (cache == null) {
          cache = createPreCache(getContext(), getCacheFolderName(), getMaxCacheDirSize());
        }
      }
    }
    return cache;
  }

  public static Cache createPreCache(Context context, @NonNull String cacheFolderName, long maxCacheDirSize) {
    File cacheFolder = FileUtil.ensureDirectory(cacheFolderName);
    if (cacheFolder == null) {
      // Falls back to a download_cache directory from FileUtil.getStorageDir when the configured
      // path cannot be ensured.
      cacheFolder = FileUtil.getStorageDir(context, "download_cache");
    }
    Logger.debug("Globals", "createPreCache: " + cacheFolder);
    if (cacheFolder == null) {
      return null;
    }
    // SimpleCache allows one instance per folder, so a locked folder returns null instead of
    // opening a second instance on it.
    if (SimpleCache.isCacheFolderLocked(cacheFolder)) {
      Logger.warn("Globals", "Cache folder is locked. " + cacheFolder);
      return null;
    }
    // Eviction is handed to PreCacheEvictor, using the configured directory size as its limit.
    return new SimpleCache(cacheFolder, new PreCacheEvictor(maxCacheDirSize));
  }

  public static boolean isPreferRedirectAddress() {
    return getConfig().httpConfig.preferRedirectAddress;
  }

  public static PriorityTaskManager getPriorityTaskManager() {
    return getConfig().cacheConfig.priorityTaskManager;
  }

  public static Call.Factory getHttpClientFactory() {
    return getConfig().httpConfig.okhttpCallFactory;
  }

  public static CacheControl getCacheControl() {
    return getConfig().httpConfig.okhttpCacheControl;
  }

  public static boolean isOkhttpEnabled() {
    return getConfig().httpConfig.okhttpEnable;
  }

  public static boolean isPreferSubrangeRequest() {
    return getConfig().httpConfig.preferSubrangeRequest;
  }

  public static boolean isThreadCheckEnabled() {
    return getConfig().threadCheck;
  }

  public static boolean isNormalReportEnabled() {
    // Reads flagTwo of the DualFlagConfig, while isStuckReportEnabled below reads flagOne.
    return getConfig().dnsConfig.flagTwo;
  }

  public static boolean isStuckReportEnabled() {
    return getConfig().dnsConfig.flagOne;
  }


  public static boolean isLoadControlEnabled() {
    return getConfig().analyticsConfig.loadControlEnable;
  }

  public static boolean isCacheSwitchEnabled() {
    return getConfig().cacheEnabled;
  }

  public static boolean isConstantBitrateSeeking() {
    // Returns the config's dnsEnabled flag.
    return getConfig().dnsEnabled;
  }

  public static String getConfigUserAgent() {
    return getConfig().userAgent;
  }

  public static void logIgnoredThreads() {
    if (config == null) {
      return;
    }
    StringBuilder builder = new StringBuilder();
    builder.append("verifyThreadIgnoreSet: ");
    // Each name is followed by a comma, so the set {a, b} logs as "verifyThreadIgnoreSet: a,b," in
    // HashSet iteration order. An empty set logs only the prefix.
    for (String ignoredThread : config.ignoredThreads) {
      builder.append(ignoredThread);
      builder.append(",");
    }
    Logger.debug("Globals", builder.toString());
  }

  @Override
  public void finalize() throws Throwable {
    super.finalize();
  }
}
