/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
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
