/*
 * Describes how HTTP requests are made: a user agent, whether OkHttp is used, the call factory and
 * cache control to use with it, and two preference switches. HttpConfigBuilder.build() creates the
 * OkHttp client only when OkHttp is enabled. When redirect addresses are preferred, it passes that
 * client through applyCustomSocketFactories. That method rebuilds the client so every plain and
 * TLS socket is created through wrapping factories.
 */
package app.config;

import com.oplus.tblplayer.Constants;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import app.net.wrap.WrappedSocketFactory;
import app.net.wrap.WrappedSslSocketFactory;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.internal.Util;

public class HttpConfig {

  public final String userAgent;
  public final boolean okhttpEnable;
  public final Call.Factory okhttpCallFactory;
  public final CacheControl okhttpCacheControl;

  //是否使用重定向跳转之后的Url
  public final boolean preferRedirectAddress;

  //是否使用子区间请求
  public final boolean preferSubrangeRequest;

  public HttpConfig(String userAgent, boolean okhttpEnable, Call.Factory okhttpCallFactory,
      CacheControl okhttpCacheControl, boolean preferRedirectAddress,
      boolean preferSubrangeRequest) {
    this.userAgent = userAgent;
    this.okhttpEnable = okhttpEnable;
    this.okhttpCallFactory = okhttpCallFactory;
    this.okhttpCacheControl = okhttpCacheControl;
    this.preferRedirectAddress = preferRedirectAddress;
    this.preferSubrangeRequest = preferSubrangeRequest;
  }

  /**
   * Public entry point that only delegates; any Call.Factory that is not an OkHttpClient comes
   * back unchanged.
   */
  public static Call.Factory createCallFactory(Call.Factory callFactory) {
    return applyCustomSocketFactories(callFactory);
  }

  // Rebuilds an OkHttpClient so that its plain and SSL sockets come from wrapping factories.
  public static Call.Factory applyCustomSocketFactories(Call.Factory callFactory) {
    if (callFactory instanceof OkHttpClient) {
      OkHttpClient okHttpClient = (OkHttpClient) callFactory;
      // newBuilder() starts from the existing client's settings, so only the two socket factories
      // differ in the rebuilt client, and the source client object itself is left as it was.
      OkHttpClient.Builder builder = okHttpClient.newBuilder();
      SocketFactory socketFactory = okHttpClient.socketFactory();
      SSLSocketFactory sslSocketFactory = okHttpClient.sslSocketFactory();
      WrappedSocketFactory wrappedSocketFactory = new WrappedSocketFactory(socketFactory);
      builder.socketFactory(wrappedSocketFactory);
      WrappedSslSocketFactory wrappedSslSocketFactory = new WrappedSslSocketFactory(sslSocketFactory );
      // The SSL factory is paired with the platform's default trust manager rather than one taken
      // from the source client.
      builder.sslSocketFactory(wrappedSslSocketFactory, Util.platformTrustManager());
      callFactory = builder.build();
    }
    return callFactory;
  }

  @Override
  public String toString() {
    return "HttpConfig{" +
        "userAgent=" + userAgent +
        ", okhttpEnable=" + okhttpEnable +
        ", okhttpCallFactory=" + okhttpCallFactory +
        ", okhttpCacheControl=" + okhttpCacheControl +
        ", preferRedirectAddress=" + preferRedirectAddress +
        ", preferSubrangeRequest=" + preferSubrangeRequest +
        '}';
  }

  public static final class HttpConfigBuilder {
    public String userAgent = Constants.DEFAULT_USER_AGENT;
    public boolean okhttpEnable = false;
    public OkHttpClient.Builder okhttpClientBuilder = null;
    public CacheControl okhttpCacheControl = null;
    public boolean preferRedirectAddress = false;
    public boolean preferSubrangeRequest = false;

    public HttpConfig build() {
      // When OkHttp is disabled, every OkHttp-related field is null and both preference flags are
      // forced to false, whatever the builder holds.
      if (okhttpEnable) {
        Call.Factory callFactory;
        if (okhttpClientBuilder != null) {
          callFactory = okhttpClientBuilder.build();
        } else {
          callFactory = new OkHttpClient();
        }
        // The wrapped-socket client is used only when preferRedirectAddress is true; otherwise the
        // built or default client is stored as is.
        return new HttpConfig(userAgent, true, preferRedirectAddress ? createCallFactory(callFactory) : callFactory, okhttpCacheControl,
            preferRedirectAddress, preferSubrangeRequest);
      } else {
        return new HttpConfig(userAgent, false, null, null, false, false);
      }
    }

    public HttpConfigBuilder setOkhttpEnable(boolean okhttpEnable) {
      this.okhttpEnable = okhttpEnable;
      return this;
    }
  }

}
