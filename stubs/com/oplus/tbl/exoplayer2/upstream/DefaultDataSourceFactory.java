/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.upstream;

import android.content.Context;

import media.datasource.DefaultDataSource;

/** Makes the project's DefaultDataSource (file, asset, content and upstream URIs) without a cache key. */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final DataSource.Factory upstreamFactory;

    public DefaultDataSourceFactory(Context context, DataSource.Factory upstreamFactory) {
        this.context = context.getApplicationContext();
        this.upstreamFactory = upstreamFactory;
    }

    @Override
    public DataSource OooO00o() {
        return new DefaultDataSource(null, context, upstreamFactory.OooO00o());
    }
}
