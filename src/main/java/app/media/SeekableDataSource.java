package app.media;

import java.io.Closeable;
import java.io.IOException;

public abstract class SeekableDataSource implements Closeable {
    /**
     * offset is the position in the source; bufferOffset is where in buffer bytes go.
     */
    public abstract int readAt(long offset, byte[] buffer, int bufferOffset, int size) throws IOException;

    public abstract long getSize() throws IOException;
}
