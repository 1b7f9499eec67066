package app.media;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * An input buffer of metadata for a decoder.
 */
public class MetadataInputBuffer {
    @Nullable
    public ByteBuffer data;
}
