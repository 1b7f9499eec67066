/*
 * Holds SDK settings in final fields: the app context, log printers, the HTTP, pre-cache,
 * load-control and two-flag sub-configs, several booleans and a set of ignored thread names.
 * Builder keeps mutable public fields and sub-builders with defaults. build turns each sub-builder
 * into its config before calling the constructor, and Globals.init stores the result.
 */
package app.config;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.log.LogPrinter;

import util.MediaSourceUtil;

public class SdkConfig {

  public final Context appContext;
  public final boolean preload;
  public final List<LogPrinter> sources;
  public final boolean reportEnabled;
  public final HttpConfig httpConfig;
  public final PreCacheConfig cacheConfig;
  public final DualFlagConfig dnsConfig;
  public final boolean cacheEnabled;
  public final boolean dnsEnabled;
  public final boolean threadCheck;
  /**
   * Never null: the constructor copies entries into it, and a null argument simply leaves it
   * empty.
   */
  public final HashSet<String> ignoredThreads = new HashSet<>();
  public final boolean verbose;
  public final CustomizedLoadControlConfig analyticsConfig;
  public final String userAgent;

  public SdkConfig(Context appContext,
                   boolean preload,
                   List<LogPrinter> sources,
                   boolean reportEnabled,
                   HttpConfig httpConfig,
                   PreCacheConfig cacheConfig,
                   DualFlagConfig dnsConfig,
                   boolean cacheEnabled,
                   boolean dnsEnabled,
                   boolean threadCheck,
                   HashSet<String> ignoredThreads,
                   boolean verbose,
                   CustomizedLoadControlConfig analyticsConfig,
                   String userAgent) {
    this.appContext = appContext;
    this.preload = preload;
    this.sources = sources;
    this.reportEnabled = reportEnabled;
    this.httpConfig = httpConfig;
    this.cacheConfig = cacheConfig;
    this.analyticsConfig = analyticsConfig;
    this.dnsConfig = dnsConfig;
    this.cacheEnabled = cacheEnabled;
    this.dnsEnabled = dnsEnabled;
    this.threadCheck = threadCheck;
    // Copies the entries instead of keeping the caller's set, so later changes to the Builder's
    // set do not reach this config.
    if (ignoredThreads != null) {
      this.ignoredThreads.addAll(ignoredThreads);
    }
    this.verbose = verbose;
    this.userAgent = userAgent;
  }

  public final static class Builder {

    public Context appContext;
    /**
     * These defaults are read from Globals static fields when the Builder is created, so values
     * stored by an earlier init carry into new builders.
     */
    public boolean preload = Globals.debugEnabled;
    public List<LogPrinter> sources;
    public HttpConfig.HttpConfigBuilder httpConfigBuilder;
    public PreCacheConfig.PreCacheConfigBuilder cacheConfigBuilder;
    public DualFlagConfig.DualFlagConfigBuilder dnsConfigBuilder;
    public CustomizedLoadControlConfig.LoadControlBuilder analyticsConfigBuilder;
    public boolean threadCheck = Globals.preloadEnabled;
    public boolean reportEnabled = false;
    public boolean cacheEnabled = true;
    public boolean dnsEnabled = true;
    public HashSet<String> ignoredThreads;
    public boolean verbose = Globals.threadCheckEnabled;
    public String userAgent = null;

    public Builder(@NonNull Context appContext) {
      // Keeps the application context rather than the one passed in, so the config stored in
      // Globals holds no Activity.
      this.appContext = appContext.getApplicationContext();
      sources = new ArrayList<>();
      httpConfigBuilder = new HttpConfig.HttpConfigBuilder();
      cacheConfigBuilder = new PreCacheConfig.PreCacheConfigBuilder();
      dnsConfigBuilder = new DualFlagConfig.DualFlagConfigBuilder();
      analyticsConfigBuilder = new CustomizedLoadControlConfig.LoadControlBuilder();
    }

    public Builder setUserAgent(String userAgent) {
      this.userAgent = userAgent;
      return this;
    }

    /**
     * Only sets okhttpEnable on the HTTP sub-builder; the verbose field of this Builder keeps its
     * default.
     */
    public Builder setVerbose(boolean verbose) {
      httpConfigBuilder.setOkhttpEnable(verbose);
      return this;
    }

    public SdkConfig build() {
      // Only the cache and HTTP sub-builders are checked here; these fields are public, so they
      // could have been set to null.
      MediaSourceUtil.checkNotNull(cacheConfigBuilder);
      MediaSourceUtil.checkNotNull(httpConfigBuilder);
      HttpConfig httpConfig = httpConfigBuilder.build();
      PreCacheConfig cacheConfig = cacheConfigBuilder.build();
      DualFlagConfig dnsConfig = dnsConfigBuilder.build();
      CustomizedLoadControlConfig analyticsConfig = analyticsConfigBuilder.build();
      // sources is passed on as the Builder's own list rather than a copy, while the constructor
      // copies ignoredThreads.
      return new SdkConfig(appContext, preload, sources,
          reportEnabled, httpConfig, cacheConfig, dnsConfig, cacheEnabled, dnsEnabled,
          threadCheck, ignoredThreads, verbose, analyticsConfig, userAgent);
    }
  }
}
