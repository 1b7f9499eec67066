/* Stand-in for the forked player engine (com.oplus.tbl.exoplayer2 and its moved pieces), which is not rebuilt: plain, with the members its callers use. */
package com.oplus.tbl.exoplayer2.upstream;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a local file. */
public final class FileDataSource extends StreamDataSource {

    @Override
    protected InputStream openStream(Uri uri) throws IOException {
        return new FileInputStream(uri.getPath());
    }

    public static final class Factory implements DataSource.Factory {
        @Override
        public DataSource OooO00o() {
            return new FileDataSource();
        }
    }
}
