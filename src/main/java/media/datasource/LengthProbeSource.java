package media.datasource;

import androidx.annotation.NonNull;

import com.oplus.tbl.exoplayer2.upstream.DataSource;
import com.oplus.tbl.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.InputStream;

/**
 * The bytes of a DataSpec as an InputStream. The upstream source is opened on the first read or
 * getLength, whose result is the length that open reported (-1 when unknown).
 */
public final class LengthProbeSource extends InputStream {

    private final DataSource upstream;
    private final DataSpec dataSpec;
    private final byte[] singleByte = new byte[1];
    private boolean opened;
    private long length = -1;

    public LengthProbeSource(DataSource upstream, DataSpec dataSpec) {
        this.upstream = upstream;
        this.dataSpec = dataSpec;
    }

    public long getLength() throws IOException {
        openIfNeeded();
        return length;
    }

    private void openIfNeeded() throws IOException {
        if (!opened) {
            length = upstream.open(dataSpec);
            opened = true;
        }
    }

    @Override
    public int read() throws IOException {
        return read(singleByte, 0, 1) == -1 ? -1 : singleByte[0] & 0xFF;
    }

    @Override
    public int read(@NonNull byte[] buffer, int offset, int length) throws IOException {
        openIfNeeded();
        return upstream.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        if (opened) {
            opened = false;
            upstream.close();
        }
    }
}
