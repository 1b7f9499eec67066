/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.upstream;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Reads a content:// uri through the content resolver. */
public final class ContentDataSource extends StreamDataSource {
    private final ContentResolver resolver;

    public ContentDataSource(Context context) {
        this.resolver = context.getContentResolver();
    }

    @Override
    protected InputStream openStream(Uri uri) throws IOException {
        InputStream stream = resolver.openInputStream(uri);
        if (stream == null) {
            throw new FileNotFoundException("No stream for " + uri);
        }
        return stream;
    }
}
