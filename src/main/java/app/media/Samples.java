package app.media;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.oplus.tbl.exoplayer2.o00000_2;

public final class Samples {

    /**
     * A media sample that can cross processes, with the format of its DRM data and its key.
     */
    public interface SampleData extends Parcelable {
        @Nullable
        o00000_2 getDrmInitData();

        @Nullable
        byte[] getEncryptionKey();
    }
}
