/*
 * Builds DefaultDataSource instances that each wrap a fresh upstream from upstreamFactory. Every
 * instance is tagged with the fixed cacheKey and the application context, and the optional
 * transfer listener is registered on it before it is returned.
 */
package media.datasource;

import android.content.Context;

import androidx.annotation.Nullable;

import com.oplus.tbl.exoplayer2.upstream.DataSource;

import transfer.TransferListener;

public class DefaultDataSourceFactory implements DataSource.Factory {

    public final String cacheKey;
    public final Context appContext;
    @Nullable
    public final TransferListener transferListener;
    public final DataSource.Factory upstreamFactory;

    /**
     * Creates an instance.
     *
     * @param cacheKey     the cache key.
     * @param context            Any context.
     * @param listener           An optional listener.
     * @param upstreamFactory    upstream DataSourceFactory
     */
    public DefaultDataSourceFactory(String cacheKey, Context context,
                                    @Nullable TransferListener listener, DataSource.Factory upstreamFactory) {
        this.cacheKey = cacheKey;
        // Only the application context is kept, so the factory does not hold the possibly
        // short-lived context it was given.
        this.appContext = context.getApplicationContext();
        this.transferListener = listener;
        this.upstreamFactory = upstreamFactory;
    }

    @Override
    public DataSource OooO00o() {
        DefaultDataSource dataSource = new DefaultDataSource(cacheKey,
                appContext, upstreamFactory.OooO00o());
        // A null listener is simply not registered.
        if (transferListener != null) {
            dataSource.addTransferListener(transferListener);
        }
        return dataSource;
    }
}
