package app.util2;

import androidx.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import app.media.MetadataInputBuffer;

/**
 * Utilities for {@link java.nio.Buffer} operations.
 */
public final class BufferUtils {

  /**
   * Creates a new {@link ByteBuffer} that corresponds to a given {@link MetadataInputBuffer}. The
   * new buffer is flipped, so that its position is equal to zero and its limit is equal to the
   * buffer's capacity.
   */
  public static @NonNull ByteBuffer copyAndFlip(@NonNull MetadataInputBuffer buffer) {
    ByteBuffer original = buffer.data;
    if (original == null) {
      throw new IllegalStateException("Metadata input buffer contains null data!");
    }
    ByteBuffer clone = ByteBuffer.allocateDirect(original.limit());
    clone.put(original);
    ((Buffer) clone).flip();
    return clone;
  }
}
