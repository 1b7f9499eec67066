/*
 * Holds one media sample's byte buffer, a time value and integer flags in final fields, and
 * reports no DRM data and no encryption key; subclasses supply the rest of the SampleData
 * contract.
 */
package app.util2;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.tbl.exoplayer2.o00000_2;

import java.nio.ByteBuffer;

public abstract class BaseByteBufferSample implements app.media.Samples.SampleData {
  @NonNull public final ByteBuffer buffer;
  public final long timeUs;
  public final int flags;

  public BaseByteBufferSample(
      @NonNull ByteBuffer buffer, long timeUs, int flags) {
    // The caller's buffer reference is kept as is, so later changes the caller makes to that
    // buffer show through this sample.
    this.buffer = buffer;
    this.timeUs = timeUs;
    this.flags = flags;
  }

  public final long getTimeUs() {
    return timeUs;
  }

  public final int getFlags() {
    return flags;
  }

  /**
   * @return null.
   */
  @Nullable
  @Override
  public o00000_2 getDrmInitData() {
    return null;
  }

  /**
   * @return null.
   */
  @Nullable
  @Override
  public byte[] getEncryptionKey() {
    return null;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {

  }
}
