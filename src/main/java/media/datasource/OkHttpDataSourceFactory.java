/*
 * Creates OkHttpDataSource instances for HttpDataSource.OooO00o_2, passing on the shared call
 * factory, user agent, cache control, redirect flags and redirectCache, with no content type
 * predicate. The default request properties arrive through OooO0O0, and the optional transfer
 * listener is added to each new source.
 */
package media.datasource;

import androidx.annotation.Nullable;

import com.oplus.tbl.exoplayer2.upstream.HttpDataSource;
import com.oplus.tbl.exoplayer2.upstream.cache.OooO00o_2;

import transfer.TransferListener;

import okhttp3.CacheControl;
import okhttp3.Call;

public final class OkHttpDataSourceFactory extends HttpDataSource.OooO00o_2 {
    public final Call.Factory callFactory;
    @Nullable
    public final String userAgent;
    @Nullable
    public final TransferListener transferListener;
    @Nullable
    public final CacheControl cacheControl;
    /**
     * These two flags can change after construction, but each source copies them when it is
     * created, so a change affects only sources built afterwards.
     */
    public  boolean followCachedRedirects;
    public  boolean isSubrange;

    public OooO00o_2 redirectCache;

    public OkHttpDataSourceFactory(Call.Factory callFactory,
                                   @Nullable String userAgent, @Nullable TransferListener listener,
                                   @Nullable CacheControl cacheControl,
                                   boolean followCachedRedirects,
                                   boolean isSubrange,
                                   OooO00o_2 redirectCache) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.transferListener = listener;
        this.cacheControl = cacheControl;
        this.followCachedRedirects = followCachedRedirects;
        this.isSubrange = isSubrange;
        this.redirectCache = redirectCache;
    }

    /**
     * Each call returns a new source; all such sources share callFactory and redirectCache, but
     * each keeps its own open and read state.
     */
    @Override
    public HttpDataSource OooO0O0(HttpDataSource.OooOO0_2 defaultRequestProperties) {
        OkHttpDataSource dataSource =
                new OkHttpDataSource(
                        callFactory,
                        userAgent,
                        /* contentTypePredicate= */ null,
                        cacheControl,
                        defaultRequestProperties,
                        followCachedRedirects,
                        isSubrange,
                        redirectCache);
        if (transferListener != null) {
            dataSource.addTransferListener(transferListener);
        }
        return dataSource;
    }
}
