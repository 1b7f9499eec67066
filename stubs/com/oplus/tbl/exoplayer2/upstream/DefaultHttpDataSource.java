/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.upstream;

import media.datasource.BaseOkHttpDataSource;

import okhttp3.OkHttpClient;

/** The engine's HTTP source, handed on to OkHttp through the project's BaseOkHttpDataSource. */
public final class DefaultHttpDataSource {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static final class Factory extends BaseOkHttpDataSource.Factory {
        public Factory() {
            super(CLIENT);
        }
    }
}
