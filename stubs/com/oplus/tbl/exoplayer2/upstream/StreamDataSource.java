/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.upstream;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/** Reads the stream a subclass opens for a uri, from the DataSpec position, for its length (else what the stream has left). */
abstract class StreamDataSource extends BaseDataSource {
    @Nullable
    private InputStream inputStream;
    @Nullable
    private Uri uri;
    private long bytesRemaining;

    StreamDataSource() {
        super(false);
    }

    protected abstract InputStream openStream(Uri uri) throws IOException;

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        transferInitializing(dataSpec);
        uri = dataSpec.OooO00o;
        inputStream = openStream(uri);
        for (long toSkip = dataSpec.OooO0oO; toSkip > 0; ) {
            long skipped = inputStream.skip(toSkip);
            if (skipped <= 0) {
                throw new EOFException();
            }
            toSkip -= skipped;
        }
        int available = inputStream.available();
        bytesRemaining = dataSpec.OooO0oo != -1 ? dataSpec.OooO0oo : available > 0 && available < Integer.MAX_VALUE ? available : -1;
        transferStarted(dataSpec);
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        if (bytesRemaining == 0) {
            return -1;
        }
        int read = inputStream.read(buffer, offset, bytesRemaining == -1 ? length : (int) Math.min(length, bytesRemaining));
        if (read == -1) {
            if (bytesRemaining != -1) {
                throw new EOFException();
            }
            return -1;
        }
        if (bytesRemaining != -1) {
            bytesRemaining -= read;
        }
        return read;
    }

    @Nullable
    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        uri = null;
        if (inputStream != null) {
            try {
                inputStream.close();
            } finally {
                inputStream = null;
                // The end is reported whenever a stream was opened, even if open later failed
                // while skipping and transferStarted never ran; ExoPlayer's stream sources report
                // it only after a successful open.
                transferEnded();
            }
        }
    }
}
