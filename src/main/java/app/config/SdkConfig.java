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
  public final boolean debug;
  public final List<LogPrinter> sources;
  public final boolean reportEnabled;
  public final HttpConfig httpConfig;
  public final PreCacheConfig cacheConfig;
  public final DualFlagConfig dnsConfig;
  public final boolean cacheEnabled;
  public final boolean constantBitrateSeeking;
  public final boolean preload;
  /**
   * A fresh set owned by this config: a null argument leaves it empty, and later changes to the
   * caller's set do not reach it.
   */
  public final HashSet<String> ignoredThreads = new HashSet<>();
  public final boolean threadCheck;
  public final CustomizedLoadControlConfig analyticsConfig;
  public final String userAgent;

  public SdkConfig(Context appContext,
                   boolean debug,
                   List<LogPrinter> sources,
                   boolean reportEnabled,
                   HttpConfig httpConfig,
                   PreCacheConfig cacheConfig,
                   DualFlagConfig dnsConfig,
                   boolean cacheEnabled,
                   boolean constantBitrateSeeking,
                   boolean preload,
                   HashSet<String> ignoredThreads,
                   boolean threadCheck,
                   CustomizedLoadControlConfig analyticsConfig,
                   String userAgent) {
    this.appContext = appContext;
    this.debug = debug;
    // Stored by reference, so later changes to the caller's list show up here.
    this.sources = sources;
    this.reportEnabled = reportEnabled;
    this.httpConfig = httpConfig;
    this.cacheConfig = cacheConfig;
    this.analyticsConfig = analyticsConfig;
    this.dnsConfig = dnsConfig;
    this.cacheEnabled = cacheEnabled;
    this.constantBitrateSeeking = constantBitrateSeeking;
    this.preload = preload;
    if (ignoredThreads != null) {
      this.ignoredThreads.addAll(ignoredThreads);
    }
    this.threadCheck = threadCheck;
    this.userAgent = userAgent;
  }

  public final static class Builder {

    public Context appContext;
    /**
     * Field initializers read the Globals statics when each Builder is created, so the defaults
     * follow whatever init() set before that.
     */
    public boolean debug = Globals.debugEnabled;
    public List<LogPrinter> sources;
    public HttpConfig.HttpConfigBuilder httpConfigBuilder;
    public PreCacheConfig.PreCacheConfigBuilder cacheConfigBuilder;
    public DualFlagConfig.DualFlagConfigBuilder dnsConfigBuilder;
    public CustomizedLoadControlConfig.LoadControlBuilder analyticsConfigBuilder;
    public boolean preload = Globals.preloadEnabled;
    public boolean reportEnabled = false;
    public boolean cacheEnabled = true;
    public boolean constantBitrateSeeking = true;
    public HashSet<String> ignoredThreads;
    public boolean threadCheck = Globals.threadCheckEnabled;
    public String userAgent = null;

    public Builder(@NonNull Context appContext) {
      // Keeps the application context rather than the one passed in, so the config does not hold
      // on to a shorter-lived context.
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

    public Builder setOkhttpEnable(boolean okhttpEnable) {
      httpConfigBuilder.setOkhttpEnable(okhttpEnable);
      return this;
    }

    public SdkConfig build() {
      // The builder fields are public, so they are checked here. The DNS and analytics builders
      // are not checked and would throw NullPointerException if null.
      MediaSourceUtil.checkNotNull(cacheConfigBuilder);
      MediaSourceUtil.checkNotNull(httpConfigBuilder);
      HttpConfig httpConfig = httpConfigBuilder.build();
      PreCacheConfig cacheConfig = cacheConfigBuilder.build();
      DualFlagConfig dnsConfig = dnsConfigBuilder.build();
      CustomizedLoadControlConfig analyticsConfig = analyticsConfigBuilder.build();
      return new SdkConfig(appContext, debug, sources,
          reportEnabled, httpConfig, cacheConfig, dnsConfig, cacheEnabled, constantBitrateSeeking,
          preload, ignoredThreads, threadCheck, analyticsConfig, userAgent);
    }
  }
}
